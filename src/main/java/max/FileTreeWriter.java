/*
 * Writes one line for each file or directory under a root, depth first, and returns the total
 * bytes of the regular files it reaches. Entries whose names StringUtils.contains matches against
 * "password" are skipped, together with everything beneath them.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

public final class FileTreeWriter {
    public static final long writeFileSizes(Writer writer, File file, String path) throws IOException {
        StringBuilder line = CommonUtils.newStringBuilder(path);
        StringBuilder sizeText = CommonUtils.newStringBuilder(", ");
        sizeText.append(file.length());
        // A file's line is its path followed by ", N bytes"; a directory's line is its path
        // followed by " (directory)".
        line.append(file.isDirectory() ? " (directory)" : sizeText.append(" bytes").toString());
        line.append("\n");
        writer.append(line.toString());
        long total = 0;
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            // An unreadable directory keeps its line, is not descended into and adds nothing to
            // the total.
            if (listFiles == null) {
                return 0;
            }
            for (File subFile : listFiles) {
                Intrinsics.checkNotNullExpressionValue(subFile, "subFile");
                String name = subFile.getName();
                Intrinsics.checkNotNullExpressionValue(name, "subFile.name");
                if (!StringUtils.contains(name, "password", false, 2)) {
                    // Example: a directory holding a 10-byte file and a 20-byte file writes three
                    // lines and returns 30.
                    total += writeFileSizes(writer, subFile, path + "/" + subFile.getName());
                }
            }
        } else {
            total = file.length();
        }
        return total;
    }
}
