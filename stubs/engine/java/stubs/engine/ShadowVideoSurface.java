package stubs.engine;

import com.cysadex.pjsip.VideoSurface;
import max.TaggedLogger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the GPU behind com.cysadex.pjsip.VideoSurface, the engine's video renderer: this
 * device has no OpenGL ES (EGL) display, so the view's start-of-day setup finds none and the view
 * creates no surface or context; nothing is drawn.
 */
@Implements(value = VideoSurface.class, isInAndroidSdk = false)
public class ShadowVideoSurface extends ShadowSurfaceView {
    /** Sets up the class as its own start-of-day code does, without asking EGL for a display. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(VideoSurface.class, "Companion", ReflectionHelpers.callConstructor(VideoSurface.Companion.class));
        ReflectionHelpers.setStaticField(VideoSurface.class, "log", new TaggedLogger(VideoSurface.class));
    }
}
