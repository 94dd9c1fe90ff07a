/*
 * Stand-in for com.robobunny.SeekBarPreference, outside code that no registry serves: a small
 * working replacement, written from what SlotsSeekBar calls. A preference row with a status text
 * and a seek bar from 0 to android:max that stores its value as an int.
 */
package com.robobunny;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int mMaxValue;
    private int mCurrentValue;
    private SeekBar mSeekBar;
    protected TextView mStatusText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(super.onCreateView(parent));
        mStatusText = new TextView(getContext());
        row.addView(mStatusText);
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(mMaxValue);
        mSeekBar.setOnSeekBarChangeListener(this);
        row.addView(mSeekBar);
        return row;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateView(view);
    }

    protected void updateView(View view) {
        mSeekBar.setProgress(mCurrentValue);
        mStatusText.setText(String.valueOf(mCurrentValue));
    }

    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        if (!callChangeListener(value)) {
            seek.setProgress(mCurrentValue);
            return;
        }
        mCurrentValue = value;
        mStatusText.setText(String.valueOf(value));
        persistInt(value);
    }

    public void onStartTrackingTouch(SeekBar seek) {
    }

    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        mCurrentValue = restoreValue ? getPersistedInt(mCurrentValue) : (Integer) defaultValue;
    }
}
