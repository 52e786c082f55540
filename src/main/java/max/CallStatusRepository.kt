package max

/**
 * The ids of current calls that the user chose to ignore. WorkRequestManager leaves these calls out
 * of the call status it broadcasts and prunes ids of calls that have gone.
 */
class CallStatusRepository {
    @Volatile
    var callIds: Set<String> = emptySet()
}
