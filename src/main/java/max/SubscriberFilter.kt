package max

/**
 * The subscriber feature instances whose data changes arrive through one indications instance.
 */
class SubscriberFilter(
    val indications: BaseSubscriber,
    vararg subscribers: BaseSubscriber
) {
    val subscribers: List<BaseSubscriber> = subscribers.toList()
}
