/*
 * Plays a videomail. The folder and message id come from the intent. Once the app service binds,
 * the message list supplies the body URL. Non-https URLs are played directly. Https ones are
 * cached as a per-message mp4: FileDownloadTask downloads the file behind a progress dialog when
 * it is missing, and onDownloadFinished plays the local copy. The playback position is kept
 * through pause/resume and saved state so that playback continues where it stopped.
 */
package com.cysadex.vm.frontend

import android.app.ProgressDialog
import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.os.StatFs
import android.widget.MediaController
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.io.File
import kotlinx.android.synthetic.main.videomail_player.*
import max.AppServiceBindingActivity
import max.FileDownloadListener
import max.DownloadProgressDialog
import max.FileDownloadTask
import max.MessageList
import max.ServiceBinderInterface
import max.StorageLocator
import max.TaggedLogger
import max.Toaster

class VideoViewerActivity : AppServiceBindingActivity(), FileDownloadListener {
    companion object {
        val LOG = TaggedLogger(VideoViewerActivity::class.java)
    }

    private var folder = 0
    private var messageId: Long = 0
    private var videomailService: MessageList? = null
    private var progressDialog: ProgressDialog? = null
    private lateinit var toaster: Toaster
    private var downloadTask: FileDownloadTask? = null
    private var playbackPosition = 0
    private var localVideoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.videomail_player)

        toaster = Toaster(this)

        // A missing extras bundle throws here; a missing "Folder" or "MessageId" reads as 0.
        val bundle = getIntent().extras!!
        folder = bundle.getInt("Folder")
        messageId = bundle.getLong("MessageId")
        videomailToolbar.setUpToolbar(this, R.string.videomail_toolbar_title)
    }

    override fun onDestroy() {
        // Cancelling the download and dismissing the dialog before super keeps the dialog from
        // outliving the activity window.
        downloadTask?.cancel(true)
        downloadTask = null
        progressDialog?.dismiss()
        super.onDestroy()
    }

    override fun onPause() {
        // The position is read in milliseconds before pausing, so onResume and playVideo can seek
        // back to it.
        playbackPosition = videoView.getCurrentPosition() // ms
        if (videoView.isPlaying())
            videoView.pause()
        super.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Runs before onResume, which then seeks to this restored position.
        playbackPosition = savedInstanceState.getInt("playback pos")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // A position of 0 means start from the beginning, so no seek is made.
        if (playbackPosition != 0)
            videoView.seekTo(playbackPosition)
        videoView.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("playback pos", videoView.getCurrentPosition())
        super.onSaveInstanceState(outState)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // The !! throws if the binder is not a ServiceBinderInterface or the body URL is null.
        videomailService = (service as? ServiceBinderInterface)!!.getMessageList()
        val uri = videomailService!!.getMessageBodyUrl(folder, messageId)!!

        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)

        // Only https URLs go through the local cache; any other scheme is handed straight to
        // playVideo.
        if ("https".equals(uri.scheme, ignoreCase = true)) {
            // We cache downloads of the video on the device - does it have sd card space?
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                // StatFs throws on a path that does not exist, so the loop climbs from the cache
                // file to the nearest existing ancestor. For example, a missing video/42.mp4 leads
                // to video, then to the storage directory. If no ancestor exists, stat stays null.
                var checkDir: File? = getLocalVideoFile()
                var stat: StatFs? = null
                while (checkDir != null) {
                    try {
                        stat = StatFs(checkDir.path)
                        break // Found an existing directory
                    } catch (e: Exception) {
                        checkDir = checkDir.parentFile // Next level up might exist
                    }
                }
                // toLong before multiplying avoids Int overflow. For example, 5000 free blocks ×
                // 4096 bytes gives 20,480,000, which is above the 10,000,000-byte threshold.
                val freeSpace = stat!!.availableBlocks.toLong() * stat.blockSize
                if (freeSpace > 10 * 1000 * 1000) {
                    val localPath = getLocalVideoFile()
                    localVideoUri = Uri.fromFile(localPath)
                    // An existing file is treated as a complete cached copy and played at once.
                    if (!localPath.exists()) {
                        progressDialog = DownloadProgressDialog(this, this)
                        progressDialog!!.setMessage(getString(R.string.please_wait))
                        progressDialog!!.setCancelable(true)
                        progressDialog!!.show()
                        // This is the same body URL as uri above, fetched again from the service.
                        val remoteUri = videomailService!!.getMessageBodyUrl(folder, messageId)
                        downloadTask = FileDownloadTask(this)
                        // The task reports back through onDownloadFinished, because this activity
                        // is its listener.
                        downloadTask!!.execute(remoteUri, localVideoUri)
                    } else {
                        onDownloadFinished(true)
                    }
                } else {
                    toaster.showToastById(R.string.videomail_requires_more_space)
                    finish()
                }
            } else {
                toaster.showToastById(R.string.videomail_requires_SD_card)
                finish()
            }
        } else
            playVideo(uri)
    }

    fun getLocalVideoFile(): File {
        val storageDir: File
        val storageLocator = StorageLocator(this)
        storageDir = File(storageLocator.getStorageDirectory(this), "video")
        // The cache name is the message id alone, so message 42 maps to video/42.mp4.
        val cachedFile = File(storageDir, "$messageId.mp4")
        return cachedFile
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        videomailService = null
        super.onServiceDisconnected(name)
    }

    override fun onDownloadFinished(success: Boolean) {
        progressDialog?.dismiss()
        // The cached file is deleted whenever it is not played, whether the download failed or the
        // activity is finishing. Deleting it stops a partial file from being treated as cached
        // next time.
        if (!isFinishing && success)
            playVideo(localVideoUri)
        else if (localVideoUri != null) {
            File(localVideoUri!!.path!!).delete()
        }
    }

    private fun playVideo(videoUri: Uri?) {
        videoView.setVideoURI(videoUri)
        // Seeking here restores the saved position once the URI is set.
        videoView.seekTo(playbackPosition)
        videoView.start()
    }

}
