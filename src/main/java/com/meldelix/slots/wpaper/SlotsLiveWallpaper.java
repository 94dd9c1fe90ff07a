/*
 * Live wallpaper whose engine rotates through background images and cross-fades from one image to
 * the next. The engine reads the background keys, unlock flags and enable flags from two
 * preference stores. draw runs a small state machine. INIT and RESCALE reload the current image at
 * surface size. NORMAL waits out the slide interval, then searches for the next unlocked, enabled
 * image that loads. TRANSITION fades the old image away over successive frames, and TRANSITION_END
 * draws a few more frames before returning to NORMAL. getFrameDelay picks the redraw interval from
 * the state.
 */
package com.meldelix.slots.wpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public class SlotsLiveWallpaper extends AnimationWallpaper {

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new SlotsAnimEngine();
    }

    
    /**
     * draw treats RECHECK exactly like NORMAL; nothing in this class assigns it.
     */
    enum State {
        INIT, NORMAL, RECHECK, TRANSITION, RESCALE, TRANSITION_END
    }

    class SlotsAnimEngine extends AnimationWallpaper.AnimationEngine {

        //transition time in milliseconds
        private static final long TRANSITION_TIME_IN_MILLIS = 3000;

        /**
         * Alpha drop per frame: from 255, the old image is drawn 26 times (255 down to 5). A 27th
         * frame ends the fade, which at 117 ms per frame is about 3.2 s.
         */
        private static final int ALPHA_CHANGE = 10;

        //how many extra frames to draw after a transition has finished
        private static final int TOTAL_TRANSITION_END_FRAMES = 3;
        /**
         * With 3, the post-decrement test sees 3, 2, 1 and then 0, so TRANSITION_END redraws four
         * times before switching to NORMAL.
         */
        private int transitionEndingFrames;

        private Bitmap currentImg;
        private Bitmap previousImg;
        /**
         * Opacity of previousImg drawn over currentImg during a fade, counting down from 255.
         */
        private int currentAlpha;

        //width and height are the current size of the surface
        private int width;
        private int height;

        /**
         * Position in backgroundKeys of currentImg; it also selects the watermark.
         */
        private int imgIndex = 0;
        /**
         * Time in ms of the last slide search; starting at 0 makes the first NORMAL frame search
         * at once.
         */
        private long lastChange = 0;
        private int timeBetweenSlides;

        //used to know if any of the machines are locked or not
        private SharedPreferences progressPrefs;
        private SharedPreferences defaultPrefs;
        /**
         * Parallel to backgroundKeys and rebuilt on every loadPrefs call.
         */
        private boolean[] unlocked;
        private boolean[] enabled;
        String[] backgroundKeys;

        private Bitmap blackWatermark;
        private Bitmap whiteWatermark;

        private State currentState;
        /**
         * Watermark type per index: 0 none, 1 white, 2 black.
         */
        private int[] watermarkArr = getResources().getIntArray(R.array.background_watermark);

        /**
         * Starts in INIT with the default image at its decoded size, so the first draw reloads and
         * fits it to the surface.
         */
        public SlotsAnimEngine() {
            super();
            imgIndex = 0;
            currentState = State.INIT;
            // Load the default background bitmap
            currentImg = FileUtil.loadBitmap(SlotsLiveWallpaper.this.getApplicationContext(), null, 0);
            blackWatermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_black, null);
            whiteWatermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_white, null);
            // This store supplies machine_list and the *_unlocked flags; defaultPrefs supplies
            // transitionTime and the *_enabled flags.
            progressPrefs = getSharedPreferences("UBIQUITOUS_KEY_VALUE_STORE", Context.MODE_PRIVATE);
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            loadPrefs();
        }
        
        @Override
        public void onVisibilityChanged(boolean visible) {
            if(visible) {
                loadPrefs();
                // Returning to INIT makes the next draw repaint the current image, because NORMAL
                // frames paint nothing.
                if(currentState == State.NORMAL) {
                    Log.d("STOYAN", "going to change state to init");
                    currentState = State.INIT;
                }
            }
            super.onVisibilityChanged(visible);
        }

        private void loadPrefs() {
            //load the keys of the machines that we want to load, otherwise pull the defaults from the xml
            String keys = progressPrefs.getString("machine_list", null);
            if (keys != null) {
                // default_bg is put first so index 0 is always the default image; for example,
                // "a,b" gives [default_bg, a, b].
                backgroundKeys = ("default_bg," + keys).split(",");
            } else {
                backgroundKeys = getResources().getStringArray(R.array.background_keys);
            }
            unlocked = new boolean[backgroundKeys.length];
            enabled = new boolean[backgroundKeys.length];

            // Stored in seconds with a default of 5, so 5 becomes 5000 ms.
            timeBetweenSlides = defaultPrefs.getInt("transitionTime", 5) * 1000;
            Log.d("STOYAN", "new timeBetween: " + timeBetweenSlides);

            for (int i = 0; i < backgroundKeys.length; i++) {
                // Index 0 always counts as unlocked; other keys are locked unless flagged, and
                // every key is enabled unless flagged off.
                unlocked[i] = i == 0 ? true : progressPrefs.getBoolean(backgroundKeys[i] + "_unlocked", false);
                enabled[i] = defaultPrefs.getBoolean(backgroundKeys[i] + "_enabled", true);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int _width, int _height) {
            Log.d("STOYAN", "surface changed:(" + width + " -> " + _width + ", " + height + " -> " + _height + ")");
            width = _width;
            height = _height;
            super.onSurfaceChanged(holder, format, _width, _height);
            // Only NORMAL switches to RESCALE; INIT and RESCALE already check the size on their
            // next draw, and a running fade is left alone.
            if(currentState == State.NORMAL) {
                Log.d("STOYAN", "going to change state to rescale");
                currentState = State.RESCALE;
            }
        }

        
        @Override
        protected void draw(Canvas c) {
            long now = System.currentTimeMillis();
            Log.d("STOYAN", "draw(state,x,y): (" + currentState + ", " + currentImg.getWidth() + ", " + currentImg.getHeight() + ")");
            boolean checkForNextFrame = false;
            // Only these states may look for a next slide.
            if (currentState == State.RECHECK || currentState == State.NORMAL) {
                currentState = State.NORMAL;
                checkForNextFrame = true;
            }

            if(currentState == State.RESCALE || currentState == State.INIT) {
                // setupImage always returns a bitmap of width by height, so an image it produced
                // is not rebuilt until the surface size changes.
                if(currentImg.getWidth() == width && currentImg.getHeight() == height) {
                    Log.d("STOYAN", "skipping rescale and rotate because we are the right size");
                } else {
                    Log.d("STOYAN", "going to rescale and rotate");
                    Bitmap img = FileUtil.loadBitmap(SlotsLiveWallpaper.this.getApplicationContext(), backgroundKeys[imgIndex], imgIndex);
                    // Art that no longer loads leaves the current image in place.
                    if (img != null) {
                        currentImg = setupImage(img, imgIndex);
                    }
                    checkForNextFrame = false;
                }
            }

            if (checkForNextFrame && now - lastChange > timeBetweenSlides) {
                Log.d("STOYAN", "searching for new image");
                int oldImage = imgIndex;
                // Visits every other index once, in order and wrapping around, and stops at the
                // first unlocked, enabled key whose image loads. With 3 keys and index 2, it tries
                // 0 and 1, then ends back at 2 if neither qualifies.
                imgIndex = (imgIndex + 1) % backgroundKeys.length;
                Bitmap img = null;
                while (oldImage != imgIndex) {
                    if (unlocked[imgIndex] && enabled[imgIndex]) {
                        img = FileUtil.loadBitmap(SlotsLiveWallpaper.this.getApplicationContext(), backgroundKeys[imgIndex], imgIndex);
                        if (img != null) {
                            break;
                        } else {
                            Log.d("STOYAN", "missing image for " + backgroundKeys[imgIndex]);
                        }
                    }
                    imgIndex = (imgIndex + 1) % backgroundKeys.length;
                }

                // Set even when the search fails, so the next search waits a full interval.
                lastChange = now;
                if(oldImage == imgIndex) {
                    Log.d("STOYAN", "skipping transition since we are on the same index");
                    // Returns before the redraw block, so nothing is painted this frame.
                    return;
                }

                // imgIndex already points at the new image, so it is sized and watermarked for its
                // own index before the swap.
                img = setupImage(img, imgIndex);
                Log.d("STOYAN", "starting transition: " + oldImage + " -> " + imgIndex);
                previousImg = currentImg;
                currentImg = img;
                currentState = State.TRANSITION;
                currentAlpha = 255;
            }


            // NORMAL paints nothing; only these states redraw.
            if(currentState == State.TRANSITION || currentState == State.TRANSITION_END || currentState == State.INIT || currentState == State.RESCALE) {
                Log.d("STOYAN", "going to redraw");
                c.save();
                c.drawColor(Color.BLACK);
                // Draw the current background
                c.drawBitmap(currentImg, new Matrix(), null);
                if(currentState == State.TRANSITION_END) {
                    if(transitionEndingFrames-- <= 0) {
                        currentState = State.NORMAL;
                        Log.d("STOYAN", "switching back to normal state after transition end");
                    }
                } else if(currentState != State.TRANSITION) {
                    currentState = State.NORMAL;
                    Log.d("STOYAN", "switching back to normal state");
                } else {
                    if (currentAlpha <= 0) {
                        Log.d("STOYAN", "finished with transition");
                        currentState = State.TRANSITION_END;
                        transitionEndingFrames = TOTAL_TRANSITION_END_FRAMES;
                        // The old bitmap is freed once it is fully transparent, and this frame
                        // shows only the new image.
                        previousImg.recycle();
                        previousImg = null;
                        c.restore();
                        return;
                    } else {
                        Log.d("STOYAN", "draw transition image: " + currentAlpha);
                        Paint paint = new Paint();
                        paint.setAlpha(currentAlpha);
                        c.drawBitmap(previousImg, new Matrix(), paint);
                        currentAlpha -= ALPHA_CHANGE;
                    }
                }

                c.restore();
            }
        }

        /**
         * Returns a new bitmap of width by height. In landscape the image is centred, rotated by
         * -90 degrees about the surface centre, and stretched so its height spans the surface
         * width and its width spans the surface height. Otherwise it is scaled straight to the
         * surface. Any watermark is then drawn onto a copy.
         */
        private Bitmap setupImage(Bitmap img, int index) {
            Log.d("STOYAN", "setupImage: ("+img.getWidth()+", "+img.getHeight()+") -> ("+width+", "+height+")");

            Bitmap rotate;
            if(width > height) {
                //landscape: center, rotate and stretch the image to fill the surface
                rotate = Bitmap.createBitmap(width, height, img.getConfig());
                Canvas canvas = new Canvas(rotate);
                Matrix m = new Matrix();
                int _backgroundX = (width - img.getWidth())/2;
                int _backgroundY = (height - img.getHeight())/2;
                Log.d("STOYAN", "setting translate to: ("+_backgroundX+", "+_backgroundY+")");
                m.setTranslate(_backgroundX, _backgroundY);
                m.postRotate(-90,width/2, height/2);
                // For a 1920x1080 surface and a 1080x1920 image, the translate is (420, -420) and
                // both scales are 1.0, so the rotated image exactly fills the surface.
                float sX = (float)width/(float)img.getHeight();
                float sY = (float)height/(float)img.getWidth();
                Log.d("STOYAN", "setting scale to: ("+sX+", "+sY+")");
                m.postScale(sX, sY, width/2, height/2);
                canvas.drawBitmap(img, m, null);
            } else {
                rotate = Bitmap.createScaledBitmap(img, width, height, false);
            }
            // Looks up the watermark by imgIndex, not by the index argument; every caller passes
            // imgIndex.
            Bitmap watermark = getWatermarkForImage(imgIndex);
            if(watermark != null) {
                // Placed a third of the spare width from the left edge and twice its own height
                // from the top; a 300x100 watermark on a 1080-wide surface lands at (260, 200).
                int _watermarkX = (width - watermark.getWidth()) / 3;
                int _watermarkY = watermark.getHeight() * 2;
                Log.d("STOYAN", "watermark: ("+_watermarkX + ", " + _watermarkY+")");
                Bitmap newImg = Bitmap.createBitmap(width, height, rotate.getConfig());
                Canvas canvas = new Canvas(newImg);
                canvas.drawBitmap(rotate, new Matrix(), null);
                canvas.drawBitmap(watermark, _watermarkX, _watermarkY, null);
                rotate = newImg;
            }

            return rotate;
        }

        //pick the watermark to put on top of the background image, or null if there is none
        private Bitmap getWatermarkForImage(int position) {
            Bitmap watermark = null;
            // Positions outside watermarkArr fall back to type 1, white.
            int type = (position >= 0 && position < watermarkArr.length) ? watermarkArr[position] : 1;
            switch (type) {
                case 2: //black
                    watermark = blackWatermark;
                    break;
                case 1://white
                    watermark = whiteWatermark;
                    break;
                case 0: //none
                default:
                    watermark = null;
                    break;
            }

            return watermark;
        }

        /**
         * 117 ms while fading, 0 for RECHECK, INIT and RESCALE, and 1000 ms for NORMAL and
         * TRANSITION_END.
         */
        protected int getFrameDelay() {
            return currentState == State.TRANSITION ? 117 : (currentState == State.RECHECK || currentState == State.INIT || currentState == State.RESCALE) ? 0 : 1000;
        }
    }

}
