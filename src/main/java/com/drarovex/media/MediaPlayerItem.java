/*
 * Wraps an Android MediaPlayer so that each playback completion is reported to native code and can
 * be replayed a set number of times. The constructor registers the instance as the player's
 * completion and seek-complete listener, so the player calls back into it. On completion, a
 * nonzero delegate is passed to nativeOnComplete on the GL thread; then, while the loop counter is
 * positive, it is decremented and playback restarts from zero. Seek completions are only logged.
 */
package com.drarovex.media;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.util.Log;

import com.drarovex.utils.ThreadUtils;

class MediaPlayerItem implements OnCompletionListener, OnSeekCompleteListener {

    MediaPlayer player;
    /**
     * Remaining replays: 2 gives three plays in all, since each completion decrements it and
     * restarts until it reaches 0.
     */
    int loops;
    private static String TAG = "MediaPlayerItem";
    int id;
    /**
     * Zero means no native callback is posted on completion.
     */
    int delegate = 0;
    boolean suspended = false;
    /**
     * Never set, so every seek-complete callback is logged as unexpected.
     */
    int seekTarget = -1;

    public MediaPlayerItem(int _id, MediaPlayer _player, int _delegate)
    {
        player = _player;
        loops = 0;
        id = _id;
        delegate = _delegate;

        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
    }

    public void setLooping(int _loops)
    {
        loops = _loops;
    }

    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "Verde MediaPlayerItem got onCompletion for id:" + id + " loop:" + loops);
        if (delegate != 0)
        {
            // The native call is queued onto the GL thread instead of running on the player's
            // callback thread.
            ThreadUtils.runOnGlThread(new Runnable() {
                public void run() {
                    nativeOnComplete(delegate);
                }
            });
        }
        if (loops > 0)
        {
            Log.v(TAG, "Looping id:" + id + " back to start.");
            loops--;
            player.seekTo(0);
            player.start();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    	int pos = mp.getCurrentPosition();
    	if(seekTarget < 0){
    		Log.v(TAG, "Unexpected seek to " + pos);
    	}else{
	        Log.v(TAG, "Attempted to seek to " + seekTarget + ". Actual position is " + pos);
    	}
    }

    public native void nativeOnComplete(int delegate);
}
