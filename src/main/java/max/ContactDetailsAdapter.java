/*
 * Backs a contact's detail list of header rows and phone, email and IM rows, and turns taps and
 * long presses into actions such as a call, SMS, email, chat or a new default detail.
 * getItemViewType gives 0 to a ContactAddressItem and 1 to anything else, and getView inflates or
 * reuses the matching layout, keeping its views in a holder stored as the row tag. Button
 * visibility and listeners follow the readOnly, canCall and hideIm flags plus SMS, presence and IM
 * checks. showContextMenu lists the ContactAction choices for one detail, and each action's
 * perform does its work through helpers held here.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.content.DialogInterface;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.contacts.frontend.ContactDetailsActivity;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailsAdapter extends ArrayAdapter<Object> {

    public static final TaggedLogger LOG = new TaggedLogger(ContactDetailsAdapter.class);

    /**
     * Caches the views of one detail row so a recycled row is bound without new findViewById
     * calls; kept as that row's tag.
     */
    public static class ViewHolderDetail {
        public View detailsInfo;
        public TextView typeText;
        public TextView nameText;
        public View iconsView;

        public View smsButton;
        public View smsDivider;
        public View chatButton;
        public View callButton;
    }

    /**
     * Header-row counterpart of ViewHolderDetail, holding the single title view.
     */
    public static class ViewHolderHeader {
        public TextView headerText;
    }

    /**
     * The same list handed to the superclass; getItemViewType reads it directly while getView
     * reads through getItem, so both must see the same contents.
     */
    public final List<Object> items;
    /**
     * Compared with a detail's rawContactId in showContextMenu; MARK_AS_DEFAULT is offered only on
     * a match.
     */
    public final Long defaultId;
    public final EmailIntentHelper emailHelper;
    public final ContactDetailsActivity activity;
    public final boolean showSms;
    /**
     * When true, IM rows never show the chat button and never get a tap listener.
     */
    public final boolean hideIm;
    /**
     * When true, phone rows hide their icons, phone and email rows skip listener setup, and IM
     * rows get null click listeners.
     */
    public final boolean readOnly;
    public final long contactId;
    /**
     * Gates the call button, the row tap on phone rows and the CALL menu choice.
     */
    public final boolean canCall;
    public final ContactUtils typeLabels;
    public final CallHelper callRouter;
    public final SmsHelper smsHelper;
    /**
     * Fetched from Koin when the adapter is built; formats each phone number before display, the
     * SMS check and the listeners.
     */
    public final PhoneNumberFormatter numberFormatter = KoinJavaComponent.get(PhoneNumberFormatter.class);

    /**
     * Stores the flags and resolves the helpers: callRouter and smsHelper are looked up in Koin
     * with the activity wrapped as parameters, and emailHelper is created directly for the
     * activity.
     */
    public ContactDetailsAdapter(ContactDetailsActivity context, int resource,
                                 List<Object> items,
                                 ContactUtils typeLabels, Long defaultId,
                                 long contactId,
                                 boolean showSms, boolean hideIm, boolean readOnly,
                                 boolean canCall) {
        super(context, resource, items);
        this.items = items;
        this.defaultId = defaultId;
        this.contactId = contactId;

        this.typeLabels = typeLabels;
        this.activity = context;
        emailHelper = new EmailIntentHelper(context);
        callRouter = KoinJavaComponent.get(CallHelper.class, null,
                                new CallHelperParameters(context));
        smsHelper = KoinJavaComponent.get(SmsHelper.class, null,
                                new SmsHelperParameters(context));
        this.showSms = showSms;
        this.hideIm = hideIm;
        this.readOnly = readOnly;
        this.canCall = canCall;
    }

    /**
     * Wraps activity.getString so placeholders in resId are filled from args.
     */
    public final String formatString(int resId, Object... args) {
        return activity.getString(resId, args);
    }

    /**
     * Additions reach items through the adapter's own storage, which is the same list that
     * getItemViewType indexes.
     */
    @Override
    public void addAll(Collection<?> contacts) {
        super.addAll(contacts);
    }

    /**
     * Shows the value in nameText, wrapped in the contacts_default format when it is the default
     * detail; only phone values get a spoken-number content description, since email and IM rows
     * pass false.
     */
    public final void bindPhoneText(ViewHolderDetail holder, String number, boolean isPhoneNumber,
                               boolean isDefault) {
        PrivacyHasher.hashWithSalt(number);

        if (isDefault) {
            holder.nameText.setText(formatString(R.string.contacts_default, number));
        } else {
            holder.nameText.setText(number);
        }
        if (isPhoneNumber) {
            // createTtsSpannable marks the text so screen readers speak it as a phone number.
            CharSequence s = PhoneNumberUtils.createTtsSpannable(number);
            holder.nameText.setContentDescription(s);
        }
    }

    /**
     * Each action pairs a menu label, formatted with the detail's type label, with the work done
     * when that row is chosen; perform receives all helpers and ids, and each constant uses only
     * some of them.
     */
    public enum ContactAction {
        CALL(R.string.contacts_call_phone){
            @Override
            public void perform(ContactDetailsActivity activity, SmsHelper smsHelper,
                                EmailIntentHelper emailHelper,
                                CallHelper callHelper, ContactAddressItem contactData,
                                long contactId, ContactUtils typeLabels) {
                LOG.logUser("Pressed call");
                boolean fromContactsTab = true;
                String name = activity.getDisplayName();
                String type = contactData.getTypeLabel(typeLabels);
                // The caller id is the contact name alone, or the contacts_type format of name and
                // type when a type label exists; for example name Ana with type Mobile passes both
                // values into that format.
                String callerId = name;
                if (!TextUtil.isEmpty(type)) {
                    callerId = activity.getString(R.string.contacts_type, name, type);
                }
                callHelper.makeCall(contactData.getValue(), callerId, activity.getContactKey(),
                                             Tab.CONTACTS.name(),
                                             fromContactsTab, null, 0);
                KoinJavaComponent.get(AnalyticsTracker.class).sendEvent("Contact call");
            }},
        SMS(R.string.contacts_sms_phone) {
            @Override
            public void perform(ContactDetailsActivity activity, SmsHelper smsHelper,
                                EmailIntentHelper emailHelper,
                                CallHelper callHelper,
                                ContactAddressItem contactData, long contactId,
                                ContactUtils typeLabels) {
                LOG.logUser("Pressed SMS");
                // Sends to the raw detail value, not the formatted number shown in the row.
                smsHelper.sendSms(contactId,
                        contactData.getValue());
            }},
        EMAIL(R.string.contacts_email) {
            @Override
            public void perform(ContactDetailsActivity activity, SmsHelper smsHelper,
                                EmailIntentHelper emailHelper,
                                CallHelper callHelper, ContactAddressItem contactData,
                                long contactId, ContactUtils typeLabels) {
                LOG.logUser("Pressed email");
                emailHelper.sendEmail(contactData.getValue());
            }},
        MARK_AS_DEFAULT(R.string.contacts_mark_default){
            @Override
            public void perform(ContactDetailsActivity activity, SmsHelper smsHelper,
                                EmailIntentHelper emailHelper,
                                CallHelper callHelper, ContactAddressItem contactData,
                                long contactId, ContactUtils typeLabels) {
                LOG.logUser("Pressed set as default");
                Intrinsics.checkNotNullParameter(contactData, "contactData");
                String message = "makeDetailDefault: " + contactData;
                ArrayList<ContactAddressItem> details = activity.details;
                Intrinsics.checkNotNull(details);
                // Only one detail of each type can be the default
                for (ContactAddressItem detail : details) {
                    String detailMessage = "is detail same type?: " + detail;
                    // Clears the flag on every detail of the same mime type, including contactData
                    // itself when it is in the list, so the flag set afterwards is the only one
                    // left for that type. Example: marking the second of two phones clears the
                    // first phone while an email's flag stays as it was.
                    if (TextUtils.equals(contactData.mimeType, detail.mimeType)) {
                        detail.isDefault = false;
                    }
                }
                contactData.isDefault = true;
                CommPortalContactEditor defaultsStore = (CommPortalContactEditor) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                        Reflection.getOrCreateKotlinClass(CommPortalContactEditor.class), null, null);
                VoicemailHelper contactReference = activity.contactReference;
                Long storedContactId = activity.contactId;
                ArrayList<ContactAddressItem> updatedDetails = activity.details;
                Intrinsics.checkNotNull(updatedDetails);
                // Persists the whole updated details list, not just the changed item, using the
                // activity's contact reference and id.
                defaultsStore.updateContact(contactReference, storedContactId, updatedDetails);
                KoinJavaComponent.get(AnalyticsTracker.class).sendEvent("Contact change default");
                }};

        /**
         * String resource whose placeholder takes the detail's type label in showContextMenu.
         */
        public final int labelRes;

        ContactAction(int labelRes) {
            this.labelRes = labelRes;
        }

        public abstract void perform(ContactDetailsActivity activity, SmsHelper smsHelper,
                                     EmailIntentHelper emailHelper,
                                     CallHelper callHelper,
                                     ContactAddressItem contactData, long contactId,
                                     ContactUtils typeLabels);
    }

    /**
     * Builds and shows an actions dialog for one detail; choices goes to the click listener in the
     * same order as the rows. A detail of another mime type that is already default, or whose
     * rawContactId differs from defaultId, gets a dialog with a title and no rows.
     */
    public final void showContextMenu(final ContactAddressItem contact) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.contact_menu_options_title);

        List<Map<String, String>> listItems = new ArrayList<>();

        final ArrayList<ContactAction> choices = new ArrayList<>();

        // Phones offer CALL only when canCall and SMS only when the SMS helper reports
        // availability; emails always offer EMAIL.
        if ("vnd.android.cursor.item/phone_v2".equals(contact.mimeType)) {
            if (canCall) {
                choices.add(ContactAction.CALL);
            }
            if (smsHelper.isSmsAvailable()) {
                choices.add(ContactAction.SMS);
            }
        } else if ("vnd.android.cursor.item/email_v2".equals(contact.mimeType)) {
            choices.add(ContactAction.EMAIL);
        }

        // Offered only for a detail not already default whose rawContactId equals defaultId; a
        // null defaultId never matches.
        if (!contact.isDefault && contact.rawContactId.equals(defaultId)) {
            choices.add(ContactAction.MARK_AS_DEFAULT);
        }

        for (ContactAction action : choices) {
            Map<String, String> map = new HashMap<>();
            // The optionname key matches the from array below, which maps each value into
            // option_name in the row layout.
            map.put("optionname", activity.getString(action.labelRes,
                                            contact.getTypeLabel(typeLabels)));
            listItems.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(getContext(), listItems,
                R.layout.my_phones_context_row,
                new String[]{"optionname" },
                new int[]{R.id.option_name});

        DialogInterface.OnClickListener listener = new ContactOptionClickListener(this, choices, contact);
        builder.setAdapter(adapter, listener);

        builder.show();
    }

    @Override
    public void clear() {
        // Clears the adapter's own storage and then the items field that getItemViewType reads.
        super.clear();
        items.clear();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns; ListView then passes back only a
        // convertView of the same type, which lets getView cast the recycled tag by rowType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = items.get(position);
        // Any item that is not a ContactAddressItem is treated as a header, and getView casts it
        // to ContactDetailsHeader.
        if (data instanceof ContactAddressItem) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ViewHolderDetail holderDetail = null;
        ViewHolderHeader holderHeader = null;

        int rowType = getItemViewType(position);

        ContactAddressItem contactData = null;
        ContactDetailsHeader headerData = null;

        Object data = getItem(position);

        if (rowType == 0) {
            contactData = (ContactAddressItem) data;
        } else {
            headerData = (ContactDetailsHeader) data;
        }

        if (rowView == null) {
            // Inflate a new row when there is no recycled view to reuse
            if (contactData == null) {
                // Inflated without a parent, so the row takes no layout params from the list at
                // this point.
                rowView = LayoutInflater.from(getContext()).inflate(
                        R.layout.view_contact_type_divider, null);
                holderHeader = new ViewHolderHeader();

                holderHeader.headerText = rowView.findViewById(
                        R.id.view_contact_phone);
                rowView.setTag(holderHeader);
            } else {
                rowView = LayoutInflater.from(getContext()).inflate(
                        R.layout.contact_details, null);
                holderDetail = new ViewHolderDetail();

                holderDetail.nameText = rowView.findViewById(
                        R.id.contact_details);

                holderDetail.detailsInfo = rowView.findViewById(
                        R.id.contact_details_info);
                holderDetail.typeText = rowView.findViewById(
                        R.id.contact_text);

                holderDetail.smsButton = rowView.findViewById(R.id.sms_button);
                holderDetail.smsDivider = rowView.findViewById(R.id.sms_button_divider);
                holderDetail.chatButton = rowView.findViewById(R.id.chat_button);
                holderDetail.callButton = rowView.findViewById(R.id.call_button);
                holderDetail.iconsView = rowView.findViewById(R.id.call_and_chat_and_sms_icons);

                rowView.setTag(holderDetail);
            }
        } else {
            // A recycled row already carries the holder for its type, set when it was inflated.
            if (rowType == 0) {
                holderDetail = (ViewHolderDetail) rowView.getTag();
            } else {
                holderHeader = (ViewHolderHeader) rowView.getTag();
            }
        }

        if (headerData != null) {
            holderHeader.headerText.setText(headerData.title);
            ThemeAttrs.styleDividerText(holderHeader.headerText);
        } else {
            if ("vnd.android.cursor.item/phone_v2".equals(contactData.mimeType)) {
                if (holderDetail != null) {
                    String type = contactData.getTypeLabel(typeLabels);
                    // The formatted number feeds the SMS check, the displayed text and every
                    // listener below, so they all act on the same string.
                    String formattedNumber = numberFormatter.formatForDisplay(contactData.getValue());
                    boolean isDefault = contactData.isDefault;
                    final boolean renderSms = smsHelper.canSendSms(formattedNumber);
                    // The SMS button and divider show only when the formatted number can receive
                    // SMS; the chat button is never shown on phone rows.
                    final int buttonVisibility = renderSms ? View.VISIBLE : View.GONE;
                    final int iconVisibility = readOnly ? View.GONE : View.VISIBLE;

                    holderDetail.iconsView.setVisibility(iconVisibility);
                    holderDetail.smsDivider.setVisibility(buttonVisibility);
                    holderDetail.smsButton.setVisibility(buttonVisibility);
                    holderDetail.chatButton.setVisibility(View.GONE);
                    holderDetail.callButton.setVisibility(canCall ? View.VISIBLE : View.GONE);
                    if (TextUtil.isEmpty(type)) {
                        holderDetail.typeText.setText(formatString(R.string.contacts_call_phone_no_type));
                    } else {
                        holderDetail.typeText.setText(type);
                    }
                    bindPhoneText(holderDetail, formattedNumber, true, isDefault);

                    if (!readOnly) {
                        // One listener serves both the call button and the row tap.
                        View.OnClickListener listener =
                                new ContactCallClickListener(this, formattedNumber, type, contactData);
                        holderDetail.callButton.setOnClickListener(listener);

                        // Without call rights the row tap is cleared, which also removes a call
                        // listener left on a recycled row.
                        if (canCall) {
                            holderDetail.detailsInfo.setOnClickListener(listener);
                        } else {
                            holderDetail.detailsInfo.setOnClickListener(null);
                        }

                        holderDetail.smsButton.setOnClickListener(new SmsClickListener(this, formattedNumber));
                        holderDetail.detailsInfo.setBackgroundResource(R.drawable.voicemailbgnd_read);
                        holderDetail.detailsInfo.setOnLongClickListener(
                                new PhoneLongClickListener(this, formattedNumber, contactData));
                        holderDetail.detailsInfo.setFocusable(true);
                    }
                }
            } else if ("vnd.android.cursor.item/email_v2".equals(contactData.mimeType)) {
                if (holderDetail != null) {
                    String type = contactData.getTypeLabel(typeLabels);
                    String email = contactData.getValue();
                    boolean isDefault = contactData.isDefault;
                    // Email rows never show the call, SMS or chat icons.
                    holderDetail.iconsView.setVisibility(View.GONE);
                    if (TextUtil.isEmpty(type)) {
                        holderDetail.typeText.setText(formatString(R.string.contacts_email_no_type));
                    } else {
                        // contacts_email takes the type label as its argument, while the no-type
                        // variant takes none.
                        holderDetail.typeText.setText(
                                formatString(R.string.contacts_email, type));
                    }
                    bindPhoneText(holderDetail, email, false, isDefault);
                    if (!readOnly) {
                        View.OnClickListener listener = new EmailClickListener(this, email);
                        holderDetail.detailsInfo.setClickable(true);
                        holderDetail.detailsInfo.setFocusable(true);
                        holderDetail.detailsInfo.setOnClickListener(listener);
                        holderDetail.detailsInfo.setBackgroundResource(R.drawable.voicemailbgnd_read);
                        holderDetail.detailsInfo.setOnLongClickListener(new EmailLongClickListener(this,
                                                                                     email,
                                                                                     contactData));
                    }
                }
            } else if ("vnd.com.cysadex.accession.android/im".equals(contactData.mimeType)) {
                if (holderDetail != null) {
                    String type = contactData.getTypeLabel(typeLabels);
                    String account = contactData.getValue();

                    // IM rows force the info area visible and always hide the call and SMS
                    // buttons, whatever state a recycled row had.
                    holderDetail.detailsInfo.setVisibility(View.VISIBLE);
                    holderDetail.iconsView.setVisibility(View.GONE);

                    // A null presence counts as unavailable. The chat button shows only when not
                    // read-only, IM is not hidden, the contact is available and IM is enabled.
                    final PresenceState presence = KoinJavaComponent.get(ContactsRepository.class).getPresence(account);
                    boolean presenceAvailable = (presence != null) && presence.isAvailable();
                    final boolean chatVisible = !readOnly && !hideIm && presenceAvailable
                            && KoinJavaComponent.get(ImHelper.class).isImEnabled();
                    final int chatVisibility = chatVisible ? View.VISIBLE : View.GONE;

                    // Overrides the GONE set above, so the icon group shows exactly when the chat
                    // button does.
                    holderDetail.iconsView.setVisibility(chatVisibility);
                    holderDetail.chatButton.setVisibility(chatVisibility);
                    holderDetail.smsButton.setVisibility(View.GONE);
                    holderDetail.smsDivider.setVisibility(View.GONE);
                    holderDetail.callButton.setVisibility(View.GONE);

                    if (TextUtil.isEmpty(type)) {
                        holderDetail.typeText.setText(formatString(R.string.contacts_im_no_type));
                    } else {
                        holderDetail.typeText.setText(
                                formatString(R.string.contacts_im, type));
                    }

                    bindPhoneText(holderDetail, account, false, contactData.isDefault);
                    holderDetail.detailsInfo.setClickable(true);
                    holderDetail.detailsInfo.setFocusable(true);
                    holderDetail.detailsInfo.setBackgroundResource(R.drawable.voicemailbgnd_read);
                    // IM rows have no long-press action, and clearing it drops any listener left
                    // from a recycled phone or email row.
                    holderDetail.detailsInfo.setOnLongClickListener(null);

                    // Repeats the chatVisible test, so taps are wired exactly when the chat button
                    // shows, and the row and button share one listener.
                    if (!readOnly && !hideIm && presenceAvailable && KoinJavaComponent.get(
                            ImHelper.class).isImEnabled()) {
                        View.OnClickListener listener = new ImClickListener(this,
                                                                        account);
                        holderDetail.detailsInfo.setOnClickListener(listener);
                        holderDetail.chatButton.setOnClickListener(listener);
                    } else {
                        // Nulls here clear listeners a recycled row may still hold when chat is
                        // not offered.
                        holderDetail.detailsInfo.setOnClickListener(null);
                        holderDetail.chatButton.setOnClickListener(null);
                    }
                }
            }
        }

        return rowView;
    }
}
