/*
 * Provides a SurfaceView on which native code draws video through EGL with an OpenGL ES 2.0
 * context. The companion initializer picks the default display and an ES2 config once, and every
 * instance shares them. surfaceCreated builds an EGL window surface over the view. Native code
 * learns of each create, change and destroy through nativeReportConfiguration, and a destroy
 * passes a null view. setContext only works after a surface exists; it creates the context lazily
 * and makes it current, and flipBuffers then presents frames. While the surface lives, an
 * orientation listener turns sensor angles into a render rotation that it pushes to native code.
 */
package com.cysadex.pjsip

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.OrientationEventListener
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

import max.TaggedLogger

class VideoSurface : SurfaceView, SurfaceHolder.Callback {
     /**
      * Created lazily by setContext and destroyed together with the surface. While it is non-null,
      * setContext returns true without calling eglMakeCurrent again.
      */
     private var eglContext: EGLContext? = null
     /**
      * Null when companion setup failed, when creation failed or after teardown. flipBuffers and
      * setContext check it before use.
      */
     private var surface: EGLSurface? = null

     override fun surfaceCreated(holder: SurfaceHolder) {
         log.info("surfaceCreated() for " + this)

         holder.setType(SurfaceHolder.SURFACE_TYPE_GPU)

         val dpy = eglDisplay
         val cfg = eglConfig
         // Ends up null on three paths: no shared display or config, an IllegalArgumentException,
         // or eglCreateWindowSurface returning EGL_NO_SURFACE.
         this.surface = if (dpy != null && cfg != null) {

             val egl = (EGLContext.getEGL()) as EGL10

             // Preset so that the exception path falls through to the EGL_NO_SURFACE check below.
             var surf = EGL10.EGL_NO_SURFACE

             log.info("Creating new EGL Surface from given View (" + this + ") for display=" + dpy + " config=" + cfg)

             try {
                 surf = egl.eglCreateWindowSurface(dpy, cfg, this, null)
             } catch (e : IllegalArgumentException) {
                 log.error("Exception creating EGL surface: " + e)
             }

             if (surf === EGL10.EGL_NO_SURFACE) {
                 log.error("Couldn't create surface")
                 null
             } else {
                 log.info("Created new EGL Surface " + surf)
                 surf
             }

         } else {
             log.error("No EGL display or config available")
             null
         }

         log.info("create EGL surface " + surface + " for view " + this)
         if (!isInEditMode) {
             // Outside edit mode init has already created the listener. It stays enabled until
             // destroySurfaceAndContext disables it.
             orientationListener!!.enable()
         }

         // Native code receives the view, the surface (which may be null) and the view's current
         // size.
         reportConfiguration(this)
     }

     override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
         reportConfiguration(this)
     }

     override fun surfaceDestroyed(holder: SurfaceHolder) {
         destroySurfaceAndContext()

         // A null view tells native code the surface is gone. It is sent after the EGL objects are
         // released.
         reportConfiguration(null)
     }

     /**
      * Releases the surface before the context and nulls each field, so a second call, such as
      * onDestroy after surfaceDestroyed, releases nothing twice.
      */
     private fun destroySurfaceAndContext() {
         log.info("surfaceDestroyed")

         val egl = EGLContext.getEGL() as EGL10

         val surf = surface
         if (surf != null) {
             log.info("destroy EGL surface " + surf)
             egl.eglDestroySurface(eglDisplay, surf)
             surface = null
         }

         val ctx = eglContext
         if (ctx != null) {
             log.info("destroy EGL context " + ctx)
             egl.eglDestroyContext(eglDisplay, ctx)
             eglContext = null
         }

         if (!isInEditMode) {
             orientationListener!!.disable()
         }
     }

     /**
      * Every constructor calls init, so each instance registers itself as its holder's callback.
      */
     constructor(context: Context) : super(context) {
         init(context)
     }

     constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
         init(context)
     }

     constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
         init(context)
     }

     /**
      * Frames reach the screen through EGL buffer swaps in flipBuffers, not through the canvas.
      */
     public override fun onDraw(canvas: Canvas) {
         // Intentionally do nothing.
    }

     /**
      * Turns raw sensor angles into one of four render rotations, combining them with the
      * display's current rotation.
      */
     private inner class OrientationListener(private val c: Context) : OrientationEventListener(c) {

             /**
              * Lets the first valid reading skip the boundary filter.
              */
             var first = true

             override fun onOrientationChanged(orientation: Int) {
                 if (orientation != -1) {

                     // The first reading is always applied.
                     if (!first) {
                         //Often the orientation is unstable near boundaries between modes so
                         // only update it if it's unambiguous.
                         val degreesFromBoundary = orientation % 90
                         // Angles 20 to 69 degrees past a multiple of 90 are ambiguous and are
                         // ignored. For example, 100 gives 10 and is applied, while 130 gives 40
                         // and is dropped.
                         if (degreesFromBoundary >= 20 && degreesFromBoundary < 70) {
                             return
                         }
                     }
                     first = false

                     // Nearest mode can be 0, 90, 180 or 270 (up, right, down and left).  Note we add
                     // half a jump before truncating to ensure that we switch to the new state
                     // midway between boundaries.
                     val nearestModeAngle = (orientation + 45) / 90 * 90 % 360

                     // The rounding above maps 314 to (359/90)*90 = 270 and 316 to 360, which
                     // becomes 0 after the modulo.
                     val wmgr = c.getSystemService(WindowManager::class.java)
                     // Display rotation constants 0 to 3 become degrees. For example, a nearest
                     // mode of 270 with display rotation 1 gives (270+90)%360 = 0.
                     val currentDefaultDisplayOrientation = wmgr!!.defaultDisplay.rotation * 90

                     val hardwareOrientation =
                             (nearestModeAngle + currentDefaultDisplayOrientation) % 360

                     // renderRotation starts at 0, so a first reading that resolves to 0 sends
                     // nothing to native code.
                     if (hardwareOrientation != renderRotation) {
                         // Only notify the native code when the rotation changes
                         log.info("Changing render rotation from " + renderRotation + " to " + hardwareOrientation)
                         renderRotation = hardwareOrientation
                         this@VideoSurface.nativeSetRotation(renderRotation)
                     }
                 }
             }
         }

     /**
      * The view's width and height are sent even when view is null.
      */
     private fun reportConfiguration(view: SurfaceView?) {
         val width = width
         val height = height
         log.info("report video configuration view=" + this + " surface=" + surface +
                 " width=" + width + " height=" + height)
         nativeReportConfiguration(view, surface, width, height)
     }

     /**
      * No listener exists in edit mode, which matches the isInEditMode guards around enable and
      * disable.
      */
     fun init(context: Context) {
         log.info("Created VideoSurface object " + this)
         holder.addCallback(this)
         if (!isInEditMode) {
             orientationListener = OrientationListener(context)
         }
     }

     private var orientationListener: OrientationEventListener? = null
     /**
      * The last rotation sent to native code, in degrees: 0, 90, 180 or 270.
      */
     var renderRotation = 0

    external fun nativeReportConfiguration(view: SurfaceView?, surface: EGLSurface?, width: Int, height: Int)
    external fun nativeSetRotation(rotation: Int)

     /**
      * Unregisters the callback first, so later holder events no longer reach this view, then
      * tears down as surfaceDestroyed does.
      */
     fun onDestroy() {
         log.info("onDestroy")
         holder.removeCallback(this)
         destroySurfaceAndContext()
        reportConfiguration(null)
    }

     /**
      * Waits for native and GL rendering to finish before swapping. Failures are logged rather
      * than thrown, so a frame can be dropped silently.
      */
     fun flipBuffers() {
         val d = eglDisplay
         val s = surface
         if (null == d) {
             log.error("No EGL display available")
         } else if (null == s) {
             log.warn("No surface")
         } else {
             try {
                 val egl10 = EGLContext.getEGL() as EGL10
                 egl10.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE, null)
                 egl10.eglWaitGL()
                 egl10.eglSwapBuffers(d, s)
             } catch (x: Exception) {
                 log.errorWithStack("Exception in flipEGL(" + s + ")", x)
             }
         }
     }

     /**
      * Returns true at once if a context already exists. Otherwise it needs a surface, creates an
      * ES context at version glMajor and makes it current on this surface.
      */
     fun setContext(): Boolean {
         var result: Boolean
         val c = eglContext
         if (c == null) {
             val s = surface
             if (s == null) {
                 log.error("no surface yet - don't try to create context")
                 result = false
             } else {
                 log.info("Create EGL context.")
                 eglContext = if (eglDisplay != null) {
                     val egl10 = EGLContext.getEGL() as EGL10
                     // glMajor is 2 only after companion setup succeeded. When setup fails,
                     // eglDisplay stays null and this branch is skipped.
                     val attribList = intArrayOf(
                         EGL_CONTEXT_CLIENT_VERSION, glMajor,
                         EGL10.EGL_NONE
                     )
                     // EGL_NO_CONTEXT as the share argument means no GL objects are shared with
                     // other contexts.
                     val ctx = egl10.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attribList)
                     log.info("Created $ctx")
                     if (ctx === EGL10.EGL_NO_CONTEXT) {
                         log.error("Couldn't create EGL context, EGL10 instance=$egl10")
                         null
                     } else {
                         ctx
                     }
                 } else {
                     log.error("No EGL display available")
                     null
                 }

                 if (eglContext == null) {
                     log.error("Failed to create EGL context, abandoning setContext()")
                     result = false
                 } else {
                     log.info("set OpenGL context for " + this + " to " + eglContext + " " +
                             "with EGL surface " + s)
                     log.info("Associate EGL surface $s with context $eglContext")
                     result = setGLContext(s, eglContext)
                     if (!result) {
                         log.error("Failed to associate surface and context for $this")
                     }
                 }
             }
         } else {
             result = true
         }
         return result
     }

     /**
      * Binds the same surface for both drawing and reading. It fails with a logged error when the
      * display, the surface or the context is missing.
      */
     private fun setGLContext(eglSurface: EGLSurface?, eglCtx: EGLContext?): Boolean {
         var ok: Boolean
         if (null == eglDisplay) {
             log.error("No EGL display available")
             ok = false
         } else if (null == eglSurface) {
             log.error("No surface provided!")
             ok = false
         } else if (null != eglCtx) {
             val egl10 = EGLContext.getEGL() as EGL10
             ok = if (!egl10.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglCtx)) {
                 log.error("Failed making EGL Context current")
                 false
             } else {
                 true
             }
         } else {
             log.error("No EGLContext provided!")
             ok = false
         }
         return ok
     }

     /**
      * State here is per process: every VideoSurface uses the one display and config chosen at
      * class initialization.
      */
     companion object {
        private val log = TaggedLogger(VideoSurface::class.java)

        @JvmStatic external fun timeSinceRX(rxTime: Int) : Int
        /**
         * Set together with eglConfig only when eglChooseConfig finds a match; otherwise both stay
         * null.
         */
        private var eglDisplay: EGLDisplay? = null
        private var eglConfig: EGLConfig? = null
        private var glMinor = 0
        private var glMajor = 0

        private const val EGL_OPENGL_ES_BIT = 0x0001
        private const val EGL_OPENGL_ES2_BIT = 0x0004
        private const val EGL_CONTEXT_CLIENT_VERSION = 0x3098

        /**
         * Runs once, when the class is first used. Any failure leaves eglDisplay null, and later
         * surface and context creation log errors instead of proceeding.
         */
        init {
            log.info("Initialize OpenGL ES 2.0 at start-of-day")
            if (eglDisplay == null) {
                log.info("Starting up OpenGL ES, requested 2.0")
                try {
                    val egl = EGLContext.getEGL() as EGL10
                    val dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)

                    // Initialize EGL
                    egl.eglInitialize(dpy, IntArray(2))

                    // Find appropriate GLES config, requesting 2.0
                    val attribs = intArrayOf(EGL10.EGL_RENDERABLE_TYPE,
                            EGL_OPENGL_ES2_BIT,
                            EGL10.EGL_NONE)
                    // Asks for at most one config. numConfigs[0] of zero means none matched even
                    // if the call returned true.
                    val cfgs = arrayOfNulls<EGLConfig>(1)
                    val numConfigs = IntArray(1)
                    if (egl.eglChooseConfig(dpy, attribs, cfgs, 1, numConfigs)
                            && numConfigs[0] != 0) {
                        eglDisplay = dpy
                        eglConfig = cfgs[0]

                        glMajor = 2
                        glMinor = 0
                        log.info("EGL setup complete, version $glMajor.$glMinor")
                    } else {
                        log.error("No EGL config available")
                    }
                } catch (x: Exception) {
                    // An exception leaves the display and config unset and glMajor at 0.
                    log.errorWithStack("EGL setup failed", x)
                }
            }
        }
    }
}
