package max;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/** The chat page while chat is not enabled for the account: a notice in place of the chat list. */
public final class ChatDisabledFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView notice = new TextView(inflater.getContext());
        notice.setText(R.string.chat_disabled_message);
        notice.setGravity(Gravity.CENTER);
        return notice;
    }
}
