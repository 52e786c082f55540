package max

/**
 * Shows a finished contact lookup in a set of views.
 */
object ContactPictureLoader {
    @JvmStatic
    fun bind(binder: ContactViewBinder, result: ContactLookupResult) {
        binder.bind(result)
    }
}
