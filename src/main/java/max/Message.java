package max;

/** A message body as a MessageLoader hands it out; Downloader is one. */
public interface Message {
    boolean isDownloaded();
}
