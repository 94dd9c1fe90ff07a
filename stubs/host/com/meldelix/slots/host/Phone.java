/*
 * The start: the phone, which is not rebuilt, played by Robolectric. Run by the README's start
 * command, it does what the phone does for a person and writes each screen to target/phone/ as a
 * PNG: the home screen launches the app (app.png), the wallpaper picker sets the live wallpaper on a
 * portrait display (wallpaper.png) and opens its settings (settings.png).
 */
package com.meldelix.slots.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.drarovex.activity.VerdeActivity;
import com.meldelix.slots.wpaper.SlotsLiveWallpaper;
import com.meldelix.slots.wpaper.SlotsLiveWallpaperSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    private static void write(String name, Bitmap screen) throws IOException {
        File dir = new File("target/phone");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Phone: wrote " + new File(dir, name + ".png").getAbsolutePath());
    }

    private static void writeScreen(String name, Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        write(name, screen);
    }

    @Test
    public void launchApp() throws IOException {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        writeScreen("app", Robolectric.buildActivity(VerdeActivity.class, home).setup().get());
    }

    /**
     * Sets the live wallpaper on a display of this size, as the picker does, and lets it run.
     */
    public static BitmapDisplay setWallpaper(int width, int height, long millis) {
        BitmapDisplay display = new BitmapDisplay(width, height);
        setWallpaper(display, millis);
        return display;
    }

    /**
     * The same on a display of the caller's, returning the engine that draws on it.
     */
    public static WallpaperService.Engine setWallpaper(BitmapDisplay display, long millis) {
        WallpaperService.Engine engine = Robolectric.setupService(SlotsLiveWallpaper.class).onCreateEngine();
        engine.onCreate(display);
        engine.onSurfaceCreated(display);
        engine.onSurfaceChanged(display, PixelFormat.RGBA_8888, display.bitmap.getWidth(), display.bitmap.getHeight());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return engine;
    }

    @Test
    public void setLiveWallpaperAndOpenItsSettings() throws IOException {
        write("wallpaper", setWallpaper(360, 640, 3000).bitmap);

        writeScreen("settings", Robolectric.buildActivity(SlotsLiveWallpaperSettings.class).setup().get());
    }
}
