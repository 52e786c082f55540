package max

/** Told which page of a pager has been selected. */
interface PageSelectionListener {
    fun onPageSelected(position: Int)
}
