/*
 * Drives the settings activity as a user would, then checks what each change stores and what
 * WallpaperSettings' static fields read. open starts an engine first and the activity second.
 * click opens a preference and idles the main looper so any dialog is showing, and ok presses the
 * dialog's positive button. find walks a view tree for the first view of a given type. The tests
 * read back the preferences file, the preference summaries and the statics.
 */
package com.evtatro.aniparticle.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtatro.aniparticle.nova.R;
import com.evtatro.extension.ColorPreference;
import com.evtatro.extension.ColorSelectionView;
import com.evtatro.extension.SeekBarPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	private WallpaperService.Engine engine;
	private WallpaperSettings settings;
	private SharedPreferences prefs;

	@Before
	public void open() {
		// The running engine listens on the settings file and refreshes WallpaperSettings' statics.
		engine = Robolectric.setupService(Wallpaper.class).onCreateEngine();
		settings = Robolectric.setupActivity(WallpaperSettings.class);
		prefs = settings.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	private Preference preference(int key) {
		return settings.findPreference(settings.getString(key));
	}

	private AlertDialog click(int key) {
		Preference preference = preference(key);
		// Opens a dialog preference's dialog or toggles a checkbox. Idling lets posted work run
		// before the dialog is read.
		preference.performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		// Only dialog preferences return a dialog; for checkboxes and the info entry the result is
		// null.
		return preference instanceof DialogPreference
				? (AlertDialog) ((DialogPreference) preference).getDialog() : null;
	}

	private static void ok(AlertDialog dialog) {
		// The positive button closes the dialog with a positive result, which is what makes the
		// preference persist its value.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first with children in order, so the first match in layout order wins; returns null
	 * when the tree has none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void showsEveryPreferenceTheCodeReads() {
		assertTrue(preference(R.string.preference_show_background) instanceof CheckBoxPreference);
		assertTrue(preference(R.string.preference_particle_quantity) instanceof SeekBarPreference);
		assertTrue(preference(R.string.preference_particle_speed) instanceof SeekBarPreference);
		assertTrue(preference(R.string.preference_particle_resistance) instanceof CheckBoxPreference);
		assertTrue(preference(R.string.preference_change_particle_color) instanceof CheckBoxPreference);
		assertTrue(preference(R.string.preference_particle_base_color) instanceof ColorPreference);
		assertTrue(preference(R.string.preference_interaction) instanceof CheckBoxPreference);
		// Summaries show the zero-based stored value plus one, as the dialogs do, so fresh
		// settings read 1 and 2.
		assertEquals("1", preference(R.string.preference_particle_quantity).getSummary());
		assertEquals("2", preference(R.string.preference_particle_speed).getSummary());
	}

	@Test
	public void infoEntryOpensTheInfoScreen() {
		click(R.string.preference_info);
		assertEquals(aniParticle.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quantityAndSpeedDialogsStoreTheValueAndShowItWithTheOffset() {
		AlertDialog dialog = click(R.string.preference_particle_quantity);
		SeekBar bar = find(dialog.getWindow().getDecorView(), SeekBar.class);
		// The value label is the TextView in the bar's parent layout, which is how
		// SeekBarPreference builds its dialog.
		TextView value = find((View) bar.getParent(), TextView.class);
		assertEquals(WallpaperSettings.PARTICLE_QUANTITY_MAX, bar.getMax());
		assertEquals("1", value.getText().toString());
		// setProgress fires onProgressChanged, so the label goes from 1 to 4 + 1 = 5 without any
		// touch.
		bar.setProgress(4);
		assertEquals("5", value.getText().toString());
		ok(dialog);

		// The file keeps the raw progress 4, while the summary and mParticleQuantity hold 4 + 1 =
		// 5.
		assertEquals(4, prefs.getInt(settings.getString(R.string.preference_particle_quantity), -1));
		assertEquals("5", preference(R.string.preference_particle_quantity).getSummary());
		assertEquals(5, WallpaperSettings.mParticleQuantity);

		dialog = click(R.string.preference_particle_speed);
		find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(0);
		ok(dialog);

		// Progress 0, the lowest speed, is stored as 0 and read as 1.
		assertEquals(0, prefs.getInt(settings.getString(R.string.preference_particle_speed), -1));
		assertEquals("1", preference(R.string.preference_particle_speed).getSummary());
		assertEquals(1, WallpaperSettings.mParticleSpeed);
	}

	@Test
	public void baseColourIsPickedWhileCyclingIsOff() {
		Preference color = preference(R.string.preference_particle_base_color);
		// Colour cycling starts on, so the base colour row starts disabled. Turning cycling off at
		// the click below enables the row.
		assertFalse(color.isEnabled());

		click(R.string.preference_change_particle_color);
		assertFalse(WallpaperSettings.mbChangeParticleColor);
		assertTrue(color.isEnabled());

		AlertDialog dialog = click(R.string.preference_particle_base_color);
		ColorSelectionView selection = (ColorSelectionView) dialog.findViewById(R.id.color_selection);
		// The picker opens on the current base colour.
		assertEquals(0xffd5afff, selection.getColor());
		// A touch at the left end of the red bar sets red to 0.
		long now = SystemClock.uptimeMillis();
		// The point (11, 60) is in the view's own coordinates. Only red changes, so 0xffd5afff
		// becomes 0xff00afff.
		selection.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 11, 60, 0));
		ok(dialog);

		// After OK, both the file and the static hold the picked colour.
		assertEquals(0xff00afff, prefs.getInt(settings.getString(R.string.preference_particle_base_color), 0));
		assertEquals(0xff00afff, WallpaperSettings.mParticleBaseColor);

		// Turning cycling back on disables the base colour row again.
		click(R.string.preference_change_particle_color);
		assertTrue(WallpaperSettings.mbChangeParticleColor);
		assertFalse(color.isEnabled());
	}

	@Test
	public void colourRowOpensEnabledWhenCyclingWasStoredOff() {
		// commit writes synchronously, so the recreated activity reads the stored false.
		prefs.edit().putBoolean(settings.getString(R.string.preference_change_particle_color), false).commit();
		settings = Robolectric.setupActivity(WallpaperSettings.class);
		// The row's enabled state comes from the stored flag when the screen opens, not only from
		// a click.
		assertTrue(preference(R.string.preference_particle_base_color).isEnabled());
	}

	@Test
	public void storedValuesOutsideTheRangeFallBackToTheDefault() {
		String speed = settings.getString(R.string.preference_particle_speed);
		String quantity = settings.getString(R.string.preference_particle_quantity);

		// Speed 7 and quantity -1 are outside their ranges, so both getters return their default
		// plus one instead of the stored value.
		prefs.edit().putInt(speed, 7).putInt(quantity, -1).commit();
		assertEquals(WallpaperSettings.PARTICLE_SPEED_DEFAULT + 1, WallpaperSettings.getParticleSpeed(settings));
		assertEquals(WallpaperSettings.PARTICLE_QUANTITY_DEFAULT + 1, WallpaperSettings.getParticleQuantity(settings));
	}
}
