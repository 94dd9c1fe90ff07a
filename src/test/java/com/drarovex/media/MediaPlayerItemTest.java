/*
 * Checks MediaPlayerItem against Robolectric's MediaPlayer shadow. With delegate 0 nothing reaches
 * the engine. With setLooping(2) the clip plays three times, and each completion is reported to
 * the engine as nativeOnComplete on the GL thread.
 */
package com.drarovex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.drarovex.activity.VerdeActivity;
import com.meldelix.slots.host.Engine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerItemTest {

    private static void playToEnd() {
        // The clip is registered as 1000 ms long, so idling the main looper that long plays it to
        // its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void replaysLoopsTimesAndTellsEngineOfEachCompletionOnGlThread() throws Exception {
        Engine.clear();
        Robolectric.buildActivity(VerdeActivity.class).setup();
        // 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("coin.ogg"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("coin.ogg");
        player.prepare();

        // Without a delegate the engine hears of nothing.
        new MediaPlayerItem(1, player, 0);
        player.start();
        playToEnd();
        assertFalse(player.isPlaying());

        new MediaPlayerItem(2, player, 9).setLooping(2);
        player.start();
        for (int completion = 1; completion <= 3; completion++) {
            playToEnd();
            // Completions 1 and 2 restart playback and the third ends it, so completion 2 expects
            // playing and completion 3 expects stopped.
            assertEquals("playing after completion " + completion, completion < 3, player.isPlaying());
            Engine.Call call = Engine.next();
            assertEquals("nativeOnComplete", call.entry);
            assertEquals(9, call.args.get(0));
            // Reported on the GL thread that VerdeActivity's setup started.
            assertTrue(call.thread.getName(), call.thread.getName().startsWith("GLThread"));
        }
    }
}
