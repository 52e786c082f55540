/*
 * Builds a contacts group for an account whose rows come from a Cursor. When built with an
 * AppContext, it matches contacts against the mailbox work manager's ContactMatcher. The
 * AppContext constructor wires both the engine and the matcher. The Context-only constructor
 * leaves both null, so transformContact, onReset and onContactAdded fail their null checks on such
 * an instance. AccountSettings is taken from the Koin root scope on demand and supplies the
 * threshold that isSearchable compares against.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.Context;
import android.database.Cursor;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.List;

public final class ContactsGroup extends ContactGroupBase implements KoinComponent {
  public static final TaggedLogger LOG = new TaggedLogger(ContactsGroup.class);

  public final Lazy limitProvider;
  public final Context context;
  public final AppContext engine;
  public final ContactMatcher contactStore;

  public ContactsGroup(AppContext engineContext, List<? extends SyncableContact> contacts, String accountName) {
    super(R.string.contacts, "allcontacts", true, contacts, accountName);
    Intrinsics.checkNotNullParameter(engineContext, "engineContext");
    Intrinsics.checkNotNullParameter(contacts, "contacts");
    Intrinsics.checkNotNullParameter(accountName, "accountName");
    // AccountSettings is resolved on the first isSearchable call. SYNCHRONIZED makes concurrent
    // first calls resolve it once.
    this.limitProvider = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
      @Override
      public final Object invoke() {
        return ContactsGroup.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AccountSettings.class), null, null);
      }
    });
    this.context = engineContext;
    this.engine = engineContext;
    // contactStore is taken from the work manager at construction, so every later match and
    // removal goes to that one matcher instance.
    this.contactStore = engineContext.getQueueHolder().getWorkManager().contactMatcher;
  }

  public ContactsGroup(Context context, String accountName) {
    super(R.string.contacts, "allcontacts", true, java.util.Collections.<SyncableContact>emptyList(), accountName);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(accountName, "accountName");
    this.limitProvider = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
      @Override
      public final Object invoke() {
        return ContactsGroup.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AccountSettings.class), null, null);
      }
    });
    this.context = context;
    // With no engine there is also no matcher, so members that need either one throw on an
    // instance built this way.
    this.engine = null;
    this.contactStore = null;
  }

  @Override
  public SyncableContact createContact(Long id, String name, Cursor cursor) {
    // Each cursor row becomes a ContactRow keyed by the given id and name.
    return new ContactRow(id, name, cursor);
  }

  @Override
  public SyncableContact transformContact(SyncableContact contact) {
    Intrinsics.checkNotNullParameter(contact, "contact");
    ContactMatcher contactMatcher = this.contactStore;
    Intrinsics.checkNotNull(contactMatcher);
    // Returns whatever findMatch gives back, in place of the input contact.
    return contactMatcher.findMatch(contact);
  }

  @Override
  public void onReset() {
    AppContext appContext = this.engine;
    Intrinsics.checkNotNull(appContext);
    // Kicks the mailbox work manager with flags 3072, as ContactsSyncTrigger does for a contacts sync.
    appContext.getQueueHolder().kick(3072L, false);
  }

  @Override
  public void onLoadStarted() {
    // Stores true under the ContactDeleted key each time a load begins.
    AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ContactDeleted", true);
  }

  @Override
  public Context getContext() {
    return this.context;
  }

  @Override
  public Koin getKoin() {
    return KoinJavaComponent.getKoin();
  }

  @Override
  public String[] getProjection() {
    return null;
  }

  @Override
  public String getSourceName() {
    return "sync1 is null";
  }

  @Override
  public String getSelection() {
    // The selection and the source name are the same string.
    return getSourceName();
  }

  @Override
  public boolean isSearchable() {
    // Example: with 40 contacts and a limit of 50, 40 >= 50 is false, and it becomes true at 50 or
    // more. The first call triggers the Koin lookup.
    return this.contacts.size() >= ((AccountSettings) this.limitProvider.getValue()).getMaxConcurrentCalls();
  }

  @Override
  public void onContactAdded(SyncableContact contact) {
    Intrinsics.checkNotNullParameter(contact, "pendingContact");
    ContactMatcher contactMatcher = this.contactStore;
    Intrinsics.checkNotNull(contactMatcher);
    Intrinsics.checkNotNullParameter(contact, "contact");
    String message = "removeContact " + contact.contactId;
    // The contact is removed from the matcher's contacts collection by equality.
    contactMatcher.contacts.remove(contact);
  }
}
