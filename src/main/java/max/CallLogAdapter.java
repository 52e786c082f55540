/*
 * Binds call-history entries into list rows that have a collapsed summary and an expandable
 * dropdown of call, chat, meeting and view or add actions. getView inflates or reuses a row and
 * caches its child views in a ViewHolder. It writes the row position into the holder and tags each
 * clickable view with it, and the shared listeners read that tag back to find the entry they act
 * on. Collaborators come from Koin, either through Lazy fields resolved on first use or through
 * root-scope lookups on each bind. The adapter also keeps the expanded row's id and views and the
 * last pressed call button, which CallLogClickListener swaps on each call-back tap.
 */
package max;

import org.koin.core.parameter.DefinitionParametersKt;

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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.util.tinted.TintedImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Implements KoinComponent so that getKoin gives the provider lambdas and the root-scope lookups
 * in getView access to the global container.
 */
public final class CallLogAdapter extends ArrayAdapter<CallListEntry> implements KoinComponent {
    /**
     * Shared by all adapters and by the click listeners, which log user actions through it.
     */
    public static final TaggedLogger LOG = new TaggedLogger(CallLogAdapter.class);
    public final CallListFragment fragment;
    public final LayoutInflater inflater;
    public final TimeFormatter timeFormatter;
    /**
     * Lazy holders filled by the provider lambdas in the constructor; callers use getValue and
     * cast the result, as getView and the listeners do.
     */
    public final Lazy phoneNumberFormatter;
    public final Lazy contactRepository;
    public final Lazy chatStarter;
    public final Lazy callInitiator;
    /**
     * Id of the entry whose dropdown is open, -1 until one is recorded; getView expands exactly
     * the rows whose entry id equals it.
     */
    public int expandedCorrelator;
    /**
     * Call button disabled by the most recent call-back tap; CallLogClickListener re-enables it
     * before disabling the newly tapped one, so this path keeps at most one button disabled.
     */
    public View lastCallButton;
    /**
     * expandedLayout, expandedButton and expandedInitials hold the views of the expanded row,
     * recorded by getView when it binds the entry matching expandedCorrelator.
     */
    public FrameLayout expandedLayout;
    public View expandedButton;
    public TextView expandedInitials;
    public TextView expandedLabel;
    /**
     * Each listener is created once and shared by every row; each finds its entry through the
     * ViewHolder tag of the clicked view, never through captured row state.
     */
    public final View.OnClickListener viewListener;
    public final View.OnClickListener addListener;
    public final View.OnClickListener callListener;
    public final View.OnClickListener startChatListener;
    public final View.OnClickListener openConversationListener;
    public final View.OnClickListener smsListener;
    public final View.OnClickListener meetingListener;
    public String pendingNumber;

    public CallLogAdapter(Context context, CallListFragment owningFragment, int textViewResourceId) {
        super(context, textViewResourceId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(owningFragment, "owningFragment");
        this.fragment = owningFragment;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "LayoutInflater.from(context)");
        this.inflater = layoutInflater;
        this.timeFormatter = new TimeFormatter(context);
        // Each dependency is resolved from Koin on its first getValue. SYNCHRONIZED mode makes
        // that happen once even across threads.
        this.phoneNumberFormatter = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new CallLogAdapterPhoneNumberFormatterProvider(this, null, null));
        this.contactRepository = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new CallLogAdapterContactRepositoryProvider(this, null, null));
        this.chatStarter = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ImAddressRosterProvider(this, null, null));
        this.callInitiator = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ContactIntentsProvider(this, null, null));
        this.expandedCorrelator = -1;
        this.viewListener = new CallLogClickListener(2, this);
        this.addListener = new CallLogClickListener(0, this);
        this.callListener = new CallLogClickListener(1, this);
        // Starts a chat after making sure the contact has an IM address. The roster call reports
        // progress through the listener below, and the chat opens only from onResult.
        this.startChatListener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                Intrinsics.checkNotNullExpressionValue(view, "view");
                Object tag = view.getTag();
                if (!(tag instanceof ViewHolder)) {
                    tag = null;
                }
                ViewHolder viewHolder = (ViewHolder) tag;
                Intrinsics.checkNotNull(viewHolder);
                CallListEntry item = getItem(viewHolder.position);
                // A position with no item does nothing, and neither does an entry with no numbers.
                if (item == null) {
                    return;
                }
                if (!item.getNumbers().isEmpty()) {
                    final ContactDetails details = item.getNumbers().get(0);
                    Long contactId = details.contactId;
                    // The first number must belong to a stored contact that has a display name; if
                    // either is missing, its check throws.
                    Intrinsics.checkNotNull(contactId);
                    Uri lookupUri = ContactsContract.Contacts.getLookupUri(contactId.longValue(), details.lookupKey);
                    String displayName = details.displayName;
                    Intrinsics.checkNotNull(displayName);
                    ImAddressRoster addressBookLookup = (ImAddressRoster) chatStarter.getValue();

                    ImAddressRoster.RosterListener listener = new ImAddressRoster.RosterListener() {
                        @Override
                        public void onStarted() {
                            // Shows the fragment's progress dialog only if it is not already
                            // added, so repeated start callbacks don't show it twice.
                            CallListFragment callListFragment = fragment;
                            Fragment progressDialog = callListFragment.getProgressDialog();
                            Boolean added = progressDialog != null ? progressDialog.isAdded() : null;
                            Intrinsics.checkNotNull(added);
                            if (!added) {
                                DialogFragment appFragment = callListFragment.getProgressDialog();
                                if (appFragment != null) {
                                    appFragment.show(callListFragment.requireFragmentManager(), "");
                                }
                            }
                        }

                        @Override
                        public void onAddressGenerated(String address) {
                            Intrinsics.checkNotNullParameter(address, "address");
                            // Records the generated address and the contact it belongs to on the
                            // fragment; addressGenerated flags that these values are set.
                            Long generatedContactId = details.contactId;
                            CallListFragment callListFragment = fragment;
                            long contactIdValue = generatedContactId;
                            callListFragment.addressGenerated = true;
                            callListFragment.generatedAddress = address;
                            callListFragment.generatedAddressContactId = contactIdValue;
                        }

                        @Override
                        public void onResult(String imAddress) {
                            TaggedLogger taggedLogger = CallLogAdapter.LOG;
                            taggedLogger.logUser("Making chat from call log details to " + imAddress);
                            // Opens the chat by contact id; the imAddress argument is only logged.
                            ChatLauncher.openContactChat(context, details.contactId, null);
                        }

                        @Override
                        public void onFailed(String message) {
                            Intrinsics.checkNotNullParameter(message, "message");
                            // On failure only the progress dialog is closed, and no chat is
                            // opened.
                            DialogFragment appFragment = fragment.getProgressDialog();
                            if (appFragment != null) {
                                appFragment.dismiss();
                            }
                        }
                    };
                    addressBookLookup.addImAddress(lookupUri, displayName, listener);
                }
            }
        };
        // Texts the entry's raw number. SmsHelper is resolved from Koin on every tap with the
        // adapter's context as its parameter, and the contact id comes from a recipient built from
        // the number alone.
        this.smsListener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                Intrinsics.checkNotNullExpressionValue(view, "view");
                Object tag = view.getTag();
                if (!(tag instanceof ViewHolder)) {
                    tag = null;
                }
                ViewHolder viewHolder = (ViewHolder) tag;
                Intrinsics.checkNotNull(viewHolder);
                CallListEntry item = getItem(viewHolder.position);
                Function0 smsParameters = new Function0() {
                    @Override
                    public Object invoke() {
                        return DefinitionParametersKt.parametersOf(context);
                    }
                };
                SmsHelper smsHelper = (SmsHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SmsHelper.class), null, smsParameters);

                Intrinsics.checkNotNull(item);
                String number = item.getNumber();
                ArrayList<ImRecipient> smsRecipients = new ArrayList<>();
                smsRecipients.add(ImRecipient.Factory.fromPhoneNumber(null, number));
                smsHelper.sendSms(smsRecipients.get(0).getContactId(), number);
            }
        };
        // Meeting invites and opening an existing conversation share ActionClickListener and are
        // told apart by kind 1 and kind 0.
        this.meetingListener = new ActionClickListener(1, this, context);
        this.openConversationListener = new ActionClickListener(0, this, context);
    }

    @Override
    public Koin getKoin() {
        // Returns the global Koin instance from KoinJavaComponent; the provider lambdas and the
        // root-scope lookups go through it.
        return KoinJavaComponent.getKoin();
    }

    public final void setItems(Collection<CallListEntry> array) {
        Intrinsics.checkNotNullParameter(array, "array");
        // Suspends change notifications so that clear and each add don't refresh the list. The
        // single notifyDataSetChanged at the end redraws once and, per ArrayAdapter, turns
        // auto-notify back on. An empty collection just clears the list.
        setNotifyOnChange(false);
        clear();
        for (CallListEntry entry : array) {
            add(entry);
        }
        notifyDataSetChanged();
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        CallListEntry item = getItem(position);
        // Only the first of an entry's numbers feeds the lookup URI and the photo; this is null
        // when there is no item or the entry has no numbers.
        ContactDetails contactDetails = (item == null || item.getNumbers().isEmpty()) ? null : item.getNumbers().get(0);
        ViewHolder viewHolderTag;
        // A new row gets its holder and the call listeners once, since they don't depend on the
        // entry. A recycled row must still carry its ViewHolder tag or the check below throws.
        if (view == null) {
            view = this.inflater.inflate(R.layout.call_list_item, (ViewGroup) null);
            Intrinsics.checkNotNullExpressionValue(view, "layoutInflater.inflate(R…out.call_list_item, null)");
            viewHolderTag = new ViewHolder();
            viewHolderTag.contactPicture = (ImageView) view.findViewById(R.id.call_log_contact_picture);
            viewHolderTag.callButtonImage = (TintedImageView) view.findViewById(R.id.call_log_phone);
            viewHolderTag.callTypeIcon = (ImageView) view.findViewById(R.id.call_log_type);
            viewHolderTag.nameLabel = (TextView) view.findViewById(R.id.name_label);
            viewHolderTag.timeLabel = (TextView) view.findViewById(R.id.time_label);
            viewHolderTag.detailLabel = (TextView) view.findViewById(R.id.detail_label);
            viewHolderTag.closedLayout = (RelativeLayout) view.findViewById(R.id.call_log_item_closed_layout);
            viewHolderTag.presenceIndicator = (ImageView) view.findViewById(R.id.presenceIndicator);
            viewHolderTag.initialsLabel = (TextView) view.findViewById(R.id.call_log_item_initials);
            viewHolderTag.dropdownLayout = (FrameLayout) view.findViewById(R.id.call_log_dropdown_layout);
            viewHolderTag.callButton = (LinearLayout) view.findViewById(R.id.call_log_dropdown_call_button);
            viewHolderTag.chatButton = (LinearLayout) view.findViewById(R.id.call_log_dropdown_chat_button);
            viewHolderTag.meetingButton = (LinearLayout) view.findViewById(R.id.call_log_dropdown_meeting_button);
            viewHolderTag.viewButton = (LinearLayout) view.findViewById(R.id.call_log_dropdown_view_button);
            viewHolderTag.chatImage = (TintedImageView) view.findViewById(R.id.call_log_dropdown_chat_image);
            viewHolderTag.viewText = (TextView) view.findViewById(R.id.call_log_dropdown_view_text);
            viewHolderTag.chatText = (TextView) view.findViewById(R.id.call_log_dropdown_chat_text);
            Intrinsics.checkNotNull(viewHolderTag.callButton);
            viewHolderTag.callButton.setOnClickListener(callListener);
            // Tagging each clickable view with the holder lets the shared listeners reach the
            // position and labels from the clicked view alone.
            viewHolderTag.callButton.setTag(viewHolderTag);
            Intrinsics.checkNotNull(viewHolderTag.callButtonImage);
            viewHolderTag.callButtonImage.setOnClickListener(callListener);
            viewHolderTag.callButtonImage.setTag(viewHolderTag);
            view.setTag(viewHolderTag);
        } else {
            Object tag = view.getTag();
            Intrinsics.checkNotNull(tag instanceof ViewHolder ? tag : null);
            viewHolderTag = (ViewHolder) tag;
        }

        // Rewritten on every bind because a recycled row may now show a different entry; the
        // listeners read this position at click time.
        viewHolderTag.position = position;
        Intrinsics.checkNotNull(item);
        int correlator = item.getId();
        viewHolderTag.correlator = correlator;
        Iterable currentNumbers = item.getNumbers();
        boolean hasId = false;
        // hasId is true when any of the entry's numbers has a contact id; an empty collection
        // skips the scan and leaves it false.
        if (!(currentNumbers instanceof Collection) || !((Collection) currentNumbers).isEmpty()) {
            Iterator iterator = currentNumbers.iterator();
            while (iterator.hasNext()) {
                if (((ContactDetails) iterator.next()).contactId != null) {
                    hasId = true;
                    break;
                }
            }
        }
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The returned caller name feeds the accessibility descriptions, the name label and the
        // initials below; detailLabel is handed to the same call.
        String contactName = CallerDisplayFormatter.bindCallerDisplay(context, (ContactRepository) contactRepository.getValue(), (PhoneNumberFormatter) phoneNumberFormatter.getValue(), item.getNumbers(), item.getNumber(), item.getServerName(), viewHolderTag.detailLabel);
        String callDescription = getContext().getString(R.string.phone_expanded_call_btn_contdesc, contactName);
        Intrinsics.checkNotNullExpressionValue(callDescription, "context.getString(R.stri…tn_contdesc, contactName)");
        Intrinsics.checkNotNull(viewHolderTag.callButtonImage);
        viewHolderTag.callButtonImage.setContentDescription(callDescription);
        Intrinsics.checkNotNull(viewHolderTag.callButton);
        viewHolderTag.callButton.setContentDescription(callDescription);
        Intrinsics.checkNotNull(viewHolderTag.meetingButton);
        viewHolderTag.meetingButton.setContentDescription(getContext().getString(R.string.phone_expanded_meeting_btn_contdesc, contactName));
        // Known contacts get a View action. Otherwise the button becomes Add, disabled and dimmed
        // to 40% opacity when there is no number to save.
        if (hasId) {
            Intrinsics.checkNotNull(viewHolderTag.viewButton);
            viewHolderTag.viewButton.setOnClickListener(this.viewListener);
            Intrinsics.checkNotNull(viewHolderTag.viewText);
            viewHolderTag.viewText.setText(R.string.call_history_item_view);
            viewHolderTag.viewButton.setTag(viewHolderTag);
            viewHolderTag.viewButton.setContentDescription(getContext().getString(R.string.phone_expanded_view_btn_contdesc, contactName));
        } else {
            Intrinsics.checkNotNull(viewHolderTag.viewButton);
            viewHolderTag.viewButton.setOnClickListener(this.addListener);
            Intrinsics.checkNotNull(viewHolderTag.viewText);
            viewHolderTag.viewText.setText(R.string.call_history_item_add);
            viewHolderTag.viewButton.setContentDescription(getContext().getString(R.string.phone_expanded_add_btn_contdesc, contactName));
            viewHolderTag.viewButton.setTag(viewHolderTag);
            String number = item.getNumber();
            if (number == null || number.length() == 0) {
                viewHolderTag.viewButton.setEnabled(false);
                viewHolderTag.viewButton.setAlpha(0.4f);
            } else {
                viewHolderTag.viewButton.setEnabled(true);
                viewHolderTag.viewButton.setAlpha(1.0f);
            }
        }
        Intrinsics.checkNotNull(viewHolderTag.presenceIndicator);
        // The indicator shows only for exactly one presence that has a status. Visibility 4 is
        // INVISIBLE, so the layout keeps its space, and the image level picks the online or
        // offline look.
        if (item.getPresences().size() != 1 || item.getPresences().get(0).status == null) {
            viewHolderTag.presenceIndicator.setVisibility(4);
        } else {
            viewHolderTag.presenceIndicator.setImageLevel((item.getPresences().get(0).status.online ? DisplayedPresence.PRESENCE_ONLINE : DisplayedPresence.PRESENCE_OFFLINE).getLevel());
            viewHolderTag.presenceIndicator.setVisibility(0);
        }
        Intrinsics.checkNotNull(viewHolderTag.nameLabel);
        viewHolderTag.nameLabel.setText(contactName);
        // Both strings are computed on every bind: the collapsed row shows the formatDateOnly
        // text, the expanded row shows the formatRelativeDate text, and the toggle listener
        // receives both.
        final String time = timeFormatter.formatDateOnly(item.getDate());
        String date = timeFormatter.formatRelativeDate(item.getDate());
        // An entry counts as online only when it has exactly one presence whose status reports
        // online.
        boolean isOnline = item.getPresences().size() == 1 && item.getPresences().get(0).status != null && item.getPresences().get(0).status.online;
        Function0 smsParameters = new Function0() {
            @Override
            public Object invoke() {
                return DefinitionParametersKt.parametersOf(CallLogAdapter.this.getContext());
            }
        };
        // Both helpers are resolved from Koin's root scope on each bind; SmsHelper gets the
        // adapter's context as a definition parameter.
        SmsHelper smsHelper = (SmsHelper) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SmsHelper.class), null, smsParameters);
        ImHelper imHelper = (ImHelper) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null);
        Intrinsics.checkNotNull(viewHolderTag.chatButton);
        viewHolderTag.chatButton.setVisibility(View.VISIBLE);
        Intrinsics.checkNotNull(viewHolderTag.chatImage);
        Intrinsics.checkNotNull(viewHolderTag.chatText);
        // The chat button is chosen in this order. IM enabled and online opens the chat flow;
        // otherwise a textable number without SMS integration gets SMS; otherwise SMS integration
        // while online opens the conversation. For example, IM disabled, SMS integrated and
        // offline falls through to the last branch and offers SMS.
        if (imHelper.isImEnabled() && isOnline) {
            viewHolderTag.chatImage.setImageResource(R.drawable.message_chat);
            viewHolderTag.chatText.setText(R.string.call_history_item_chat);
            viewHolderTag.chatText.setContentDescription(getContext().getString(R.string.phone_expanded_chat_btn_contdesc, contactName));
            viewHolderTag.chatButton.setOnClickListener(this.startChatListener);
            viewHolderTag.chatButton.setTag(viewHolderTag);
        } else {
            String number = item.getNumber();
            boolean hasNumber = number != null && number.length() != 0;
            if (!imHelper.isSmsIntegrated() && hasNumber && smsHelper.canSendSms(item.getNumber())) {
                viewHolderTag.chatText.setText(R.string.call_history_item_sms);
                viewHolderTag.chatText.setContentDescription(getContext().getString(R.string.phone_expanded_sms_btn_contdesc, contactName));
                viewHolderTag.chatImage.setImageResource(R.drawable.message_sms);
                viewHolderTag.chatButton.setOnClickListener(this.smsListener);
                viewHolderTag.chatButton.setTag(viewHolderTag);
            } else if (imHelper.isSmsIntegrated() && isOnline) {
                viewHolderTag.chatImage.setImageResource(R.drawable.message_chat);
                viewHolderTag.chatText.setText(R.string.call_history_item_chat);
                viewHolderTag.chatText.setContentDescription(getContext().getString(R.string.phone_expanded_chat_btn_contdesc, contactName));
                viewHolderTag.chatButton.setOnClickListener(this.openConversationListener);
                viewHolderTag.chatButton.setTag(viewHolderTag);
            } else if (!imHelper.isSmsIntegrated() || isOnline) {
                // The branch above has failed, so this branch is reached only when SMS is not
                // integrated; such an entry with no number or no SMS support hides the button,
                // since visibility 8 is GONE.
                viewHolderTag.chatButton.setOnClickListener(null);
                viewHolderTag.chatButton.setVisibility(8);
            } else {
                // Reached only for SMS-integrated entries that are offline; unlike the first SMS
                // branch, it does not check for a number.
                viewHolderTag.chatText.setText(R.string.call_history_item_sms);
                viewHolderTag.chatText.setContentDescription(getContext().getString(R.string.phone_expanded_sms_btn_contdesc, contactName));
                viewHolderTag.chatImage.setImageResource(R.drawable.message_sms);
                viewHolderTag.chatButton.setOnClickListener(this.smsListener);
                viewHolderTag.chatButton.setTag(viewHolderTag);
            }
        }
        Uri lookupUri;
        // The lookup URI needs both the first number's contact id and its lookup key; otherwise
        // null is passed to canAddImAddress.
        if (contactDetails != null && contactDetails.lookupKey != null && contactDetails.contactId != null) {
            lookupUri = ContactsContract.Contacts.getLookupUri(contactDetails.contactId, contactDetails.lookupKey);
        } else {
            lookupUri = null;
        }
        // When the roster can add an IM address, the label, icon and listener chosen above are
        // replaced with the start-chat flow, and the button's visibility stays as set above.
        if (((ImAddressRoster) chatStarter.getValue()).canAddImAddress(lookupUri)) {
            viewHolderTag.chatText.setText(R.string.call_history_item_chat);
            viewHolderTag.chatText.setContentDescription(getContext().getString(R.string.phone_expanded_chat_btn_contdesc, contactName));
            viewHolderTag.chatImage.setImageResource(R.drawable.message_chat);
            viewHolderTag.chatButton.setOnClickListener(this.startChatListener);
        }
        MeetingInviteHelper meetingController = this.fragment.callLogHelper;
        Intrinsics.checkNotNull(viewHolderTag.meetingButton);
        // The meeting button appears only when the fragment has a helper, that helper can chat,
        // and the entry has a contact id.
        if (meetingController == null || !meetingController.canChat() || !hasId) {
            viewHolderTag.meetingButton.setVisibility(8);
            viewHolderTag.meetingButton.setTag(viewHolderTag);
        } else {
            viewHolderTag.meetingButton.setOnClickListener(this.meetingListener);
            viewHolderTag.meetingButton.setVisibility(0);
            viewHolderTag.meetingButton.setTag(viewHolderTag);
        }
        int type = item.getType();
        Intrinsics.checkNotNull(viewHolderTag.callTypeIcon);
        Drawable drawable = viewHolderTag.callTypeIcon.getDrawable();
        Intrinsics.checkNotNullExpressionValue(drawable, "tag.type!!.drawable");
        // The type code is written straight into the icon drawable's level, which selects the icon
        // for that call type.
        drawable.setLevel(type);
        String typeDescription;
        // Types 1 to 4 map to the incoming, outgoing, missed and rejected descriptions; any other
        // type leaves the description null.
        if (type == 1) {
            typeDescription = getContext().getString(R.string.phone_call_history_tab_incoming_call_contdesc);
        } else if (type != 2) {
            typeDescription = type != 3 ? type != 4 ? null : getContext().getString(R.string.phone_call_history_tab_rejected_call_contdesc) : getContext().getString(R.string.phone_call_history_tab_missed_call_contdesc);
        } else {
            typeDescription = getContext().getString(R.string.phone_call_history_tab_outgoing_call_contdesc);
        }
        viewHolderTag.callTypeIcon.setContentDescription(typeDescription);
        ImageView contactPicture = viewHolderTag.contactPicture;
        if (contactPicture != null) {
            // Loads the photo of the first number's contact, passing null when there is no first
            // number.
            ContactIdPhotoLoader.load(contactDetails != null ? contactDetails.contactId : null, contactPicture, false);
        }
        String callNumber = item.getNumber();
        // Without a number, both call controls are disabled and dimmed to 40%. The else branch
        // restores them, which also re-enables a button that CallLogClickListener disabled, once
        // its row is rebound.
        if (callNumber == null || callNumber.length() == 0) {
            viewHolderTag.callButtonImage.setEnabled(false);
            viewHolderTag.callButtonImage.setAlpha(0.4f);
            viewHolderTag.callButton.setEnabled(false);
            viewHolderTag.callButton.setAlpha(0.4f);
        } else {
            viewHolderTag.callButtonImage.setEnabled(true);
            viewHolderTag.callButtonImage.setAlpha(1.0f);
            viewHolderTag.callButton.setEnabled(true);
            viewHolderTag.callButton.setAlpha(1.0f);
        }
        int itemCorrelator = item.getId();
        Intrinsics.checkNotNull(viewHolderTag.dropdownLayout);
        Intrinsics.checkNotNull(viewHolderTag.timeLabel);
        // The matching row opens its dropdown, hides the standalone call icon and records its
        // views in the adapter's expanded fields. Every other row is collapsed, which also resets
        // recycled rows that were expanded before.
        if (itemCorrelator == this.expandedCorrelator) {
            viewHolderTag.dropdownLayout.setVisibility(0);
            viewHolderTag.callButtonImage.setVisibility(8);
            this.expandedLayout = viewHolderTag.dropdownLayout;
            this.expandedButton = viewHolderTag.callButtonImage;
            this.expandedInitials = viewHolderTag.initialsLabel;
            viewHolderTag.timeLabel.setText(date);
        } else {
            viewHolderTag.dropdownLayout.setVisibility(8);
            viewHolderTag.callButtonImage.setVisibility(0);
            viewHolderTag.timeLabel.setText(time);
        }
        Intrinsics.checkNotNull(viewHolderTag.closedLayout);
        // A fresh ToggleClickListener on each bind carries this entry's two time strings; long
        // clicks are left unconsumed.
        viewHolderTag.closedLayout.setOnClickListener(new ToggleClickListener(this, time, date));
        viewHolderTag.closedLayout.setOnLongClickListener(NoOpLongClickListener.INSTANCE);
        viewHolderTag.closedLayout.setTag(viewHolderTag);
        Intrinsics.checkNotNull(viewHolderTag.initialsLabel);
        // The initials come from the same display name used for the name label.
        viewHolderTag.initialsLabel.setText(ContactRepository.Companion.getInitials(contactName));
        return view;
    }

    /**
     * Caches a row's child views so findViewById runs only at inflation. position and correlator
     * are rewritten on each bind, and correlator holds the entry id.
     */
    public static final class ViewHolder {
        public LinearLayout callButton;
        public LinearLayout chatButton;
        public TintedImageView callButtonImage;
        public ImageView callTypeIcon;
        public TintedImageView chatImage;
        public TextView chatText;
        public RelativeLayout closedLayout;
        public ImageView contactPicture;
        public FrameLayout dropdownLayout;
        public TextView initialsLabel;
        public LinearLayout meetingButton;
        public TextView nameLabel;
        public ImageView presenceIndicator;
        public LinearLayout viewButton;
        public TextView viewText;
        public TextView timeLabel;
        public TextView detailLabel;
        public int position;
        public int correlator;
    }
}
