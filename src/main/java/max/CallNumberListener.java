package max;

import com.cysadex.im.frontend.IMFragment;

/** Calls the number the user picked from the chat contact's numbers. */
public final class CallNumberListener extends ChooseNumberDialogFragment.ChooseNumberCallback {
    public final IMFragment host;

    public CallNumberListener(IMFragment host) {
        this.host = host;
    }

    @Override
    public void onNumberSelected(String number, String name) {
        new CallHelper(host.requireActivity()).makeCall(number, name, null, "Chat", true, null, 0);
    }
}
