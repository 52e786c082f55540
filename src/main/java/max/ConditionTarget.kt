package max

/**
 * What a [Condition] is tested against, together with its subject.
 */
interface ConditionTarget
