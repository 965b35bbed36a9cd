/*
 * Stores a colour picked in a dialog as an int preference and shows it in the row's colour box.
 * The framework loads the stored or default value into mColor. The row paints mColor when it
 * binds, and the dialog seeds its ColorSelectionView from mColor. Only an accepted close that the
 * change listener allows writes the view's colour back, persists it and redraws the row.
 */
package com.evtatro.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.evtatro.aniparticle.nova.R;

/**
 * Dialog preference that picks a colour with a ColorSelectionView and stores it as an ARGB int
 * under its key. Its row shows the current colour in a colour box.
 */
public class ColorPreference extends DialogPreference {
	private int mColor;

	private ColorSelectionView mColorSelection;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.change_color_dialog);
		setWidgetLayoutResource(R.layout.color_box);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A restore with nothing stored falls back to mColor's current value. Otherwise the XML
		// default read by onGetDefaultValue is used, which is 0 when the XML gives none.
		mColor = restorePersistedValue ? getPersistedInt(mColor) : (Integer) defaultValue;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.findViewById(R.id.color_box).setBackgroundColor(mColor);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mColorSelection = view.findViewById(R.id.color_selection);
		mColorSelection.setColor(mColor);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// mColorSelection is only set in onBindDialogView, so this relies on the dialog having
		// been bound before it closes.
		if (positiveResult && callChangeListener(mColorSelection.getColor())) {
			mColor = mColorSelection.getColor();
			persistInt(mColor);
			// notifyChanged makes the row rebind, so onBindView repaints the colour box with the
			// new colour.
			notifyChanged();
		}
	}
}
