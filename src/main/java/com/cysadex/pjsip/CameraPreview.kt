package com.cysadex.pjsip

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import max.TaggedLogger

/**
 * The local camera of a video call, shown on the given surface. Commands: 2 switches to the
 * camera ID given, 5 stops the camera, 6 starts (1) or stops (0) sending, which shows or hides the
 * preview. A camera ID of -1 means no camera of that kind.
 */
@Suppress("DEPRECATION")
class CameraPreview(
    private val context: Context,
    private val holder: SurfaceHolder,
    val callId: Int,
    private val listener: Listener
) {
    /** Told about the camera of a call. */
    interface Listener

    var frontCameraId = -1
        private set
    var backCameraId = -1
        private set
    var currentCameraId: Int
    private var camera: Camera? = null

    init {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId == -1) {
                frontCameraId = id
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId == -1) {
                backCameraId = id
            }
        }
        currentCameraId = if (frontCameraId != -1) frontCameraId else backCameraId
    }

    fun sendCommand(command: Int, arg: Int) {
        log.info("Camera command $command ($arg) for call $callId")
        when (command) {
            2 -> {
                currentCameraId = arg
                if (camera != null) {
                    stop()
                    start()
                }
            }
            5 -> stop()
            6 -> if (arg == 1) start() else stop()
            else -> log.warn("Unknown camera command $command")
        }
    }

    private fun start() {
        if (camera != null || currentCameraId == -1) {
            return
        }
        var cam: Camera? = null
        try {
            cam = Camera.open(currentCameraId)
            cam.setPreviewDisplay(holder)
            cam.startPreview()
            camera = cam
        } catch (e: Exception) {
            cam?.release()
            log.error("Couldn't start camera $currentCameraId: $e")
        }
    }

    private fun stop() {
        camera?.let {
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    companion object {
        @JvmField
        val log = TaggedLogger(CameraPreview::class.java)
    }
}
