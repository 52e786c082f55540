package max

/** Told which page a pager indicator has selected. */
interface PageSelectionListener {
    fun onPageSelected(position: Int)
}
