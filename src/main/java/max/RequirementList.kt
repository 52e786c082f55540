/*
 * Wraps a list of requirements; fromTable returns the shared EMPTY instance for an empty table
 * list, otherwise it wraps the table's list as is, without copying it.
 */
package max

class RequirementList constructor(private val requirements: List<Requirement>) {

    fun getRequirements(): List<Requirement> = requirements

    companion object {
        @JvmField
        val EMPTY = RequirementList(emptyList())

        @JvmStatic
        fun fromTable(requirementTable: RequirementTable): RequirementList {
            return if (requirementTable.requirementList.size == 0) {
                EMPTY
            } else {
                RequirementList(requirementTable.requirementList)
            }
        }
    }
}
