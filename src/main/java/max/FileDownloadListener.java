package max;

/** Told once whether a FileDownloadTask wrote the whole file. */
public interface FileDownloadListener {
    void onDownloadFinished(boolean success);
}
