/*
 * Checks that the info activity shows its manual text and closes on Done, and that the trial
 * deadline kept in system settings is written once and expires once it is reached.
 */
package com.evtatro.aniparticle.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.evtatro.aniparticle.nova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AniParticleTest {

	@Test
	public void infoScreenShowsTheManualAndDoneClosesIt() {
		aniParticle info = Robolectric.setupActivity(aniParticle.class);

		TextView manual = (TextView) info.findViewById(R.id.info_manual);
		assertEquals(info.getString(R.string.info_manual), manual.getText().toString());

		info.findViewById(R.id.info_done).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void trialDeadlineIsSetOnceAndExpiresWhenReached() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With no deadline stored yet, the app does not count as expired.
		assertFalse(aniParticle.isExpired(context));

		long before = System.currentTimeMillis();
		aniParticle.setExpiredTime(context);
		long deadline = Settings.System.getLong(context.getContentResolver(), "NovaTialExpiredTime");
		// The deadline lands at least two days, 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, after
		// the call.
		assertTrue(deadline >= before + 2 * 24 * 60 * 60 * 1000L);
		assertFalse(aniParticle.isExpired(context));

		// The stored deadline is moved into the past and setExpiredTime is called again; reading
		// as expired shows that the second call keeps the existing deadline.
		Settings.System.putLong(context.getContentResolver(), "NovaTialExpiredTime", before - 1);
		aniParticle.setExpiredTime(context);
		assertTrue(aniParticle.isExpired(context));
	}
}
