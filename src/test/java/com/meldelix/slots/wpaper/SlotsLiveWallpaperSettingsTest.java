/*
 * Checks the live wallpaper's settings screen built from the stored machine list. It covers the
 * interval text, the entry that opens the game and one checkbox per machine after the default
 * background, with locked machines disabled and every box checked at first. It also checks that
 * the last checked box can't be unchecked.
 */
package com.meldelix.slots.wpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovex.activity.VerdeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlotsLiveWallpaperSettingsTest {

    private SlotsLiveWallpaperSettings settings;

    @Before
    public void storeMachines() {
        // circus is unlocked and its art is bundled; gold is locked.
        RuntimeEnvironment.getApplication().getSharedPreferences("UBIQUITOUS_KEY_VALUE_STORE", 0).edit()
                .putString("machine_list", "gold,circus")
                .putString("gold_name", "Gold")
                .putString("circus_name", "Circus")
                .putBoolean("circus_unlocked", true).commit();
    }

    /**
     * Built afresh by each test after the preferences are stored, so it reads them when created.
     */
    private void open() {
        settings = Robolectric.buildActivity(SlotsLiveWallpaperSettings.class).setup().get();
    }

    private void click(int position) {
        ListView list = settings.getListView();
        // Uses the child view at the position, so that row must be laid out; the id argument is
        // the position too.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Walks the views depth-first, adding each TextView's text followed by a newline; other views
     * that aren't groups add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void showsPickerGameEntryAndMachinesAndOpensGame() {
        Context app = RuntimeEnvironment.getApplication();
        // 5400 seconds should read "Once every 1.5 hours", since 5400 / 3600 = 1.5.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("transitionTime", 5400).commit();
        open();

        String shown = texts(settings.getListView());
        assertTrue(shown, shown.contains("Once every 1.5 hours"));
        assertTrue(shown, shown.contains("Settings\nOpen the game\n"));
        PreferenceScreen root = settings.getPreferenceScreen();
        // The picker and the game entry come first, then the three boxes at positions 2 to 4.
        assertEquals(5, root.getPreferenceCount());
        String[] names = { "Default background", "Gold", "Circus" };
        boolean[] enabled = { true, false, true };
        for (int i = 0; i < 3; i++) {
            CheckBoxPreference box = (CheckBoxPreference) root.getPreference(2 + i);
            assertEquals(names[i], box.getTitle());
            assertEquals(names[i], enabled[i], box.isEnabled());
            assertTrue(names[i], box.isChecked());
        }

        // Position 1 is the game entry, which starts VerdeActivity.
        click(1);
        assertEquals(VerdeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastCheckedBoxCannotBeUncheckedOnFirstOpening() {
        open();
        CheckBoxPreference defaultBox = (CheckBoxPreference) settings.getPreferenceScreen().getPreference(2);
        CheckBoxPreference circusBox = (CheckBoxPreference) settings.getPreferenceScreen().getPreference(4);

        // Unchecking circus leaves default as the only checked box, so clicking default is
        // refused; once circus is checked again, default can be unchecked.
        click(4);
        assertFalse(circusBox.isChecked());
        click(2);
        assertTrue(defaultBox.isChecked());
        click(4);
        click(2);
        assertFalse(defaultBox.isChecked());
    }
}
