/*
 * Stand-in for the native engine, which is not rebuilt. Robolectric makes the engine's native
 * methods no-ops (robolectric.properties); these shadows take over the entry points that the app
 * hands results to, and record each call as the engine would receive it, with the calling thread.
 */
package com.meldelix.slots.host;

import com.drarovex.burstly.Burstly;
import com.drarovex.iap.storekit.SKPaymentQueueProxy;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class Engine {

    public static final class Call {
        public final String entry;
        public final List<Object> args;
        public final Thread thread = Thread.currentThread();

        Call(String entry, Object... args) {
            this.entry = entry;
            this.args = Arrays.asList(args);
        }
    }

    private static final BlockingQueue<Call> calls = new LinkedBlockingQueue<Call>();

    /** The next call the engine received, waiting up to ten seconds; null when none came. */
    public static Call next() throws InterruptedException {
        return calls.poll(10, TimeUnit.SECONDS);
    }

    public static void clear() {
        calls.clear();
    }

    @Implements(SKPaymentQueueProxy.class)
    public static class Proxy {
        @Implementation
        protected String performSelector(long obj, String sel, String target, boolean threaded) {
            calls.add(new Call(sel, obj, target));
            return null;
        }
    }

    @Implements(Burstly.class)
    public static class Tracking {
        @Implementation
        protected void nativeOnDownloadTracked(int delegate, String result) {
            calls.add(new Call("nativeOnDownloadTracked", delegate, result));
        }
    }

    @Implements(className = "com.drarovex.media.MediaPlayerItem")
    public static class Sound {
        @Implementation
        protected void nativeOnComplete(int delegate) {
            calls.add(new Call("nativeOnComplete", delegate));
        }
    }
}
