/*
 * Declares a final subtype of PriorityRuleBase that adds no members.
 */
package max;

public final class PriorityRuleSpec extends PriorityRuleBase {

}
