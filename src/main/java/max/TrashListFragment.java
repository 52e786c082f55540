/*
 * Voicemail list screen for deleted messages, built on the shared list fragment. It shows the
 * deleted-list cursor and keeps an empty button enabled only while the adapter has rows. It also
 * offers a restore-all menu action and a context menu with permanent delete and restore, and shows
 * a toast when a restore fails. The failure receiver is registered in onCreate and unregistered in
 * onDestroy. The button state is refreshed after each load and when the service connects.
 */
package max;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.koin.java.KoinJavaComponent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public class TrashListFragment extends VoicemailListFragment {

    public static final TaggedLogger log = new TaggedLogger(TrashListFragment.class);
    /**
     * Null until onViewCreated, so updateEmptyButton checks it before use.
     */
    public TextView mEmptyButton;
    public RestoreFailedReceiver restoreReceiver;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        log.infoAll("onLoadFinished ", loader.getId(), " size ", data.getCount());
        super.onLoadFinished(loader, data);
        // Runs after super.onLoadFinished so the button follows the adapter count as it stands
        // after the load.
        updateEmptyButton();
    }

    @Override
    public Cursor getCursorFromAdapter() {
        return voicemailService.getDeletedListCursor();
    }

    @Override
    public void deleteMessage(long vmId) {
        voicemailService.deleteMessage(folderId, vmId);
    }

    public final void updateEmptyButton() {
        if (mEmptyButton != null) {
            if (adapter.getCount() == 0) {
                log.info("No deleted items - disabling empty button");
                mEmptyButton.setEnabled(false);
            } else {
                log.info("Have deleted items - enabling empty button");
                mEmptyButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureList();
        registerForContextMenu(listView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends the analytics event only on a fresh creation, not when the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) {
            KoinJavaComponent.get(AnalyticsTracker.class)
                    .sendEvent("VM open trash");
        }

        // Registered here and released in onDestroy, so restore failures reach the user while the
        // fragment exists.
        restoreReceiver = new RestoreFailedReceiver();
        restoreReceiver.register();
        
        if (savedInstanceState != null)
        {
            savedInstanceState.getLong("trashsynctime");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.deleted_list_menu, menu);
    }

    @Override
    public void onDestroy() {
        // The null check and reset make unregistering happen at most once.
        if (restoreReceiver != null) {
            restoreReceiver.unregister();
            restoreReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        int itemId = item.getItemId();
        if (itemId == R.id.deleted_list_menu_restore_all) {
            log.logUser("Undeleting all messages");
            voicemailService.undeleteAllMessages();
            // Restarts loader 1 so the list reloads after the restore, but only while the fragment
            // is attached.
            if (isAdded())
            {
                LoaderManager.getInstance(this).restartLoader(1, null, this);
            }
        } else {
            // Any other item goes to the superclass, whose result is returned.
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean haveMessages = false;
        if (voicemailService != null) {
            Cursor folderCursor = voicemailService.getFolderCursor(folderId);
            // The cursor is closed even if counting fails; with no service yet the restore-all
            // item stays disabled.
            try {
                haveMessages = folderCursor.getCount() != 0;
            } finally {
                folderCursor.close();
            }
        }
        menu.findItem(R.id.deleted_list_menu_restore_all).setEnabled(haveMessages);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);

        updateEmptyButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View emptyView = view.findViewById(R.id.trashEmpty);
        emptyView.setVisibility(View.VISIBLE);

        initVmShown = false;
        updateAccessNumberVisibility();

        mEmptyButton = (TextView) view.findViewById(R.id.emptyButton);
        mEmptyButton.setOnClickListener(new EmptyButtonClickListener(this));

        // Swipe-to-refresh is turned off and any refresh indicator cleared for this list.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void addMenuItems(ContextMenu menu, AdapterView.AdapterContextMenuInfo info, boolean duplicatesUnknown) {
        log.logUser("Show Deleted Messages context menu");
        addCallBackMenuItem(menu, info, duplicatesUnknown);
        // Item ids 1 and 10 identify permanent delete and restore; the order of the add calls sets
        // the menu order.
        menu.add(0, 1, 0, getString(R.string.menu_delete_perm));
        addReplyMenuItems(menu, info, duplicatesUnknown);
        menu.add(0, 10, 0, getString(R.string.menu_restore));
        addContactMenuItems(menu, info, duplicatesUnknown);
    }

    @Override
    public boolean saveNewContact(ContentValues values) {
        // Reports success without saving anything.
        return true;
    }

    public class RestoreFailedReceiver extends LocalReceiver {
        public RestoreFailedReceiver() {
            super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RESTORE_MESSAGE_FAILED");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before reading the resid extra, the resource id shown as
            // a toast.
            if (intent.getAction().equals("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RESTORE_MESSAGE_FAILED"))
            {
                int resid = intent.getExtras().getInt("resid");
                chatHelper.showToastById(resid);
            }
        }
    }

    @Override
    public int getFolderId() {
        return 2;
    }
}
