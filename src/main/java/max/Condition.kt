/*
 * Base for rules that test a subject against a ConditionTarget.
 */
package max

sealed class Condition() {
    abstract fun matches(conditionSubject: ParcelableBase, target: ConditionTarget): Boolean
}
