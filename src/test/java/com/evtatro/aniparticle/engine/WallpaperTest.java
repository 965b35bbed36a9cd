/*
 * Runs the wallpaper engine on a 200x300 bitmap screen from WallpaperHost. It checks what the
 * engine draws and how it responds to settings, touches, home screen offsets, visibility and size
 * changes. start builds a fresh service and engine for each test. The save helpers write straight
 * into the preferences file the engine listens on, so the next frame sees the change. The last
 * tests drive NovaParticles, NovaParticle and aniParticleLib.blur directly, without the engine.
 */
package com.evtatro.aniparticle.engine;

import static com.evtatro.aniparticle.engine.WallpaperHost.attach;
import static com.evtatro.aniparticle.engine.WallpaperHost.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;
import com.evtatro.aniparticle.nova.NovaParticle;
import com.evtatro.aniparticle.nova.NovaParticles;
import com.evtatro.aniparticle.nova.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	static final int WIDTH = 200, HEIGHT = 300;

	private Wallpaper service;
	private Wallpaper.WallpaperEngine engine;
	private Bitmap screen;

	@Before
	public void start() throws Exception {
		service = Robolectric.setupService(Wallpaper.class);
		engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		screen = attach(engine, WIDTH, HEIGHT);
	}

	private void save(int key, int value) {
		service.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(service.getString(key), value).commit();
	}

	private void save(int key, boolean value) {
		service.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(service.getString(key), value).commit();
	}

	private NovaParticles particles() {
		return (NovaParticles) engine.mParticles;
	}

	private static boolean lit(int pixel) {
		// Ignores alpha, so opaque black counts as unlit.
		return (pixel & 0xFFFFFF) != 0;
	}

	private static boolean coloured(int pixel) {
		// True when any two channels differ; greys, including black and white, are not coloured.
		return Color.red(pixel) != Color.green(pixel) || Color.green(pixel) != Color.blue(pixel);
	}

	/** Lit pixels more than the given distance from the centre of the screen. */
	private int litBeyond(int distance) {
		int count = 0;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// Distance is measured from (100, 150); the corner (0, 0), for example, is about
				// 180 away.
				if (Math.hypot(x - WIDTH / 2, y - HEIGHT / 2) > distance && lit(screen.getPixel(x, y))) {
					count++;
				}
			}
		}
		return count;
	}

	private void tap(float x0, float y0, float x1, float y1) {
		// Both events carry time 0, so only the positions tell a tap from a drag.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void framesDrawTheStarFieldAndAColouredBurstFromTheCentre() {
		frames(40);

		assertTrue(particles().numOnStage >= 40);
		int burst = 0;
		// Scans the 140x140 square around the centre, 19,600 pixels, of which more than 100 must
		// be coloured.
		for (int y = HEIGHT / 2 - 70; y < HEIGHT / 2 + 70; y++) {
			for (int x = WIDTH / 2 - 70; x < WIDTH / 2 + 70; x++) {
				burst += coloured(screen.getPixel(x, y)) ? 1 : 0;
			}
		}
		assertTrue(burst > 100);
		// Beyond the burst only the stars light the screen.
		assertTrue(litBeyond(100) > 0);
		// A pending task means the engine has posted its next frame.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void backgroundTurnedOffInTheSettingsScreenLeavesTheNextFramesWithoutStars() {
		// The engine is hidden while the settings screen covers it, then shown again at the end.
		engine.onVisibilityChanged(false);
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		((CheckBoxPreference) settings.findPreference(settings.getString(R.string.preference_show_background)))
				.performClick(settings.getPreferenceScreen());
		assertFalse(WallpaperSettings.mbShowBackground);

		engine.onVisibilityChanged(true);
		frames(10);
		// No lit pixel beyond 100 from the centre means no star is drawn in these frames.
		assertEquals(0, litBeyond(100));
	}

	@Test
	public void quantityAndSpeedSetHowManyParticlesSpawnAFrameAndHowFast() {
		// Both maxima read as 5, so each frame adds 5 particles and speeds are capped at 0.8 × 5 =
		// 4.
		save(R.string.preference_particle_quantity, WallpaperSettings.PARTICLE_QUANTITY_MAX);
		save(R.string.preference_particle_speed, WallpaperSettings.PARTICLE_SPEED_MAX);

		float fastest = 0;
		for (int i = 0; i < 10; i++) {
			float before = particles().numOnStage;
			frames(1);
			assertEquals(before + 5, particles().numOnStage, 0);
			// The new particles are at the head of onStageList, so the first five are this
			// frame's.
			NovaParticle p = (NovaParticle) particles().onStageList.first;
			for (int j = 0; j < 5; j++, p = (NovaParticle) p.next) {
				float speed = (float) Math.hypot(p.vel.x, p.vel.y);
				// The 1e-4 allows for float rounding at the cap.
				assertTrue(speed <= 0.8f * 5 + 1e-4f);
				fastest = Math.max(fastest, speed);
			}
		}
		// At the default speed, 2, no particle goes faster than 1.6.
		assertTrue(fastest > 1.6f);
	}

	@Test
	public void resistanceSlowsTheParticlesDown() {
		save(R.string.preference_particle_resistance, true);
		frames(1);

		NovaParticle p = (NovaParticle) particles().onStageList.first;
		// A factor of 0.005 makes one frame scale the speed by 1 - 0.005 = 0.995.
		assertEquals(0.005f, p.airResistanceFactor, 0);
		float speed = (float) Math.hypot(p.vel.x, p.vel.y);
		frames(1);
		assertEquals(speed * 0.995f, (float) Math.hypot(p.vel.x, p.vel.y), 1e-5f);
	}

	@Test
	public void withCyclingOffParticlesTakeTheBaseColourAndWithItOnThePhaseColours() {
		save(R.string.preference_change_particle_color, false);
		save(R.string.preference_particle_base_color, 0xffffffff);
		frames(1);
		// Colours are compared as RGB without alpha, so white is 0xFFFFFF.
		assertEquals(0xFFFFFF, particles().onStageList.first.color);

		save(R.string.preference_change_particle_color, true);
		frames(1);
		Particles.PhaseColor phase = particles().mPhaseColor;
		// With cycling on, each phase channel is at least 32, and the newest particle no longer
		// takes the white base colour.
		assertTrue(phase.baseColorR >= 32 && phase.baseColorG >= 32 && phase.baseColorB >= 32);
		assertNotEquals(0xFFFFFF, particles().onStageList.first.color);
	}

	@Test
	public void aTapPullsTheParticlesTowardItButADragOrATapWithInteractionOffDoesNot() {
		frames(5);
		// A 20 px move between down and up counts as a drag and sets no touch; the 4x2 px move
		// below still counts as a tap.
		tap(50, 50, 70, 50);
		assertFalse(particles().mbTouched);

		tap(50, 50, 54, 52);
		frames(1);
		for (Particle p = particles().onStageList.first; p != null; p = p.next) {
			// Every particle accelerates up and left, toward the tap at (50, 50), which lies up
			// and left of the central burst.
			assertTrue(p.accel.x < 0 && p.accel.y < 0);
		}

		save(R.string.preference_interaction, false);
		tap(50, 50, 50, 50);
		frames(1);
		// Only the particle spawned after this tap is checked: with interaction off it gets no
		// pull.
		Particle spawned = particles().onStageList.first;
		assertEquals(0, spawned.accel.x, 0);
		assertEquals(0, spawned.accel.y, 0);
	}

	@Test
	public void homeScreenOffsetPansTheStarField() {
		NovaParticles particles = particles();
		for (Particle star : particles.mStar) {
			// Every star is parked off screen, so only mStar[0] can light (150, 20).
			star.pos.set(-100, -100);
		}
		particles.mStar[0].pos.set(150, 20);
		particles.mStar[0].radius = 2;

		// The offset change draws at once, without running a frame.
		engine.onOffsetsChanged(1.0f, 0, 0, 0, 0, 0);
		assertTrue(lit(screen.getPixel(150, 20)));

		// The first page shows the star field a display width further right.
		engine.onOffsetsChanged(0.0f, 0, 0, 0, 0, 0);
		frames(10);
		assertFalse(lit(screen.getPixel(150, 20)));
		// Moving the star one display width right, to 200 + 150 = 350, brings it back to x 150 on
		// the first page.
		particles.mStar[0].pos.set(WIDTH + 150, 20);
		frames(1);
		assertTrue(lit(screen.getPixel(150, 20)));
	}

	@Test
	public void hiddenStopsTheFramesAndDropsATapShownResumesANewSizeRebuilds() {
		tap(50, 50, 50, 50);
		engine.onVisibilityChanged(false);
		// Hiding drops the pending tap and leaves no frame queued.
		assertFalse(particles().mbTouched);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		engine.onVisibilityChanged(true);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

		Particles before = engine.mParticles;
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		// Passing the same size keeps the particle system.
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
		assertSame(before, engine.mParticles);
		// The frame size is set first so that it matches the swapped 300x200 size. That size
		// builds a new particle system and a render bitmap 300 wide.
		holder.setSurfaceFrameSize(HEIGHT, WIDTH);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, HEIGHT, WIDTH);
		assertNotSame(before, engine.mParticles);
		assertEquals(HEIGHT, engine.mRenderBitmap.getWidth());
		assertEquals(HEIGHT, engine.mParticles.displayWidth, 0);
	}

	@Test
	public void particlesThatLeaveTheStageOrDieAreRecycledAndReused() {
		NovaParticles particles = new NovaParticles(new Canvas(), new Paint(), WIDTH, HEIGHT);
		// Positions are offsets from the centre: x -200 lands at 100 - 200 = -100, off the stage,
		// as the reuse at x 10 landing at 110 shows.
		NovaParticle out = particles.addParticle(0, 0, -WIDTH, 0, 0);
		NovaParticle dead = particles.addParticle(0, 0, 0, 0, 0);
		dead.visible = false;

		// Here both particles leave the stage, one by position and one by being invisible, and
		// both go to the recycle bin.
		assertEquals(0, particles.updateParticles());
		assertEquals(0, particles.numOnStage, 0);
		assertEquals(2, particles.numInRecycleBin, 0);

		NovaParticle reused = particles.addParticle(10, 0, 0, 0, 0);
		// Reuse takes either particle back from the bin and resets its position and visibility.
		assertTrue(reused == out || reused == dead);
		assertEquals(WIDTH / 2 + 10, reused.pos.x, 0);
		assertTrue(reused.visible);
		assertEquals(1, particles.numInRecycleBin, 0);
	}

	@Test
	public void particleGrowsHoldsShrinksAndThenDies() {
		NovaParticle p = new NovaParticle(0, 0);
		// The checks match a 40-step growth to radius 1, a hold to 240 and a 40-step shrink to
		// 280. So 20 and 260 give half the radius, and 280 hides the particle.
		p.setEnvelope(40, 200, 40, 0, 0, 0, 0, 1.0f, 0, 0);
		Canvas canvas = new Canvas();
		Paint paint = new Paint();

		int[] lifespans = { 20, 100, 260 };
		float[] radii = { 0.5f, 1.0f, 0.5f };
		for (int i = 0; i < lifespans.length; i++) {
			p.lifespan = lifespans[i];
			p.draw(canvas, paint);
			assertEquals(radii[i], p.radius, 1e-5f);
			assertTrue(p.visible);
		}
		p.lifespan = 280;
		p.draw(canvas, paint);
		assertFalse(p.visible);
	}

	@Test
	public void blurSpreadsADotDimmerAndWiderAndKeepsBlackBlack() {
		Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		bitmap.setPixel(4, 4, Color.WHITE);

		// One pass spreads the white dot, dimmed, to adjacent pixels but not to (4, 6). A second
		// pass reaches (4, 6) and dims the centre further, while the corner (0, 0) stays black.
		aniParticleLib.blur(bitmap);
		int centre = Color.red(bitmap.getPixel(4, 4));
		assertTrue(centre > 0 && centre < 255);
		assertTrue(lit(bitmap.getPixel(3, 4)) && lit(bitmap.getPixel(4, 5)));
		assertFalse(lit(bitmap.getPixel(4, 6)));

		aniParticleLib.blur(bitmap);
		assertTrue(Color.red(bitmap.getPixel(4, 4)) < centre);
		assertTrue(lit(bitmap.getPixel(4, 6)));
		assertFalse(lit(bitmap.getPixel(0, 0)));
	}

	@Test
	public void manyFramesAtTheHighestQuantityAndSpeedDoNotWashTheScreenOut() {
		save(R.string.preference_particle_quantity, WallpaperSettings.PARTICLE_QUANTITY_MAX);
		save(R.string.preference_particle_speed, WallpaperSettings.PARTICLE_SPEED_MAX);
		frames(300);

		long brightness = 0;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int pixel = screen.getPixel(x, y);
				brightness += Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
			}
		}
		// Without the fade the mean climbs past 110 of 255; with it, it stays near 45.
		assertTrue(brightness / (3.0 * WIDTH * HEIGHT) < 64);
	}
}
