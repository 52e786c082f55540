package max;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the user's own avatar image in the app's files. RosterManager saves it here when the
 * avatar was changed from another client and stores the returned file's path as "avatarPath".
 */
public final class AvatarStore {

    /** Writes the image bytes to the avatar file, replacing any earlier one, and returns it. */
    public File saveAvatar(Context context, byte[] avatar) throws IOException {
        File file = new File(context.getFilesDir(), "avatar");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(avatar);
        } finally {
            out.close();
        }
        return file;
    }
}
