/*
 * Shows a seek bar's value as an interval in hours, reading the value as seconds, and rewrites the
 * status text both after the superclass updates the view and after each progress change.
 */
package com.meldelix.slots.wpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.robobunny.SeekBarPreference;

public class SlotsSeekBar extends SeekBarPreference {

  public SlotsSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SlotsSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Truncates rather than rounds to one decimal place, so 4000 gives 1.111 hours, then 11 after
   * the int cast, then 1.1.
   */
  private void updateStatus() {
    // get the value, per the SeekBar
    double currentValue = getCurrentValue();
    // how many hours?
    double hours = currentValue / 3600.0;
    // keep 1 decimal place max
    hours = (int)(hours * 10.0) / 10.0;
    // showing 1 decimal place
    mStatusText.setText("Once every " + hours + " hours");
  }

  @Override
  protected void updateView(View view) {
    super.updateView(view);
    updateStatus();
  }

  @Override
  public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
    super.onProgressChanged(seek, value, fromTouch);
    updateStatus();
  }
}
