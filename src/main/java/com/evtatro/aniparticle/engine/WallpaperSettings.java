/*
 * Provides the wallpaper's settings screen and holds, in public static fields, the values the
 * renderer reads. The static onSharedPreferenceChanged copies each stored preference into those
 * fields and is called from the wallpaper engine. Speed and quantity pass through getters that
 * reset a stored slider value outside 0 to MAX to its default, then add an offset. The activity
 * binds its preference screen to the same named preferences file, then init sets up slider
 * summaries, the color picker's enabled state and the info link.
 */
package com.evtatro.aniparticle.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evtatro.aniparticle.nova.R;
import com.evtatro.extension.ColorPreference;
import com.evtatro.extension.SeekBarPreference;

public class WallpaperSettings extends PreferenceActivity {
	private static final String TAG = "WallpaperSettings";

	/**
	 * Stored slider positions run 0 to MAX, and the offset is added for display and use, so speed
	 * spans 1 to 5 and its default of 1 becomes 2.
	 */
	public static final int PARTICLE_SPEED_MAX = 4;
	public static final int PARTICLE_SPEED_OFFSET = 1;
	public static final int PARTICLE_SPEED_DEFAULT = 1;

	public static final int PARTICLE_QUANTITY_MAX = 4;
	public static final int PARTICLE_QUANTITY_OFFSET = 1;
	/**
	 * Quantity spans 1 to 5, and its default of 0 becomes 1.
	 */
	public static final int PARTICLE_QUANTITY_DEFAULT = 0;

	/**
	 * These initial values apply only until onSharedPreferenceChanged first runs; the rendering
	 * code reads them directly.
	 */
	public static boolean mbShowBackground = true;
	// the number of on stage particles in the system
	public static int mParticleQuantity = 1;

	// the size of the particles screen to particle step
	public static int mParticleSpeed = 2;

	public static boolean mbParticleResistance = false;

	// whether or not the color cycle phase effect is applied to particle
	// material
	public static boolean mbChangeParticleColor = true;
	public static int mParticleBaseColor = 0xffd5afff;
	public static boolean mbInteraction = true;

	private Preference mPreferenceInfo;
	private ColorPreference mPreferenceParticleBaseColor;
	private SeekBarPreference mPreferenceParticleSpeed;
	private SeekBarPreference mPreferenceParticleQuantity;
	private CheckBoxPreference mPreferenceChangeParticleColor;

	public WallpaperSettings() {
	}

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must come before addPreferencesFromResource so the screen reads and writes the file
		// the engine loads.
		getPreferenceManager().setSharedPreferencesName(Wallpaper.SHARED_PREFS_NAME);

		addPreferencesFromResource(R.xml.wallpaper_settings);

		init(this);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public static void onSharedPreferenceChanged(Context context, SharedPreferences sharedPreferences,
			String key) {

		mbShowBackground = sharedPreferences.getBoolean(context.getString(R.string.preference_show_background), true);

		// The getters reopen the preferences file by name rather than using sharedPreferences. A
		// stored 4 yields 5, while a stored 7 is out of range, falls back to the default 0 and
		// yields 1.
		mParticleQuantity = getParticleQuantity(context);
		
		mParticleSpeed = getParticleSpeed(context);

		mbParticleResistance = sharedPreferences.getBoolean(context.getString(R.string.preference_particle_resistance), false);

		mbChangeParticleColor = sharedPreferences.getBoolean(context.getString(R.string.preference_change_particle_color),
				true);

		mParticleBaseColor = sharedPreferences.getInt(context.getString(R.string.preference_particle_base_color),
				0xffd5afff);

		mbInteraction = sharedPreferences.getBoolean(context.getString(R.string.preference_interaction), true);
	}

	private void init(Context context) {
		mPreferenceParticleBaseColor = (ColorPreference) findPreference(context.getString(R.string.preference_particle_base_color));

		mPreferenceParticleSpeed = (SeekBarPreference) findPreference(context.getString(R.string.preference_particle_speed));
		if (mPreferenceParticleSpeed != null) {
			mPreferenceParticleSpeed.setDisplayOffset(PARTICLE_SPEED_OFFSET);
			mPreferenceParticleSpeed
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						public boolean onPreferenceChange(Preference preference, Object newValue) {

							if (preference != null) {
								// The summary adds the offset, so slider position 2 shows 3,
								// matching what getParticleSpeed returns. The cast expects the
								// slider to report an Integer.
								preference.setSummary(Integer.toString((Integer) newValue + PARTICLE_SPEED_OFFSET));
							}

							return true;
						}
					});
			// The getter's result already includes the offset, so this starting summary matches
			// the listener's format.
			mPreferenceParticleSpeed.setSummary(Integer.toString(getParticleSpeed(this)));
		}

		mPreferenceParticleQuantity = (SeekBarPreference) findPreference(context.getString(R.string.preference_particle_quantity));
		if (mPreferenceParticleQuantity != null) {
			mPreferenceParticleQuantity.setDisplayOffset(PARTICLE_QUANTITY_OFFSET);
			mPreferenceParticleQuantity
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						public boolean onPreferenceChange(Preference preference, Object newValue) {

							if (preference != null) {
								// Adds the same offset as getParticleQuantity, so the summary
								// matches the quantity actually used.
								preference.setSummary(Integer.toString((Integer) newValue + PARTICLE_QUANTITY_OFFSET));
							}

							return true;
						}
					});
			mPreferenceParticleQuantity.setSummary(Integer.toString(getParticleQuantity(this)));
		}

		mPreferenceChangeParticleColor = (CheckBoxPreference) findPreference(context.getString(R.string.preference_change_particle_color));
		if (mPreferenceChangeParticleColor != null) {
			mPreferenceChangeParticleColor
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						public boolean onPreferenceChange(Preference preference, Object newValue) {

							if (mPreferenceParticleBaseColor != null) {
								// The base color can be picked only while color cycling is off.
								// newValue is used because the checkbox state has not been saved
								// when this runs.
								mPreferenceParticleBaseColor.setEnabled(!(Boolean) newValue);
							}
							return true;
						}
					});

			if (mPreferenceParticleBaseColor != null) {
				// Brings the picker's enabled state in line with the stored checkbox when the
				// screen opens.
				mPreferenceParticleBaseColor.setEnabled(!mPreferenceChangeParticleColor.isChecked());
			}
		}

		mPreferenceInfo = findPreference(context.getString(R.string.preference_info));
		if (mPreferenceInfo != null) {
			mPreferenceInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(WallpaperSettings.this, aniParticle.class);
					// Adds FLAG_ACTIVITY_NEW_TASK so the activity can start in a task of its own.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(i);

					return true;
				}
			});
		}
	}
	
	public static int getParticleSpeed(Context context) {
		SharedPreferences sp 	 = context.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE); 
		int particleSpeed 		 = sp.getInt(context.getString(R.string.preference_particle_speed), PARTICLE_SPEED_DEFAULT);

		// Any value outside 0 to MAX, for example one written by an older slider range, falls back
		// to the default.
		if (particleSpeed < 0 || particleSpeed > PARTICLE_SPEED_MAX) {
			particleSpeed = PARTICLE_SPEED_DEFAULT;
		}
		
		// The offset is added after the range check, so the returned speed is never below 1.
		particleSpeed += PARTICLE_SPEED_OFFSET;
		
		return particleSpeed;
	}
	
	public static int getParticleQuantity(Context context) {
		SharedPreferences sp 	 = context.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE); 
		int particleQuantity 	 = sp.getInt(context.getString(R.string.preference_particle_quantity), PARTICLE_QUANTITY_DEFAULT);

		if (particleQuantity < 0 || particleQuantity > PARTICLE_QUANTITY_MAX) {
			particleQuantity = PARTICLE_QUANTITY_DEFAULT;
		}
		
		// The offset is added after the range check, so the returned quantity is never below 1.
		particleQuantity += PARTICLE_QUANTITY_OFFSET;
		
		return particleQuantity;	
	}
}
