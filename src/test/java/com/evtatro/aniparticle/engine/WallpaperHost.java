/*
 * Hosts an engine without a window manager. attach sets the framework engine's private drawing
 * flag, swaps a bitmap-backed Screen into the engine's surface holder, then makes the lifecycle
 * calls in a device's order. frames drains posted tasks one at a time, and save writes either that
 * bitmap or an activity's decor view as a PNG. WallpaperTest reuses attach and frames with its own
 * screen size.
 */
package com.evtatro.aniparticle.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the wallpaper as a user sees it, with Robolectric in the device's place
 * (mvn -q test -Dtest=WallpaperHost). It does what the device and its wallpaper picker do: starts
 * the service named by the wallpaper intent, attaches an engine to a phone-sized screen, makes it
 * visible and lets its frames run, then opens the info screen and the settings activity named in
 * res/xml/wallpaper.xml. Each screen is saved as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallpaperHost {
	/**
	 * Each runOneTask call runs one queued task, so at most this many frames run before the
	 * capture.
	 */
	static final int FRAMES = 150;

	/** The device's screen: a surface whose canvas draws into a bitmap that keeps its pixels. */
	static class Screen extends Surface {
		final Bitmap bitmap;

		Screen(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLACK);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Each lock wraps the same bitmap in a new Canvas, so every frame draws over the
			// previous frame's pixels rather than into a fresh buffer.
			return new Canvas(bitmap);
		}

		/**
		 * Nothing to post: the canvas already drew straight into the bitmap.
		 */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public boolean isValid() {
			// Always true, so any caller that checks validity before locking always goes on to
			// draw.
			return true;
		}
	}

	/** The host's part of attaching an engine: a screen of the given size, then the engine's calls. */
	static Bitmap attach(WallpaperService.Engine engine, int width, int height) throws Exception {
		// The field is private to the framework's Engine, so it is reached by reflection.
		// getDeclaredField throws NoSuchFieldException if the platform lacks the field.
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);

		Screen screen = new Screen(width, height);
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		// The surface is replaced before any callback, so the engine's first lockCanvas already
		// returns the Screen's canvas.
		holder.mSurface = screen;
		holder.setSurfaceFrameSize(width, height);

		// The calls come in a device's order: create, surface created, surface sized, then
		// visible. Visibility comes last, so drawing starts on a surface that already has its
		// size.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		return screen.bitmap;
	}

	/** Runs the frames that the engine posts to the main looper. */
	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			// One task per iteration, so count bounds how many posted frames run.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		// The path is relative to the working directory. If target/ does not exist,
		// FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out: a width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		save(bitmap, name);
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Takes the first service that answers the wallpaper interface, with its meta-data, which
		// gives both the service class and the settings activity's name.
		WallpaperInfo info = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));

		// Setting the service up through Robolectric runs its onCreate before onCreateEngine is
		// called.
		Service service = Robolectric.setupService(Class.forName(info.getServiceName()).asSubclass(Service.class));
		WallpaperService.Engine engine = ((WallpaperService) service).onCreateEngine();
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		// The size follows the @Config qualifiers: 360x640 dp at xhdpi, twice the baseline
		// density, is 720x1280 pixels.
		Bitmap screen = attach(engine, display.widthPixels, display.heightPixels);
		frames(FRAMES);
		save(screen, "wallpaper.png");
		// Covered by the screens below, as the picker's Settings button covers it.
		engine.onVisibilityChanged(false);

		// setupActivity drives the activity to resumed and visible, so save can size its bitmap
		// from the decor view.
		save(Robolectric.setupActivity(aniParticle.class), "info.png");
		save(Robolectric.setupActivity(Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)),
				"settings.png");
		System.out.println("Wrote target/wallpaper.png, target/info.png and target/settings.png");
	}
}
