/*
 * Starts the app's native engine. It loads the native library and gives the layout's GLSurfaceView
 * a renderer whose three callbacks go straight to native methods on the GL thread. It also keeps
 * the newest instance in a static field, which helpers read to reach the activity or its GL view.
 */
package com.drarovex.activity;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.meldelix.slots.free.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The app's start: hosts the GL view on whose thread the native engine runs.
 */
public class VerdeActivity extends Activity {

    /**
     * Set in onCreate to the latest instance and null before the first one; static helpers read it
     * instead of holding a reference.
     */
    private static VerdeActivity activity;
    private GLSurfaceView glView;

    public static VerdeActivity getActivity() {
        return activity;
    }

    public GLSurfaceView getGLSurfaceView() {
        return glView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Loaded before the renderer is set, since setRenderer starts the GL thread, whose
        // callbacks call these native methods.
        System.loadLibrary("verde");
        setContentView(R.layout.verde);
        glView = findViewById(R.id.verde_gl_surfaceview);
        glView.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                nativeSurfaceCreated();
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                nativeSurfaceChanged(width, height);
            }

            public void onDrawFrame(GL10 gl) {
                nativeDrawFrame();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView has to be told of the activity's pause and resume so it can stop and
        // restart its GL thread.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    private static native void nativeSurfaceCreated();

    private static native void nativeSurfaceChanged(int width, int height);

    private static native void nativeDrawFrame();
}
