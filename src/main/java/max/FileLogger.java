/*
 * Appends timestamped lines to an app-private file and renames the file to a rotated name once it
 * exceeds maxSize. Each write opens, writes and closes the file, so no handle is held between
 * calls. Open and write errors are logged rather than thrown to the caller.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FileLogger
{
  public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z ", Locale.ENGLISH);
  public static final TaggedLogger log;
  public final Context context;
  public final Date date = new Date();
  public final String fileName;
  public final long maxSize;
  
  public FileLogger(Context context, String fileName, long maxSize)
  {
    this.context = context;
    this.fileName = fileName;
    this.maxSize = maxSize;
  }
  
  // Rolls the file over once it grows beyond maxSize, then opens it for appending
  public final OutputStreamWriter openWriter()
  {
    OutputStreamWriter writer;
    try
    {
      File file = context.getFileStreamPath(fileName);
      // A missing file has length 0, so it is created rather than rotated. The rename result is
      // not checked.
      if (file.length() > maxSize) {
        file.renameTo(context.getFileStreamPath(ErrorReporter.getRotatedName(fileName)));
      }
      // 32768 is Context.MODE_APPEND, so new lines go to the end of the file.
      writer = new OutputStreamWriter(context.openFileOutput(fileName, 32768), "UTF-8");
    }
    catch (IOException e)
    {
      log.errorWithStack(CommonUtils.newStringBuilder("Couldn't open log file ").append(fileName).toString(), e);
      writer = null;
    }
    // After an open failure, writer is null and this throws NullPointerException, which write
    // catches.
    Intrinsics.checkNotNull(writer);
    return writer;
  }
  
  public void write(Object... objects)
  {
    try
    {
      OutputStreamWriter writer;
      try
      {
        writer = openWriter();
      }
      catch (NullPointerException e)
      {
        // openWriter has already logged why the file could not be opened.
        return;
      }
      Throwable failure = null;
      try
      {
        // The shared Date is reset to now for the timestamp prefix. The line then holds each
        // object's toString and ends with a newline.
        date.setTime(System.currentTimeMillis());
        writer.write(dateFormat.format(date));
        for (Object object : objects) {
          writer.write(object.toString());
        }
        writer.write("\n");
      }
      catch (Throwable t)
      {
        failure = t;
        throw t;
      }
      finally
      {
        // Closes the writer. If the body failed, any close error is added to that failure as
        // suppressed.
        CloseableKt.closeFinally(writer, failure);
      }
    }
    catch (IOException e)
    {
      log.errorWithStack(CommonUtils.newStringBuilder("Error writing to log file ").append(fileName).toString(), e);
    }
  }
  
  static
  {
    log = new TaggedLogger(FileLogger.class);
    // All timestamps are formatted in UTC.
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
}
