package com.meldelix.slots.wpaper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

public class SlotsLiveWallpaperSettings extends PreferenceActivity {

  private int numSelected;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PreferenceScreen root =
        getPreferenceManager().createPreferenceScreen(this);

    SharedPreferences vgp = getSharedPreferences("UBIQUITOUS_KEY_VALUE_STORE", Context.MODE_PRIVATE);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    Log.d("KESTRIN", "shared prefs: " + vgp.getAll().toString());

    addPreferencesFromResource(R.xml.preferences);
    PreferenceScreen ps = getPreferenceScreen();

    // move the interval picker from the XML screen onto the new root screen
    Preference intervalPicker = ps.getPreference(0);
    // The picker is kept first, then the XML screen is emptied so the same preference is not
    // attached to two screens.
    ps.removeAll();
    root.addPreference(intervalPicker);

    Preference settings = new Preference(this);
    settings.setTitle(R.string.settings_title);
    settings.setSummary(R.string.settings_subtitle);
    // launch the main activity if they click on this
    settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
          // If the activity class or its manifest entry is missing, the click is still consumed
          // and only a stack trace is printed.
          try {
            Intent intent = new Intent(SlotsLiveWallpaperSettings.this, Class.forName("com.drarovex.activity.VerdeActivity"));
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          }
        return true;
      }
    });
    root.addPreference(settings);

    String machineString = vgp.getString("machine_list", null);
    String[] machineList;
    if (null == machineString || machineString.trim().length() == 0) {
      // just use the defaults
      machineList = getResources().getStringArray(R.array.background_keys);
    } else {
      // The stored list holds only purchased machines, so the default background is prepended to
      // keep it at index 0, where the naming and enabling below treat it specially.
      machineString = "default_bg," + machineString;
      machineList = machineString.split(",");
    }

    numSelected = 0;
    // iterate over the machine list
    for (int i = 0; i < machineList.length; i++) {
      String name;
      String machine = machineList[i];
      Log.d("KESTRIN", "setting up the preference for: " + machine);
      // get the name to show in settings
      if (i == 0) {
        name = getString(R.string.default_bg_name);
      } else {
        // get it from the vgp shared prefs
        name = vgp.getString(machine + "_name", null);
      }
      if (name != null) {
        // create the check-box
        boolean unlocked = vgp.getBoolean(machine + "_unlocked", false);
        boolean imageExists = FileUtil.bitmapExists(this, machine, i);
        // AND all of the above together
        boolean enabled = ((i == 0) || (unlocked && imageExists));
        Log.d("KESTRIN", machine + ":(" + unlocked + ", " + imageExists + ", " + enabled + ")");
        // Only enabled boxes that are checked count toward numSelected, which is the floor the
        // change listener enforces.
        if (enabled && prefs.getBoolean(machine + "_enabled", true)) {
          // need to increment the number we have selected
          numSelected++;
        }
        CheckBoxPreference cbp = new CheckBoxPreference(this);
        cbp.setKey(machine + "_enabled");
        cbp.setDefaultValue(true);
        cbp.setEnabled(enabled);
        cbp.setTitle(name);
        cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            // this is called BEFORE the new value is persisted in shared preferences
            boolean allowChange = false;
            if ((Boolean)newValue) {
              // increment the number selected
              numSelected++;
              allowChange = true;
            } else {
              // only allow unchecking if more than 1 is selected
              if (numSelected == 1) {
                allowChange = false;
              } else {
                numSelected--;
                allowChange = true;
              }
            }
            return allowChange;
          }
        });
        root.addPreference(cbp);
      } else {
        // clear the pref in case it was on
        prefs.edit().putBoolean(machine + "_enabled", false).commit();
        Log.d("KESTRIN", machine + ":(skipped)");
      }
    }

    // The root built here replaces the screen loaded from XML.
    setPreferenceScreen(root);
  }
}
