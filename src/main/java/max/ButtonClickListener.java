package max;

import android.view.View;

import com.cysadex.util.PasswordBox;

/** Handles the hide (0), show (1) and clear (2) buttons of a PasswordBox. */
public final class ButtonClickListener implements View.OnClickListener {
    public final int button;
    public final PasswordBox passwordBox;

    public ButtonClickListener(int button, PasswordBox passwordBox) {
        this.button = button;
        this.passwordBox = passwordBox;
    }

    @Override
    public void onClick(View view) {
        switch (button) {
            case 0:
                passwordBox.setMode(PasswordBox.Mode.HIDDEN);
                break;
            case 1:
                passwordBox.setMode(PasswordBox.Mode.SHOWN);
                break;
            case 2:
                // Clearing the text puts the box back in HIDDEN mode.
                passwordBox.getPassword().setText("");
                passwordBox.setMode(PasswordBox.Mode.HIDDEN);
                break;
            default:
                break;
        }
    }
}
