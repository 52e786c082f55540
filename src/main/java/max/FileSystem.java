/*
 * Declares the file operations its callers use, with Sink and Source streams for writing and
 * reading; SYSTEM holds a shared SystemFileSystem instance.
 */
package max;

import java.io.File;

public interface FileSystem {
    public static final FileSystem SYSTEM = new SystemFileSystem();

    Sink appendingSink(File file);

    void delete(File file);

    void deleteContents(File file);

    boolean exists(File file);

    void rename(File file, File file2);

    Sink sink(File file);

    long size(File file);

    Source source(File file);
}
