/*
 * Serializes work across processes with an exclusive lock on a named file in the app's files
 * directory. acquire returns the open channel and the lock together, or null when anything fails,
 * and a holder must call release to unlock and close.
 */
package max;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class CrossProcessLock {
    public final FileChannel channel;
    public final FileLock lock;

    public CrossProcessLock(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    public static CrossProcessLock acquire(Context context, String lockFile) {
        FileLock lock = null;
        FileChannel channel = null;
        try {
            File file = new File(context.getFilesDir(), lockFile);
            channel = new RandomAccessFile(file, "rw").getChannel();
            // Blocks until no other process holds the lock on this file.
            lock = channel.lock();
            return new CrossProcessLock(channel, lock);
        }
        catch (IOException | Error | OverlappingFileLockException exception) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", exception);
        }
        if (lock != null) {
            try {
                lock.release();
            }
            catch (IOException err) {}
        }
        if (channel != null) {
            try {
                channel.close();
            }
            catch (IOException err) {}
        }
        return null;
    }

    public void release() {
        try {
            this.lock.release();
            this.channel.close();
        }
        catch (IOException exception) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", exception);
        }
    }
}
