package com.cysadex.groupcontacts.frontend

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.jakewharton.rxbinding3.widget.textChanges
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import max.ChooseContactsActivity
import max.ContactsPickerListener
import max.GroupContactEditFragment
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Hosts a GroupContactEditFragment and feeds it search text through searchTextObservable. Whether a group
 * is created or edited comes from the launching intent's extras.
 */
class GroupContactEditActivity: ChooseContactsActivity(), ContactsPickerListener, Observer<Any> {

    private val searchSubject = PublishSubject.create<String>()
    private val disposables = CompositeDisposable()
    /**
     * hide() hands out a read-only view, so only the search bar subscription below can emit
     * queries.
     */
    override fun searchTextObservable(): Observable<String> = searchSubject.hide()

    /**
     * Indicates whether we are in the process of creating or editing a Group Contact - this can be obtained from the intent extras
     */
    private var editMode = false

    companion object {
        const val NO_VALUE = 0
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_contact_edit)

        /**
         * Method to be called wherever the text in the search bar has changed.
         * At this point, query's Group Contact list needs to be updated to
         * the new query string
         */
        val disposable =
                findViewById<EditText>(R.id.contactsSearchEditText)
                        .textChanges()
                        // Give a time buffer to prevent double searches
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { s -> searchSubject.onNext(s.toString()) }
        // Held until onDestroy so the search bar stops feeding searchSubject once the activity is
        // gone. Typing "ann" with under 300 ms between keys emits only "ann".
        disposables.add(disposable)

        val intent = intent
        val action = intent.action
        val data = intent.extras

        // The intent action is passed on as it is and may be null.
        val extras = bundleOf("action" to action)

        // See what action we're doing
        if (intent.hasExtra("GROUP_CONTACT_ID")) {
            // Each contact has an ID - if GROUP_CONTACT_ID extra is present we're editing that contact
            extras.putLong("GROUP_CONTACT_ID", data!!.getLong("GROUP_CONTACT_ID"))
        }
        // hasExtra being true means the extras bundle exists, so data!! holds here and in the
        // checks below.
        if (intent.hasExtra("GROUP_CONTACT_NAME")) {
            // If GROUP_CONTACT_NAME extra is present pass the contact's name on
            extras.putString("GROUP_CONTACT_NAME", data!!.getString("GROUP_CONTACT_NAME"))
        }

        // Always put in the arguments, empty when no members were passed, so the fragment always
        // finds a list under "recipients".
        val recipients = ArrayList<Parcelable>()
        // If there are recipients in the intent (We are viewing a existing group Contact).
        if (intent.hasExtra("GROUP_CONTACT_MEMBER")) {
            // Take the recipients from the previous screen
            recipients.addAll(intent.getParcelableArrayListExtra<Parcelable>("GROUP_CONTACT_MEMBER")!!)
        }
        // Stays false when the extra is absent, so the toolbar shows the create title.
        if (intent.hasExtra("GROUP_CONTACT_EDIT")) {
            editMode = data!!.getBoolean("GROUP_CONTACT_EDIT", false)
        }

        extras.putParcelableArrayList("recipients", recipients)

        // Create a new fragment to be placed in the activity layout
        val firstFragment = GroupContactEditFragment()

        // In case this activity was started with special instructions from an
        // Intent, pass the Intent's extras to the fragment as arguments
        firstFragment.arguments = extras

        // Add the fragment to the 'fragment_container' FrameLayout
        listFragment = supportFragmentManager.findFragmentById(R.id.fragment_container_group_contact_edit) ?: firstFragment

        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container_group_contact_edit, firstFragment, null)
                .commit()

        // Must run after editMode is read from the intent, or editing would show the create title.
        var titleRes = R.string.group_contact_edit_toolbar_create
        if (editMode)
            titleRes = R.string.group_contact_edit_toolbar_edit

        findViewById<MaxToolbar>(R.id.toolbar).setUpToolbar(this, titleRes, setDisplayShowTitleEnabled = true)


        // Search button
        findViewById<View>(R.id.groupContactSearch).setOnClickListener {
            // Hide title bar and show search bar
            findViewById<View>(R.id.toolbar).visibility = View.GONE
            findViewById<View>(R.id.contactsSearchToolbar).visibility = View.VISIBLE

            // Bring up soft keyboard for the search bar
            findViewById<View>(R.id.contactsSearchEditText).requestFocus()
            val editText = findViewById<EditText>(R.id.contactsSearchEditText)
            // The field is focused first because the keyboard is shown for the focused view.
            // SHOW_IMPLICIT marks this as not a direct user request, so the system may keep the
            // keyboard hidden.
            val imm = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onError(e: Throwable) {
        
    }

    override fun onSubscribe(d: Disposable) {
        
    }

    override fun onNext(any: Any) {
        
    }


    override fun onDestroy() {
        super.onDestroy()
        //Cleanup the subscription to avoid memory leak
        disposables.dispose()
    }

    override fun onComplete() {
    }
}
