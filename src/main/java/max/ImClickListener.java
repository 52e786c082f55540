package max;

import android.view.View;

/** A tap on a chat address, or on its chat button, opens the conversation with it. */
public final class ImClickListener implements View.OnClickListener {
    public final ContactDetailsAdapter adapter;
    public final String address;

    public ImClickListener(ContactDetailsAdapter adapter, String address) {
        this.adapter = adapter;
        this.address = address;
    }

    @Override
    public void onClick(View view) {
        ContactDetailsAdapter.LOG.logUserAll("Clicked on chat address ", address);
        ChatLauncher.openConversation(adapter.activity, address);
    }
}
