package max;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.cysadex.engine.AppService;

/**
 * List fragment that keeps AppService bound from onCreate to onDestroy (through the application
 * context, like ServiceBindingFragment) and exposes its list and host activity to subclasses.
 */
public abstract class BaseListFragment extends ListFragment implements ServiceConnection {
    private static final TaggedLogger LOG = new TaggedLogger(BaseListFragment.class);

    /** The fragment's list; set by ensureList once the content view exists. */
    public ListView listView;

    /** The activity this fragment is attached to; set in onAttach. */
    public FragmentActivity hostActivity;

    private Context appContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = requireActivity().getApplicationContext();
        appContext.bindService(new Intent(appContext, AppService.class), this, Context.BIND_AUTO_CREATE);
    }

    /** Makes sure the content view's list is looked up and stored in listView. */
    public void ensureList() {
        listView = getListView();
    }

    /** The list is looked up as soon as the content view exists, for the subclasses' listView. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroy() {
        appContext.unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LOG.info("onServiceConnected: " + name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LOG.info("onServiceDisconnected: " + name);
    }
}
