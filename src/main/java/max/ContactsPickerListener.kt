package max

import io.reactivex.Observable

/**
 * Implemented by activities that host a contact picker list and own its search bar.
 */
interface ContactsPickerListener {

    /** The text typed in the host's search bar, for the list to filter on. */
    fun searchTextObservable(): Observable<String>
}
