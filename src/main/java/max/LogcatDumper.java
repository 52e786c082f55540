/*
 * Dumps the device log buffer into a file once. logcat runs with -d, so it prints the current
 * buffer and exits, in threadtime format, with stderr merged into stdout. Each line read from the
 * process is copied to the file followed by a newline. The reader, the writer and the file stream
 * are closed innermost first whether the copy succeeds or throws, and the finally block destroys
 * the process last.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class LogcatDumper {
    public static final void writeLogcatToFile(File file) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        ProcessBuilder processBuilder = new ProcessBuilder(new String[0]);
        processBuilder.command("logcat", "-d", "-v", "threadtime");
        processBuilder.redirectErrorStream(true);
        Process process = null;
        try {
            // The file is opened before the process starts. A file that cannot be created
            // therefore fails at once, with process still null and nothing to destroy.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                try {
                    // process is assigned in the outer scope so the finally block can destroy it
                    // even when reading fails partway through.
                    process = processBuilder.start();
                    Intrinsics.checkNotNull(process);
                    InputStream inputStream = process.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                        final class AppendLine extends Lambda implements Function1 {
                            AppendLine() {
                                super(1);
                            }

                            @Override
                            public Object invoke(Object o) {
                                try {
                                    String line = (String) o;
                                    Intrinsics.checkNotNullParameter(line, "it");
                                    bufferedWriter.append(line);
                                    bufferedWriter.append("\n");
                                    return Unit.INSTANCE;
                                } catch (IOException e) {
                                    // A failed write leaves forEachLine as the same IOException
                                    // and reaches the catch below, which closes the reader and
                                    // rethrows it.
                                    throw sneakyThrow(e);
                                }
                            }
                        }
                        kotlin.io.TextStreamsKt.forEachLine(bufferedReader, new AppendLine());
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(bufferedReader, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(bufferedReader, null);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(bufferedWriter, th);
                    throw th;
                }
                // Closing the buffered writer flushes any lines still buffered into the file. On
                // the rethrow paths, closeFinally also closes it and adds any close error to the
                // original failure as suppressed.
                CloseableKt.closeFinally(bufferedWriter, null);
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    // Rethrows a checked exception from a context that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
