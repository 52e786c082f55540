package max

/** View model of the About screen; it holds no state of its own. */
class AboutViewModel : BaseViewModel()
