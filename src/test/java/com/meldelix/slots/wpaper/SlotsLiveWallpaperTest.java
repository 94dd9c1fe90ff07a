/*
 * Drives the live wallpaper through Phone.setWallpaper on a Bitmap-backed display and checks
 * single pixels of what it drew. Machines are set up before the call: the machine list and unlock
 * flags go in one SharedPreferences store, settings go in the default one, and each machine's art
 * is a one-colour PNG sheet written by sheet(). Virtual time on the main looper decides how far
 * the wallpaper runs before the pixels are read.
 */
package com.meldelix.slots.wpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.meldelix.slots.host.BitmapDisplay;
import com.meldelix.slots.host.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode lets the Bitmap drawn by the engine be read back pixel by pixel with
 * getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlotsLiveWallpaperTest {

    private static final int DEFAULT_BG = Color.rgb(0x1b, 0x5e, 0x20);

    /**
     * Writes a 64x64 sheet filled with one colour, so a single pixel of the display shows which
     * machine's sheet was drawn. The file is returned so a test can delete it later.
     */
    private static File sheet(String key, int color) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Assets.nosync/PatchedAssets");
        // The result is ignored, so a folder left by an earlier call is reused.
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, key + "_minigame_hifi_spritesheet.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void firstFrameShowsDefaultBackgroundWithWatermark() {
        // With no time advanced, only work already due on the main looper runs, so this is the
        // first frame.
        Bitmap shown = Phone.setWallpaper(240, 400, 0).bitmap;
        assertEquals(DEFAULT_BG, shown.getPixel(0, 0));
        assertEquals(DEFAULT_BG, shown.getPixel(239, 399));
        // The white watermark (96x24) lies a third of the free width across, two heights down.
        assertEquals(Color.WHITE, shown.getPixel((240 - 96) / 3 + 1, 48 + 1));
    }

    @Test
    public void landscapeDisplayIsFilledByRotatedImage() {
        // Width and height are swapped from the first test, and each of the four corners must
        // still show the default background.
        Bitmap shown = Phone.setWallpaper(400, 240, 0).bitmap;
        assertEquals(DEFAULT_BG, shown.getPixel(0, 0));
        assertEquals(DEFAULT_BG, shown.getPixel(399, 0));
        assertEquals(DEFAULT_BG, shown.getPixel(0, 239));
        assertEquals(DEFAULT_BG, shown.getPixel(399, 239));
    }

    @Test
    public void slideshowFadesToNextUnlockedEnabledMachineWithArt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // gold is locked, bronze has no art, platinum is disabled: only silver may be shown.
        app.getSharedPreferences("UBIQUITOUS_KEY_VALUE_STORE", 0).edit()
                .putString("machine_list", "gold,bronze,platinum,silver")
                .putBoolean("bronze_unlocked", true)
                .putBoolean("platinum_unlocked", true)
                .putBoolean("silver_unlocked", true).commit();
        // Enabling is read from the default preferences, while the machine list and unlock flags
        // sit in a separate store.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("transitionTime", 0)
                .putBoolean("platinum_enabled", false).commit();
        // Bronze gets no sheet, and each colour differs, so red or yellow at the corner would mean
        // that a locked or disabled machine was shown.
        sheet("gold", Color.RED);
        sheet("platinum", Color.YELLOW);
        sheet("silver", Color.BLUE);

        // One second to the first check, then 27 fading frames of 117 ms.
        Bitmap shown = Phone.setWallpaper(240, 400, 1000 + 27 * 117 + 500).bitmap;
        // Silver fills the display around its watermark.
        assertEquals(Color.BLUE, shown.getPixel(0, 0));
        assertEquals(Color.BLUE, shown.getPixel(239, 399));
    }

    @Test
    public void rotatingAfterTheShownMachinesArtIsGoneKeepsShowingIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("UBIQUITOUS_KEY_VALUE_STORE", 0).edit()
                .putString("machine_list", "silver")
                .putBoolean("silver_unlocked", true).commit();
        // Silver is the only listed and unlocked machine, so it is the only candidate for the
        // slideshow.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("transitionTime", 3600).commit();
        File silver = sheet("silver", Color.BLUE);
        BitmapDisplay display = new BitmapDisplay(240, 400);
        WallpaperService.Engine engine = Phone.setWallpaper(display, 10000);
        assertEquals(Color.BLUE, display.bitmap.getPixel(0, 0));

        // The sheet is gone before the redraw, so silver can only stay on screen if the engine
        // reuses art it already loaded.
        silver.delete();
        // Only the engine is told of a 400x240 surface; the display's own Bitmap stays 240x400.
        engine.onSurfaceChanged(display, PixelFormat.RGBA_8888, 400, 240);
        // Two seconds of virtual time let any redraw posted by the surface change run before the
        // pixel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Color.BLUE, display.bitmap.getPixel(0, 0));
    }
}
