/*
 * Orders call forwarding profiles by name and, when the names are equal, by profile id.
 */
package max

class ProfileComparator : Comparator<CallForwardProfile> {

    override fun compare(first: CallForwardProfile, second: CallForwardProfile): Int {
        val x = first.profileName.compareTo(second.profileName)
        return if (x == 0) {
            first.profileId.compareTo(second.profileId)
        } else {
            x
        }
    }
}
