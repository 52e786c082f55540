/*
 * Loads contacts for a search string and a group, reusing the full list held by a shared
 * SearchCallback when the search string is empty and the query parameters match. loadInBackground
 * checks the contacts permission and records the outcome in hasPermission. deliverResult reads
 * that flag to either keep and deliver the list or log the user out. onStartLoading redelivers a
 * kept list, and onReset drops it.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.Context;

import com.cysadex.global.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ContactSearchLoader extends ContactsBaseLoader<List<ContactsListData>> implements KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(ContactSearchLoader.class);
    /**
     * Shared cache of the unfiltered list; its monitor guards cachedContacts and cachedParameters.
     */
    public final SearchCallback cache;
    /**
     * Last delivered list; onStartLoading redelivers it instead of loading again, and onReset
     * clears it.
     */
    public List<ContactsListData> contacts;
    public final long groupId;
    /**
     * Written by loadInBackground on each load and read by deliverResult to choose between
     * delivering the list and logging out.
     */
    public boolean hasPermission;
    public final ContactQueryParameters parameters;
    public final PermissionManager permissions;

    /**
     * Keeps the list last loaded with an empty search string, together with the parameters it was
     * loaded with. A hit needs both an empty search and equal parameters.
     */
    public static final class SearchCallback implements KoinComponent {
        public List<ContactsListData> cachedContacts;
        /**
         * While cachedContacts is still null no lookup can hit, whatever these initial all-false
         * parameters are.
         */
        public ContactQueryParameters cachedParameters = new ContactQueryParameters(false, false, false, false, false, false, false, false);
        /**
         * ContactsLoader is resolved from Koin through ContactsLoaderFactory on first use, once,
         * under a synchronized lazy.
         */
        public final Lazy contactsLoader = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ContactsLoaderFactory(this, null, null));

        @Override
        public Koin getKoin() {
            return KoinJavaComponent.getKoin();
        }
    }

    public ContactSearchLoader(Context context, SearchCallback cache, String prefix, long groupId, ContactQueryParameters parameters) {
        super(context, prefix);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cache, "cache");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        this.cache = cache;
        this.groupId = groupId;
        this.parameters = parameters;
        // PermissionManager comes from the root Koin scope, with this loader's context supplied as
        // the definition parameter by ContextKoinProvider.
        this.permissions = (PermissionManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PermissionManager.class), null, new ContextKoinProvider(context));
    }

    @Override
    public void deliverResult(List<ContactsListData> list) {
        // A result is kept and delivered only when the last load had permission. Otherwise nothing
        // is delivered: the user is shown a logged-out notification and logged out.
        if (this.hasPermission) {
            this.contacts = list;
            super.deliverResult(list);
            return;
        }
        PermissionManager permissionManager = this.permissions;
        Objects.requireNonNull(permissionManager);
        PermissionManager.LOG.warn("Log the user out as they have revoked one or more permissions");
        permissionManager.showLoggedOutNotification();
        App.Companion companion = App.Companion;
        AccountInterface accountInterface = App.serviceManager;
        Intrinsics.checkNotNull(accountInterface);
        accountInterface.logOut("Permissions Revoked");
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    @Override
    public List<ContactsListData> loadInBackground() {
        List<ContactsListData> result = new ArrayList<>();
        boolean hasPermission = this.permissions.hasContactsPermission();
        this.hasPermission = hasPermission;
        if (hasPermission) {
            String searchString = this.searchString;
            SearchCallback searchCallback = this.cache;
            ContactQueryParameters contactQueryParameters = this.parameters;
            Objects.requireNonNull(searchCallback);
            Intrinsics.checkNotNullParameter(contactQueryParameters, "parameters");
            Intrinsics.checkNotNullParameter(searchString, "searchString");
            List<ContactsListData> list = null;
            // The lock is held only to read the cache, not during the load below.
            synchronized (searchCallback) {
                // Example: search "" with parameters equal to the cached ones returns the cached
                // list instance itself. Search "a", or different parameters, falls through to a
                // fresh load.
                if (searchString.length() == 0 && searchCallback.cachedContacts != null && Intrinsics.areEqual(contactQueryParameters, searchCallback.cachedParameters)) {
                    list = searchCallback.cachedContacts;
                    Intrinsics.checkNotNull(list);
                }
            }
            if (list == null) {
                List<ContactsListData> loadContacts = ((ContactsLoader) searchCallback.contactsLoader.getValue()).loadContacts(contactQueryParameters, searchString);
                synchronized (searchCallback) {
                    // Only empty-search results are stored, since a filtered result would not be
                    // the full list a later empty search expects.
                    if (searchString.length() == 0) {
                        searchCallback.cachedContacts = loadContacts;
                        searchCallback.cachedParameters = contactQueryParameters;
                    }
                }
                list = loadContacts;
            }
            result = list;
            // Filtering runs for a non-empty search or a non-zero group. An empty search with
            // group 0 returns the loaded or cached list as is.
            if (this.searchString.length() > 0 || this.groupId != 0) {
                result = filterByGroupId(result, this.groupId);
            }
        } else {
            // Without permission an empty list is returned; deliverResult then sees hasPermission
            // false and logs the user out.
            LOG.error("It is not possible to get a list of contacts as we do not have the contacts permission. This must have been revoked by the user.");
        }
        return result;
    }

    @Override
    public void onReset() {
        super.onReset();
        onStopLoading();
        // With contacts null, the next onStartLoading forces a fresh load instead of redelivering.
        this.contacts = null;
    }

    @Override
    public void onStartLoading() {
        List<ContactsListData> list = this.contacts;
        if (list != null) {
            // Going through deliverResult means the permission flag from the last load is checked
            // again.
            deliverResult(list);
        } else {
            forceLoad();
        }
    }
}
