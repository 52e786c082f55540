/*
 * List adapter for the contacts screen with two row kinds: one favourites row that holds a
 * horizontal RecyclerView, and ordinary contact rows that show name, initials, photo or group
 * icon, presence and markers. Rows come from the ArrayAdapter's own item list. Automatic change
 * notification is off, so whoever changes that list must call notifyDataSetChanged. Fast-scroll
 * sections come from an AlphabetIndexer that is given this adapter as its item counter. The first
 * bind of a favourites row attaches the shared FavouritesAdapter and subscribes to
 * contactsSubject, whose values are mapped to favourites on an IO thread and handed to ItemHandler
 * on the main thread.
 */
package max;
import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import org.koin.java.KoinJavaComponent;
import org.koin.core.parameter.DefinitionParametersKt;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.util.frontend.ContextMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class ContactsListAdapter extends ArrayAdapter<ContactsListData> implements SectionIndexer, AlphabetIndexer.ItemCounter {

    /**
     * Row type of the favourites row; every other row has type 1, and getViewTypeCount must stay
     * at 2 to cover both.
     */
    public static final int VIEW_TYPE_FAVOURITES = 0;

    public final LayoutInflater layoutInflater;
    public final AlphabetIndexer sectionIndexerHelper;
    public final ContactIdPhotoLoader photoLoader;
    public final FavouritesAdapter favouritesAdapter;

    public final ContactsAccountsHelper contactsManager;


    public List<ContactsListData> contacts = new ArrayList<>();

    /**
     * RecyclerView of the favourites row set up last; getView compares it by identity to spot a
     * newly inflated favourites row.
     */
    public ContextMenuRecyclerView favouritesRecyclerView;
    public View emptyFavouritesView;

    /**
     * Holds the favourites subscriptions made in getView, so they can be disposed together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts with true, so a new subscriber gets a value at once; each later emission restarts the
     * favourites mapping and drops the one still running.
     */
    public final BehaviorSubject<Boolean> contactsSubject;

    /**
     * Fragment on which the favourites RecyclerView is registered for context menus.
     */
    public final BaseContactsListFragment contextMenuHost;

    /** Contact photos by contact id; the fragment empties it when it is destroyed. */
    public final LruCache<Long, Bitmap> cache = new LruCache<>(100);
    /** Contact detail look-ups still outstanding; the fragment clears them when the list reloads. */
    public final PendingLookups contactDetails = new PendingLookups();

    /** Contact ids whose details are being looked up. */
    public static final class PendingLookups {
        public final Set<Long> pending = new HashSet<>();
    }

    /**
     * Child views of a contact row, looked up once at inflation and kept in the row's tag;
     * favourites rows get no holder.
     */
    public static class ViewHolder {
        public LinearLayout root;
        public TextView name;
        public TextView presenceText;
        public TextView initials;
        public TextView firstNameInitial;
        public ImageView presenceIndicator;
        public ImageView picture;
        public ImageView mergeMarker;
        public ImageView bgContactMarker;
    }

    public ContactsListAdapter(final Context context, final int textViewResourceId,
                        final BaseContactsListFragment contextMenuHost) {
        super(context, textViewResourceId);
        // Subject starting with a default value of true
        Boolean defaultValue = Boolean.TRUE;
        this.contactsSubject = BehaviorSubject.createDefault(defaultValue);
        this.contextMenuHost = contextMenuHost;
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sections are a space followed by A to Z.
        this.sectionIndexerHelper = new AlphabetIndexer(this, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        this.photoLoader = new ContactIdPhotoLoader();
        this.favouritesAdapter = new FavouritesAdapter();
        // Resolved from Koin, with the context passed as the definition parameter.
        this.contactsManager = KoinJavaComponent.get(ContactsAccountsHelper.class, null, () -> DefinitionParametersKt.parametersOf(context));

        // Stops ArrayAdapter from calling notifyDataSetChanged on every add, remove or clear, so a
        // bulk update notifies once.
        setNotifyOnChange(false);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 and 1), so that ListView recycles rows
        // only into views of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the favourites kind gets its own layout; every other kind shares type 1.
        ContactsListData data = getItem(position);
        if (data.contactKind == ContactsListData.ContactKind.FAVOURITES) {
            return VIEW_TYPE_FAVOURITES;
        } else {
            return 1;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // The three SectionIndexer methods pass straight through to the AlphabetIndexer.
        return sectionIndexerHelper.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexerHelper.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return sectionIndexerHelper.getSections();
    }

    @Override
    public View getView(final int position, final View enqueuedConvertView,
                        final ViewGroup parent) {
        ContactsListData contactsListData = getItem(position);
        ViewHolder previousHolder = null;
        View convertView = enqueuedConvertView;
        // A null convertView means there is nothing to recycle, so a row of the matching type is
        // inflated.
        if (convertView == null) {
            if (getItemViewType(position) == VIEW_TYPE_FAVOURITES) {
                // Favourites rows get no ViewHolder and no tag, so previousHolder stays null for
                // them.
                convertView = layoutInflater.inflate(R.layout.contacts_favourites_list_entry, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.contacts_list_entry, null);
                previousHolder = new ViewHolder();
                previousHolder.root = (LinearLayout) convertView;
                previousHolder.firstNameInitial = (TextView) convertView.findViewById(R.id.contact_first_name_initial);
                previousHolder.name = (TextView) convertView.findViewById(R.id.contact_name_text);
                previousHolder.picture = (ImageView) convertView.findViewById(R.id.contact_picture);
                previousHolder.presenceIndicator = (ImageView) convertView.findViewById(R.id.presence_indicator);
                previousHolder.presenceText = (TextView) convertView.findViewById(R.id.contact_presence_text);
                previousHolder.initials = (TextView) convertView.findViewById(R.id.contact_item_initials);
                previousHolder.mergeMarker = (ImageView)convertView.findViewById(R.id.contactMergeMarker);
                previousHolder.bgContactMarker = convertView.findViewById(R.id.bgContactMarker);
                // Stored in the tag, so a recycled contact row skips all the findViewById calls.
                convertView.setTag(previousHolder);
            }
        } else {
            // ListView hands back only views of the same type, so a contact row's tag is its
            // ViewHolder; a favourites row has no tag, and its holder is not used.
            previousHolder = (ViewHolder) convertView.getTag();
        }

        if (getItemViewType(position) == 1) {
            final ViewHolder viewHolder = previousHolder;

            // Populate the views
            String name = contactsListData.displayName;
            viewHolder.name.setText(name);

            String initials = ContactRepository.getInitials(name);
            viewHolder.initials.setText(initials);

            ContactsListData.ContactKind contactKind = contactsListData.contactKind;
            // INVISIBLE rather than GONE keeps the marker's space in the row.
            viewHolder.bgContactMarker.setVisibility(
                    ContactsListData.ContactKind.LARGE_BG_CONTACT.equals(contactKind) ? View.VISIBLE : View.INVISIBLE);
            boolean showFirstNameInitial;
            // The section letter shows on the first contact row, which is position 0 or position 1
            // right after the favourites row (&& binds tighter than ||).
            if (position == 0 || position == 1
                    && getItem(position - 1).contactKind == ContactsListData.ContactKind.FAVOURITES) {
                showFirstNameInitial = true;
            } else {
                String previousName = getItem(position - 1).displayName;
                // An empty previous name hides the letter.
                if (TextUtil.isEmpty(previousName)) {
                    showFirstNameInitial = false;
                } else {
                    char previousNameChar = previousName.charAt(0);
                    char nameChar = name.charAt(0);
                    // Both rows are in the same section when both first characters are
                    // non-letters, or both are letters that match ignoring case; e.g. "adam" then
                    // "Alice" hides the letter, "Zoe" then "adam" shows it, and "#1" then "42"
                    // hides it.
                    boolean wouldBeInSameSection = (!Character.isLetter(previousNameChar)
                            && !Character.isLetter(nameChar))
                            || Character.isLetter(previousNameChar)
                            && Character.isLetter(nameChar)
                            && Character.toLowerCase(previousNameChar) == Character.toLowerCase(nameChar);
                    showFirstNameInitial = !wouldBeInSameSection;
                }
            }
            // The letter shown is the first character of the computed initials, not of the name
            // itself.
            viewHolder.firstNameInitial.setText(String.valueOf(initials.charAt(0)));
            viewHolder.firstNameInitial.setVisibility(
                    showFirstNameInitial ? View.VISIBLE : View.INVISIBLE);

            // By ordinal, the first declared ContactKind loads the contact photo by id and the
            // second shows the group icon; any other kind leaves the picture untouched here.
            int ordinal = contactKind.ordinal();
            if (ordinal == 0) {
                ContactIdPhotoLoader.load(contactsListData.id, viewHolder.picture, false);
            } else if (ordinal == 1) {
                viewHolder.picture.setImageResource(R.drawable.ic_contact_group);
            }

            final PresenceState presence = contactsListData.presenceState;
            // Text and icon are set only when the presence is known; the visibility calls below
            // hide them otherwise.
            if (presence != null) {
                viewHolder.presenceText.setText(presence.getStatusText());
                viewHolder.presenceIndicator.setImageResource(presence.getIconResId());
            }

            viewHolder.presenceText.setVisibility(
                    (null == presence) ? View.GONE : View.VISIBLE);
            // The indicator shows only for a known presence that is not online.
            viewHolder.presenceIndicator.setVisibility((null == presence || presence.isOnline()) ? View.INVISIBLE : View.VISIBLE);


            boolean isMerged = contactsListData.hasMultipleLines;

            // Set on every bind, so each recycled row gets the same background.
            viewHolder.root.setBackgroundResource(R.drawable.voicemailbgnd_read);

            // GONE removes the marker's space for unmerged contacts; its image is set only when it
            // shows.
            viewHolder.mergeMarker.setVisibility((isMerged ? View.VISIBLE : View.GONE));
            if (isMerged) {
                viewHolder.mergeMarker.setImageResource(R.drawable.merge_marker_contact_list);
            }

        } else if (getItemViewType(position) == VIEW_TYPE_FAVOURITES) {
            // Set up the RecyclerView of favourites contacts, if not done already
            if (favouritesRecyclerView == null
                    || convertView.findViewById(R.id.rv_contacts_favourites) != favouritesRecyclerView) {
                // These fields keep the views of the favourites row last set up, and later
                // binds of that row reuse them instead of setting them up again.
                favouritesRecyclerView = convertView.findViewById(R.id.rv_contacts_favourites);
                emptyFavouritesView = convertView.findViewById(R.id.tv_empty_favourites);

                // A horizontal LinearLayoutManager lays the favourites out in one scrolling row.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                        RecyclerView.HORIZONTAL, false);
                favouritesRecyclerView.setLayoutManager(layoutManager);

                favouritesRecyclerView.setOnTouchListener(TouchListeners.CONSUMING);
            }

            // A null adapter marks a RecyclerView that is not yet wired, so context menu
            // registration and the subscription happen once per RecyclerView instance.
            if (favouritesRecyclerView.getAdapter() == null) {
                contextMenuHost.registerForContextMenu(favouritesRecyclerView);
                favouritesRecyclerView.setAdapter(favouritesAdapter);
                CompositeDisposable disposables = this.disposables;
                BehaviorSubject<Boolean> contactsSubject = this.contactsSubject;
                Objects.requireNonNull(contactsSubject);
                // Each emission runs FavouritesMapper, and switchMap drops the previous inner
                // flowable. Work subscribes on the IO scheduler, results reach ItemHandler on the
                // main thread, and BUFFER keeps every emission when downstream lags.
                disposables.add(contactsSubject.hide()
                        .toFlowable(BackpressureStrategy.BUFFER)
                        .switchMap(new FavouritesMapper(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ItemHandler(this)));
            }
        }

        return convertView;
    }

}
