/*
 * Handles taps on a voicemail row's more button. It builds a popup menu, shows only the items that
 * fit the captured row state and the host fragment, and sends the chosen item to the adapter, its
 * host fragment or the voicemail service. All row data is fixed in final fields when the listener
 * is created, so the menu reflects the row as it was at that point. Forwarding by email either
 * shares a cached video through a FileProvider or downloads it first, with the download callback
 * finishing the forward.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailActivity;

import java.io.File;
import java.util.Objects;

public final class VoicemailMoreMenu implements View.OnClickListener {
    /**
     * Adapter that supplies the context, host fragment, contacts helper, toaster and download task
     * slot used by the menu actions.
     */
    public final MessageCursorAdapter presenter;

    /**
     * Row tag; its dropdown more button anchors the popup.
     */
    public final MessageCursorAdapter.Tag callbacks;

    /**
     * Sender details: the number drives the contact item, and the name is passed along when
     * forwarding.
     */
    public final SenderDetails message;

    /**
     * When true, hides menu items 4 and 5.
     */
    public final boolean isReadOnly;

    /**
     * When true, hides item 5 and makes Forward as Email use the cached video path instead of
     * forwarding with no file URI.
     */
    public final boolean hasLocalFile;

    /**
     * Chooses between View Contact and Add Contact, for both item 0's title and its action.
     */
    public final boolean hasContact;

    /**
     * Id used for restore, mark unheard, delete, the forward intent, the body URL and the cached
     * file name.
     */
    public final long messageIdValue;

    /**
     * Clicked programmatically after a message is marked unheard.
     */
    public final View anchorView;

    public final Downloader playbackItem;

    public final String fromName;

    public final String fromNumber;

    public final ParamsMap downloadCallback;

    public VoicemailMoreMenu(MessageCursorAdapter presenter, MessageCursorAdapter.Tag callbacks, SenderDetails message, boolean isReadOnly, boolean hasLocalFile, boolean hasContact, long messageIdValue, View anchorView, Downloader playbackItem, String fromName, String fromNumber, ParamsMap downloadCallback) {
        this.presenter = presenter;
        this.callbacks = callbacks;
        this.message = message;
        this.isReadOnly = isReadOnly;
        this.hasLocalFile = hasLocalFile;
        this.hasContact = hasContact;
        this.messageIdValue = messageIdValue;
        this.anchorView = anchorView;
        this.playbackItem = playbackItem;
        this.fromName = fromName;
        this.fromNumber = fromNumber;
        this.downloadCallback = downloadCallback;
    }

    @Override
    public final void onClick(View paramView) {
        // The popup is anchored on the row's more button taken from the tag, not on the clicked
        // view.
        PopupMenu popupMenu = new PopupMenu(this.presenter.context, this.callbacks.getDropdownMoreButton());
        popupMenu.getMenuInflater().inflate(R.menu.voicemail_more_popup_menu, popupMenu.getMenu());
        // Items are addressed by their position in voicemail_more_popup_menu, so reordering that
        // resource changes which item each rule below hides. Item 0 is hidden when the sender has
        // no number.
        MenuItem menuItem = popupMenu.getMenu().getItem(0);
        Intrinsics.checkNotNullExpressionValue(menuItem, "popupMenu.menu.getItem(0)");
        menuItem.setVisible((this.message.number != null));
        menuItem = popupMenu.getMenu().getItem(2);
        Intrinsics.checkNotNullExpressionValue(menuItem, "popupMenu.menu.getItem(2)");
        // Item 2 shows only under a MessageListFragment host and item 3 only under a
        // TrashListFragment host, so any other host hides both.
        menuItem.setVisible(this.presenter.host instanceof MessageListFragment);
        menuItem = popupMenu.getMenu().getItem(3);
        Intrinsics.checkNotNullExpressionValue(menuItem, "popupMenu.menu.getItem(3)");
        menuItem.setVisible(this.presenter.host instanceof TrashListFragment);
        menuItem = popupMenu.getMenu().getItem(4);
        Intrinsics.checkNotNullExpressionValue(menuItem, "popupMenu.menu.getItem(4)");
        menuItem.setVisible(!this.isReadOnly);
        menuItem = popupMenu.getMenu().getItem(5);
        Intrinsics.checkNotNullExpressionValue(menuItem, "popupMenu.menu.getItem(5)");
        // Item 5 needs both a writable message and no local file. For example, isReadOnly false
        // with hasLocalFile true shows item 4 but hides item 5.
        menuItem.setVisible((!this.isReadOnly && !this.hasLocalFile));
        popupMenu.getMenu().getItem(0).setTitle(this.hasContact ? R.string.voicemail_more_view_contact_label : R.string.voicemail_more_add_contact_label);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem param1MenuItem) {
                Intrinsics.checkNotNullParameter(param1MenuItem, "item");
                // Every handled item returns true to consume the click; an unknown id falls
                // through to false.
                switch (param1MenuItem.getItemId()) {
                    case R.id.voicemail_more_view_contact:
                        MessageCursorAdapter.LOG.info("Clicked 'View Contact'");
                        if (VoicemailMoreMenu.this.hasContact) {
                            MessageCursorAdapter messageCursorAdapter1 = VoicemailMoreMenu.this.presenter;
                            SenderDetails messageInfo = VoicemailMoreMenu.this.message;
                            // If the number has no contact URI, View Contact does nothing.
                            Uri uri = messageCursorAdapter1.getUriProvider().lookupUri(messageInfo.number);
                            if (uri != null) {
                                messageCursorAdapter1.contactsHelper.viewContact(messageCursorAdapter1.context, uri);
                            }
                        } else {
                            MessageCursorAdapter messageCursorAdapter1 = VoicemailMoreMenu.this.presenter;
                            SenderDetails messageInfo = VoicemailMoreMenu.this.message;
                            messageCursorAdapter1.contactsHelper.createContact(messageCursorAdapter1.context, messageInfo.number, 0, null);
                        }
                        return true;
                    case R.id.voicemail_more_restore_message:
                        MessageCursorAdapter.LOG.info("Clicked 'Restore Message'");
                        VoicemailListFragment voicemailListFragment = VoicemailMoreMenu.this.presenter.host;
                        long l = VoicemailMoreMenu.this.messageIdValue;
                        // Restore goes through the host fragment's voicemail service, using the
                        // captured id.
                        voicemailListFragment.voicemailService.undeleteMessage(l);
                        return true;
                    case R.id.voicemail_more_mark_unheard:
                        MessageCursorAdapter.LOG.info("Clicked 'Mark As Unheard'");
                        VoicemailListFragment voicemailListFragment2 = VoicemailMoreMenu.this.presenter.host;
                        long l2 = VoicemailMoreMenu.this.messageIdValue;
                        // Passing false to markMessageRead reverses the heard state for this id
                        // within the host's folderId.
                        voicemailListFragment2.voicemailService.markMessageRead(voicemailListFragment2.folderId, l2, false);
                        VoicemailMoreMenu.this.anchorView.performClick();
                        return true;
                    case R.id.voicemail_more_forward_as_voicemail_message:
                        MessageCursorAdapter.LOG.info("Clicked 'Forward as Voicemail'");
                        MessageCursorAdapter messageCursorAdapter = VoicemailMoreMenu.this.presenter;
                        long l1 = VoicemailMoreMenu.this.messageIdValue;
                        Objects.requireNonNull(messageCursorAdapter);
                        Intent intent = new Intent(messageCursorAdapter.context, ForwardVoicemailAsVoicemailActivity.class);
                        intent.putExtra("message id", l1);
                        messageCursorAdapter.context.startActivity(intent);
                        return true;
                    case R.id.voicemail_more_forward_as_email_message:
                        MessageCursorAdapter.LOG.info("Clicked 'Forward as Email'");
                        // Only messages with a local file use the cached video; all others are
                        // forwarded with a null file URI.
                        if (VoicemailMoreMenu.this.hasLocalFile) {
                            MessageCursorAdapter messageCursorAdapter1 = VoicemailMoreMenu.this.presenter;
                            long messageId = VoicemailMoreMenu.this.messageIdValue;
                            Downloader downloader = VoicemailMoreMenu.this.playbackItem;
                            String str1 = VoicemailMoreMenu.this.fromName;
                            String str2 = VoicemailMoreMenu.this.fromNumber;
                            String str3 = VoicemailMoreMenu.this.message.name;
                            ParamsMap paramsMap = VoicemailMoreMenu.this.downloadCallback;
                            Objects.requireNonNull(messageCursorAdapter1);
                            File file1 = new StorageLocator(messageCursorAdapter1.context).getStorageDirectory(messageCursorAdapter1.context);
                            // The cached video path is <storage>/video/<id>.mp4; for example, id
                            // 42 gives video/42.mp4.
                            File file = new File(new File(file1, "video"), messageId + ".mp4");
                            if (!file.exists()) {
                                // Download the video first; the callback forwards it once it is stored
                                AsyncTask asyncTask = messageCursorAdapter1.fileDownloadTask;
                                // Any earlier download is cancelled with interruption before its
                                // slot is replaced, so the adapter tracks one download at a time.
                                if (asyncTask != null)
                                    asyncTask.cancel(true);
                                messageCursorAdapter1.fileDownloadTask = new FileDownloadTask(new ShareFileCallback(messageCursorAdapter1, file, downloader, str1, str2, str3, paramsMap));
                                messageCursorAdapter1.toaster.showToastById(R.string.wait_for_message_to_download);
                                MessageList messageList = messageCursorAdapter1.messageList;
                                // The folder code is 2 in trash mode and 1 otherwise; with no
                                // message list, the source URI is null.
                                Uri uri1 = (messageList != null) ? messageList.getMessageBodyUrl(messageCursorAdapter1.isTrash ? 2 : 1, messageId) : null;
                                Uri uri2 = Uri.fromFile(file);
                                AsyncTask asyncTask1 = messageCursorAdapter1.fileDownloadTask;
                                if (asyncTask1 != null)
                                    asyncTask1.execute(new Uri[] { uri1, uri2 });
                                return true;
                            }
                            Intrinsics.checkNotNullParameter(messageCursorAdapter1.context, "context");
                            Intrinsics.checkNotNullParameter(file, "file");
                            // The authority string must match the FileProvider declared in the
                            // manifest, or getUriForFile throws IllegalArgumentException.
                            Uri uri = FileProvider.getUriForFile(messageCursorAdapter1.context, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp", file);
                            Intrinsics.checkNotNullExpressionValue(uri, "FileProvider.getUriForFi\u202641.fp\",\n            file)");
                            messageCursorAdapter1.forwardMessage(downloader, uri, str1, str2, str3, paramsMap);
                            return true;
                        }
                        VoicemailMoreMenu.this.presenter.forwardMessage(VoicemailMoreMenu.this.playbackItem, null, VoicemailMoreMenu.this.fromName, VoicemailMoreMenu.this.fromNumber, VoicemailMoreMenu.this.message.name, VoicemailMoreMenu.this.downloadCallback);
                        return true;
                    case R.id.voicemail_more_delete_message:
                        MessageCursorAdapter.LOG.info("Clicked 'Delete Message'");
                        // Delete is handed to the host fragment with the captured id.
                        VoicemailMoreMenu.this.presenter.host.deleteMessage(VoicemailMoreMenu.this.messageIdValue);
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }
}
