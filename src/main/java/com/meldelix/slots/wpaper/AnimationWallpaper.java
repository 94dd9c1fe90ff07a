/*
 * Base for animated wallpapers. Each engine draws through draw(Canvas) on its surface holder, then
 * reschedules itself with a single Handler runnable. Frames keep coming every getFrameDelay()
 * milliseconds while the engine is visible, and stop when it is hidden or destroyed or its surface
 * goes away.
 */
package com.meldelix.slots.wpaper;

import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper whose engine draws a frame, then, while visible, the next one after getFrameDelay()
 * milliseconds.
 */
public abstract class AnimationWallpaper extends WallpaperService {

    protected abstract class AnimationEngine extends Engine {

        /**
         * Bound to the looper of the thread that creates the engine, and every frame runs there.
         */
        private final Handler handler = new Handler();
        /**
         * One shared runnable, so removeCallbacks can cancel whichever frame is pending.
         */
        private final Runnable iteration = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        // The holder handed in with the surface; on a phone the same object as getSurfaceHolder().
        private SurfaceHolder holder;
        private boolean visible;

        protected abstract void draw(Canvas c);

        /**
         * 40 ms per frame is about 25 frames a second; subclasses override this to change the
         * rate.
         */
        protected int getFrameDelay() {
            return 40;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(iteration);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Showing the wallpaper draws at once, which also restarts the chain of posted
                // frames.
                drawFrame();
            } else {
                handler.removeCallbacks(iteration);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.holder = holder;
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Cleared so no frame is scheduled for a surface that is gone.
            visible = false;
            handler.removeCallbacks(iteration);
        }

        private void drawFrame() {
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                // lockCanvas can return null, e.g. before the surface is ready; the frame is then
                // skipped, but the next one is still scheduled.
                if (c != null) {
                    draw(c);
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            // Drops any pending frame first, so calls from onSurfaceChanged or onVisibilityChanged
            // never leave two chains running.
            handler.removeCallbacks(iteration);
            if (visible) {
                handler.postDelayed(iteration, getFrameDelay());
            }
        }
    }
}
