/*
 * Stand-in for the phone's display, which is not rebuilt: a SurfaceHolder whose canvas draws on a
 * Bitmap, handed to the wallpaper engine as the phone hands it its surface.
 */
package com.meldelix.slots.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class BitmapDisplay implements SurfaceHolder {

    public final Bitmap bitmap;

    public BitmapDisplay(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public Canvas lockCanvas() {
        return new Canvas(bitmap);
    }

    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    public void unlockCanvasAndPost(Canvas canvas) {
    }

    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public Surface getSurface() {
        // Gives null, where a real holder returns its Surface.
        return null;
    }

    public void addCallback(Callback callback) {
    }

    public void removeCallback(Callback callback) {
    }

    public boolean isCreating() {
        return false;
    }

    public void setType(int type) {
    }

    public void setFixedSize(int width, int height) {
    }

    public void setSizeFromLayout() {
    }

    public void setFormat(int format) {
    }

    public void setKeepScreenOn(boolean screenOn) {
    }
}
