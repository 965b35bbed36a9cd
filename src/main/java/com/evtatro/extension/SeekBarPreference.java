/*
 * Keeps an int preference that is edited through a seek bar in a dialog built in code. The bar's
 * range comes from android:max, read once in the constructor. onCreateDialogView builds the label
 * and the bar, and onBindDialogView loads the stored value into them. While the user drags, the
 * listener keeps the label at progress plus mDisplayOffset. An accepted close persists the raw
 * progress and never the offset value.
 */
package com.evtatro.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog preference that stores an int from 0 to the XML's android:max under its key. The
 * dialog shows the value plus the display offset, so with offset 1 a stored 0..4 reads 1..5.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private int mMax;
	private int mValue;
	private int mDisplayOffset = 0;

	private SeekBar mSeekBar;
	private TextView mValueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read straight from the XML attribute set in the android namespace; 100 is used when the
		// XML leaves it out.
		mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	/**
	 * Changes only the number shown, never what is stored. It takes effect the next time the
	 * dialog binds or the bar moves.
	 */
	public void setDisplayOffset(int offset) {
		mDisplayOffset = offset;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes raw pixels, so this padding does not scale with screen density.
		layout.setPadding(24, 12, 24, 12);

		mValueText = new TextView(getContext());
		mSeekBar = new SeekBar(getContext());
		mSeekBar.setMax(mMax);
		mSeekBar.setOnSeekBarChangeListener(this);

		layout.addView(mValueText);
		layout.addView(mSeekBar);
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// SeekBar clamps progress to 0..mMax, so the label reads back getProgress and shows the
		// clamped value. For example, a stored 7 with max 4 shows 4 plus the offset.
		mSeekBar.setProgress(mValue);
		mValueText.setText(Integer.toString(mSeekBar.getProgress() + mDisplayOffset));
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mValueText.setText(Integer.toString(progress + mDisplayOffset));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Read unconditionally, but used only on a positive close that the listener accepts;
		// otherwise the bar position is dropped and mValue keeps its old value.
		int value = mSeekBar.getProgress();
		if (positiveResult && callChangeListener(value)) {
			mValue = value;
			persistInt(value);
		}
	}
}
