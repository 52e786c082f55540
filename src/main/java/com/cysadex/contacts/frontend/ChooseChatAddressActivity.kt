/*
 * Shows a chat-address picker fragment under a toolbar that can be swapped for a search bar. Text
 * typed into the search field is debounced and pushed into searchSubject, and the fragment reads
 * it through searchTextObservable. The search item in the options menu opens the search bar and
 * keyboard, and the back icon closes them again. onDestroy drops the text subscription.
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
import max.ChatAddressPickerFragment
import max.ContactsPickerListener
import max.KeyboardUtils
import max.TaggedLogger
import java.util.concurrent.TimeUnit

class ChooseChatAddressActivity : AppServiceBindingActivity(), ContactsPickerListener {

    /**
     * Emits each debounced search string, and a PublishSubject gives late subscribers only the
     * strings emitted after they subscribe.
     */
    @JvmField val searchSubject = PublishSubject.create<String>()
    private val disposables = CompositeDisposable()

    /**
     * hide() exposes the stream as a plain Observable, so callers of this method can read search
     * text but not push it.
     */
    override fun searchTextObservable() = searchSubject.hide()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.link_contact_with_chat_activity)
        findViewById<MaxToolbar>(R.id.toolbar).setUpToolbar(this, R.string.link_contact_with_chat_toolbar_title)
        findViewById<TintedImageView>(R.id.contactsSearchBack).setOnClickListener {
            findViewById<LinearLayout>(R.id.contactsSearchToolbar).visibility = View.GONE
            findViewById<MaxToolbar>(R.id.toolbar).visibility = View.VISIBLE
            KeyboardUtils.hideKeyboard(this@ChooseChatAddressActivity, findViewById(R.id.contactsSearchEditText))
        }

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second picker in the holder.
        if (savedInstanceState == null) {
            // First-time init
            LOG.info("onCreate - add fragment")

            // Create the picker fragment and add it as our sole content.
            supportFragmentManager.beginTransaction().apply {
                // onSearchRequested uses this tag to find the fragment later.
                add(R.id.link_contact_with_chat_fragment_holder, ChatAddressPickerFragment(), "chooseChatAddressFragment")
                commit()
            }
        }

        // debounce waits 300 ms after the last change, so typing "a" and then "ab" within that
        // window emits only "ab". The view is subscribed on the main thread, and observeOn brings
        // results back there from debounce's timer thread.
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
        // Disposing the subscription stops the text watcher, so it no longer reaches searchSubject
        // after the activity is gone.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.link_contact_search -> {
                findViewById<LinearLayout>(R.id.contactsSearchToolbar).visibility = View.VISIBLE
                findViewById<MaxToolbar>(R.id.toolbar).visibility = View.GONE
                findViewById<EditText>(R.id.contactsSearchEditText).requestFocus()

                // The keyboard is shown after requestFocus, so it attaches to the field that now
                // has focus.
                with (getSystemService(InputMethodManager::class.java)!!) {
                    showSoftInput(findViewById(R.id.contactsSearchEditText), InputMethodManager.SHOW_IMPLICIT)
                }
                // Returning true marks the item as handled, so the superclass does not process it.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSearchRequested(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("chooseChatAddressFragment")
        // When the fragment is missing, the platform's default search behaviour applies.
        return if (fragment != null) {
            (fragment as ChatAddressPickerFragment).onSearchClicked()
            true
        } else {
            super.onSearchRequested()
        }
    }

    companion object {
        private val LOG = TaggedLogger(ChooseChatAddressActivity::class.java)
    }
}
