/*
 * Checks that starting VerdeActivity publishes it through getActivity. It also checks that
 * ThreadUtils.runOnGlThread runs work on the GL view's render thread rather than on the caller's
 * thread.
 */
package com.drarovex.activity;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drarovex.utils.ThreadUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerdeActivityTest {

    @Test
    public void startsAndRunsWorkOnItsGlThread() throws Exception {
        VerdeActivity activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
        assertSame(activity, VerdeActivity.getActivity());

        final CompletableFuture<Thread> ranOn = new CompletableFuture<Thread>();
        ThreadUtils.runOnGlThread(new Runnable() {
            public void run() {
                ranOn.complete(Thread.currentThread());
            }
        });
        // The runnable runs on another thread, so the test waits for it and fails after 10 seconds
        // instead of hanging.
        Thread glThread = ranOn.get(10, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), glThread);
        // GLSurfaceView names its render thread with a "GLThread" prefix.
        assertTrue(glThread.getName(), glThread.getName().startsWith("GLThread"));
    }
}
