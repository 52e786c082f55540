/*
 * Shows a fragment for linking the contact whose ID arrives in the intent, under a toolbar that
 * can be swapped for a search bar. Search text is debounced and pushed into searchSubject, and the
 * fragment reads it through searchTextObservable. The menu search item opens the search bar and
 * keyboard, the back icon closes them, and onDestroy drops the text subscription.
 */
package com.cysadex.contacts.frontend

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.util.tinted.TintedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import max.AppServiceBindingActivity
import max.ContactsPickerListener
import max.KeyboardUtils
import max.LinkContactFragment
import java.util.concurrent.TimeUnit

class LinkContactActivity : AppServiceBindingActivity(), ContactsPickerListener {

    /**
     * Private, so only this activity can push text, and late subscribers get only the strings
     * emitted after they subscribe.
     */
    private val searchSubject = PublishSubject.create<String>()
    private val disposables = CompositeDisposable()

    /**
     * hide() stops callers from casting back to the subject and emitting.
     */
    override fun searchTextObservable() = searchSubject.hide()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.link_contact_activity)
        findViewById<MaxToolbar>(R.id.toolbar).setUpToolbar(this, R.string.link_contact_toolbar_title)
        findViewById<TintedImageView>(R.id.contactsSearchBack).setOnClickListener {
            findViewById<LinearLayout>(R.id.contactsSearchToolbar).visibility = View.GONE
            findViewById<MaxToolbar>(R.id.toolbar).visibility = View.VISIBLE
            KeyboardUtils.hideKeyboard(this@LinkContactActivity, findViewById(R.id.contactsSearchEditText))
        }

        if (savedInstanceState == null) {
            // First-time init; create our fragment for the contact ID passed in the intent.
            val contactID = intent.getLongExtra("contact_id", defaultFlag.toLong())
            val fragment = LinkContactFragment()
            val args = Bundle()
            // The ID goes into the fragment arguments so that it survives fragment recreation.
            args.putLong("contact_id", contactID)
            fragment.arguments = args

            // Add the fragment to our activity.
            supportFragmentManager.beginTransaction().apply {
                // This tag lets onSearchRequested find the fragment again.
                add(R.id.link_contact_fragment_holder, fragment, "linkContactFragment")
                commit()
            }
        }

        // Only text that stays unchanged for 300 ms is emitted, so typing "jo" and then "john"
        // quickly sends just "john". Subscribing on the main thread is needed for view access, and
        // observeOn returns the emissions there after debounce's timer.
        disposables.add(findViewById<EditText>(R.id.contactsSearchEditText).textChanges()
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s -> searchSubject.onNext(s.toString()) })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.link_contact_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Disposing stops the text watcher from pushing into searchSubject after the activity is
        // destroyed.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.link_contact_search -> {
                findViewById<LinearLayout>(R.id.contactsSearchToolbar).visibility = View.VISIBLE
                findViewById<MaxToolbar>(R.id.toolbar).visibility = View.GONE
                findViewById<EditText>(R.id.contactsSearchEditText).requestFocus()

                // The keyboard is shown after requestFocus, so it attaches to the search field
                // that now has focus.
                with (getSystemService(InputMethodManager::class.java)!!) {
                    showSoftInput(findViewById(R.id.contactsSearchEditText), InputMethodManager.SHOW_IMPLICIT)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSearchRequested(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("linkContactFragment")
        // Passes the search to the fragment when it is present; otherwise the default search
        // behaviour applies.
        return if (fragment != null) {
            (fragment as LinkContactFragment).onSearchClicked()
            true
        } else {
            super.onSearchRequested()
        }
    }

    companion object {
        const val defaultFlag = 0
    }
}
