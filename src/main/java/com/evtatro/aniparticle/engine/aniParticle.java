/*
 * Shows the info screen, whose done button finishes the activity. It also offers static helpers
 * that store an expiry timestamp in system settings the first time they are called and later
 * compare the current time with it.
 */
package com.evtatro.aniparticle.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.evtatro.aniparticle.nova.R;

public class aniParticle extends Activity implements View.OnClickListener {
	public static final boolean IS_TRIAL_VERSION = false;
	private static final String TRIAL_EXPIRED_TIME_KEY = "NovaTialExpiredTime";
	public static final String FULL_VERSION_ADDRESS = "market://search?q=evtatro";

	// two days in milliseconds
	private static final long TRIAL_PERIOD = 24l * 2 * 60 * 60 * 1000;

	public static final boolean LOGD = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		TextView tv = findViewById(R.id.info_manual);
		// Reads the default text color and sets it as one fixed color for every state of the view.
		int color = tv.getTextColors().getDefaultColor();
		tv.setTextColor(color);

		findViewById(R.id.info_done).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_buy:
			// go to market

			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse(FULL_VERSION_ADDRESS));
			startActivity(marketLaunch);
			finish();

			break;
		case R.id.info_done:
			// dismiss
			finish();
			break;
		}
	}

	private static long getExpiredTime(Context context) {
		long expiredTime = 0;

		// A failed read is treated as 0, the same as no timestamp stored yet.
		try {
			expiredTime = Settings.System.getLong(context.getContentResolver(),
					TRIAL_EXPIRED_TIME_KEY, 0);
		} catch (Exception e) {
			expiredTime = 0;
		}

		return expiredTime;
	}

	public static void setExpiredTime(Context context) {
		long expiredTime = getExpiredTime(context);

		// A timestamp is written only when none is stored, so repeated calls keep the first
		// deadline, set two days ahead.
		if (expiredTime == 0) {
			expiredTime = System.currentTimeMillis() + TRIAL_PERIOD;

			Settings.System.putLong(context.getContentResolver(),
					TRIAL_EXPIRED_TIME_KEY, expiredTime);
		}
	}

	public static boolean isExpired(Context context) {
		boolean bExpired = false;
		long expiredTime = getExpiredTime(context);
		long systemTime = System.currentTimeMillis();

		// A stored 0 means no timestamp was ever set, so this reports not expired.
		if (expiredTime > 0 && systemTime >= expiredTime) {
			bExpired = true;
		}

		return bExpired;
	}
}
