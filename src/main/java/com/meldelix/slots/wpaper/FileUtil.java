/*
 * Finds and decodes background images for a table key and index. Index 0 always means the bundled
 * default drawable. Any other index builds a high- and a low-resolution spritesheet file name from
 * the key, after first replacing the key "circus" with another key. Files in a patched-assets
 * folder under the app's internal files directory take precedence over packaged assets.
 * bitmapExists reports whether either name can be found, and loadBitmap decodes the first one that
 * opens.
 */
package com.meldelix.slots.wpaper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static boolean bitmapExists(Context context, String tableKey, int index) {
        boolean exists;
        // Index 0 refers to a bundled resource, so nothing is checked.
        if (index == 0)
            exists = true;
        else {
            if (tableKey != null && tableKey.equals("circus"))
                tableKey = "4thofjuly";
            String hiName = tableKey + "_minigame_hifi_spritesheet-hd.png";
            String lowName = tableKey + "_minigame_hifi_spritesheet.png";
            File patchDir = new File(context.getFilesDir(), "Assets.nosync/PatchedAssets");
            File hiFile = new File(patchDir, hiName);
            File lowFile = new File(patchDir, lowName);
            if (hiFile.exists() || lowFile.exists()) {
                exists = true;
            } else {
                AssetManager manager = context.getAssets();
                try {
                    // Only the root of the asset tree is listed, so names in subfolders do not
                    // match; an IOException counts as not found.
                    String[] names = manager.list("");
                    exists = false;
                    for (String name : names) {
                        if (name.equals(hiName) || name.equals(lowName)) {
                            exists = true;
                            break;
                        }
                    }
                } catch (IOException e) {
                    exists = false;
                }
            }
        }
        return exists;
    }

    public static Bitmap loadBitmap(Context wallpaper, String tableKey, int index) {
        Bitmap bitmap = null;
        if (index == 0)
            bitmap = BitmapFactory.decodeResource(wallpaper.getResources(), R.drawable.default_bg, null);
        else {
            if (tableKey != null && tableKey.equals("circus"))
                tableKey = "4thofjuly";
            String hiName = tableKey + "_minigame_hifi_spritesheet-hd.png";
            String lowName = tableKey + "_minigame_hifi_spritesheet.png";
            File patchDir = new File(wallpaper.getFilesDir(), "Assets.nosync/PatchedAssets");
            File hiFile = new File(patchDir, hiName);
            File lowFile = new File(patchDir, lowName);

            // Search order is high-res patched, low-res patched, high-res asset, low-res asset; a
            // file that fails to open falls through to the next one.
            if (hiFile.exists()) {
                try (FileInputStream in = new FileInputStream(hiFile)) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                }
            }

            if (lowFile.exists()) {
                try (FileInputStream in = new FileInputStream(lowFile)) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                }
            }

            // The low-res asset is tried only when opening the high-res asset throws.
            AssetManager manager = wallpaper.getAssets();
            try (InputStream in = manager.open(hiName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                try (InputStream in = manager.open(lowName)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e2) {
                }
            }
        }

        // Stays null when no candidate could be opened.
        return bitmap;
    }
}
