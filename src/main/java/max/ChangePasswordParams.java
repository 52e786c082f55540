package max;

import kotlin.jvm.internal.Intrinsics;
/**
 * Parameters describing a change password operation
 */
public final class ChangePasswordParams implements SettingsCallbacks {
    public String oldPassword;
    public String newPassword;
    public SendCallback type;

    @Override
    public SendCallback getSendCallback() {
        return this.type;
    }

    public final String getNewPassword() {
        return this.newPassword;
    }

    public final String getOldPassword() {
        return this.oldPassword;
    }

    public ChangePasswordParams() {
        // Mask 3 sets both bits, so both passwords start as empty strings rather than null.
        this(null, null, 3);
    }

    // Each set bit in defaults replaces the matching argument with an empty string
    public ChangePasswordParams(String oldPassword, String newPassword, int defaults) {
        // Defaults are applied before the Intrinsics.e checks, so those checks see the empty strings.
        // Neither constructor sets type, so getSendCallback returns whatever was assigned to the
        // public field.
        oldPassword = (defaults & 1) != 0 ? "" : oldPassword;
        newPassword = (defaults & 2) != 0 ? "" : newPassword;
        Intrinsics.checkNotNullParameter(oldPassword, "oldPassword");
        Intrinsics.checkNotNullParameter(newPassword, "newPassword");
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
