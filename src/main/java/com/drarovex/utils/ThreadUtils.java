package com.drarovex.utils;

import com.drarovex.activity.VerdeActivity;

public class ThreadUtils {

    /**
     * Queues the work on the thread of the running VerdeActivity's GL view, where the engine runs.
     */
    public static void runOnGlThread(Runnable runnable) {
        // Needs a created VerdeActivity; the work runs later, not before this returns.
        VerdeActivity.getActivity().getGLSurfaceView().queueEvent(runnable);
    }
}
