/*
 * Sets up one EGL display, an RGBA 8888 config and a GLES 2 context, then creates surfaces on that
 * config: an offscreen pbuffer, or a window surface over an Android Surface such as an encoder's
 * input. initialize must run first, because every other method uses the egl, display and config it
 * sets. Drawing goes makeCurrent, GL calls, swapBuffers; release ends it once the surfaces have
 * been freed with releaseSurface.
 */
package unnamed;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL10 display and GLES 2 context whose surfaces can feed a video encoder.
 */
public class EglCore {

    /**
     * Attribute keys and values that EGL10 does not declare: the context's GLES version key, the
     * ES2 renderable bit and the recordable flag.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGL10 egl;
    private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    private EGLContext context = EGL10.EGL_NO_CONTEXT;
    private EGLConfig config;

    public void initialize() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the EGL major and minor version into the two-int array, which is
        // never read.
        if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
            throw new RuntimeException("unable to initialize EGL");
        }
        // The recordable flag asks for a config whose surfaces a video encoder can take as input.
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one matching config is asked for, and zero matches is an error.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        config = configs[0];
        // Version 2 in the attribute list makes a GLES 2 context; EGL_NO_CONTEXT as the share
        // context means it shares no GL objects.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        if (context == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create EGL context");
        }
    }

    public EGLSurface createPbufferSurface(int width, int height) {
        // A failed create returns EGL_NO_SURFACE instead of throwing, so callers must check the
        // result.
        return egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
    }

    public EGLSurface createWindowSurface(Surface surface) {
        return egl.eglCreateWindowSurface(display, config, surface, new int[]{EGL10.EGL_NONE});
    }

    public void makeCurrent(EGLSurface surface) {
        // The same surface is used for drawing and for reading. Unlike swapBuffers, a failure here
        // throws instead of returning false.
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void makeNothingCurrent() {
        // Detaches the context and surfaces from this thread so they can be destroyed or made
        // current on another thread.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return egl.eglSwapBuffers(display, surface);
    }

    public void releaseSurface(EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }

    public void release() {
        // This guard, together with the reset below, makes a second release, or one without
        // initialize, do nothing.
        if (display != EGL10.EGL_NO_DISPLAY) {
            // The context must not be current when it is destroyed, so it is detached first.
            makeNothingCurrent();
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        }
        display = EGL10.EGL_NO_DISPLAY;
        context = EGL10.EGL_NO_CONTEXT;
    }
}
