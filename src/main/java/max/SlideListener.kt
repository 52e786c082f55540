package max

/** Told when an expand/collapse slide of a list row starts and ends. */
interface SlideListener {
    fun onSlideStart()
    fun onSlideEnd()
}
