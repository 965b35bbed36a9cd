/*
 * Runs a live wallpaper whose engine renders into an offscreen ARGB bitmap and copies it to the
 * surface every frame. The engine loads every setting into WallpaperSettings' static fields when
 * it is built and again on each preference change. onSurfaceChanged rebuilds the bitmap, canvas,
 * paint and particle system when the size changes. drawFrame locks the surface, draws, and
 * re-posts itself with zero delay while visible, which keeps a continuous loop on the handler's
 * thread. Taps and home-screen offsets are forwarded to the particle system.
 */
package com.evtatro.aniparticle.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.evtatro.aniparticle.nova.NovaParticles;

public class Wallpaper extends WallpaperService {
	private final static String TAG = "Wallpaper";
	public static final String SHARED_PREFS_NAME = "WallpaperSettings";

	public Context mContext;

	// wallpaper service life cycle management
	public void onCreate() {
		super.onCreate();

		mContext = this;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	// constants

	public static final boolean USE_32BIT = true;

	// wallpaper engine

	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		private SharedPreferences mPrefs;

		WallpaperEngine() {
			// Load the shared prefs and get ready to respond to changes.
			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener once by hand fills the static settings before the first frame
			// is drawn.
			onSharedPreferenceChanged(mPrefs, null);
		}

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// The key is ignored and every setting is reread, so any single change refreshes them
			// all.
			WallpaperSettings.onSharedPreferenceChanged(mContext, mPrefs, null);
		}

		private final Handler mHandler = new Handler();

		private final Runnable mDrawFrameRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		private boolean mVisible;

		public int mRenderWidth = 0;
		public int mRenderHeight = 0;
		public Bitmap mRenderBitmap = null;
		public Canvas mRenderCanvas = null;
		public Paint mRenderPaint = null;

		private long mStartTime;

		public Particles mParticles;
		public int mParticleType = 0;

		private float mTouchX = -1;
		private float mTouchY = -1;

		public void createParticles() {

			// Both branches build NovaParticles, so every mParticleType value gives the same
			// system.
			switch (mParticleType) {
			case 0:
				mParticles = new NovaParticles(mRenderCanvas, mRenderPaint, mRenderWidth,
						mRenderHeight);
				break;
				
			default:
				mParticles = new NovaParticles(mRenderCanvas, mRenderPaint, mRenderWidth,
						mRenderHeight);
				break;
			}

			// Resetting the start time makes update receive milliseconds since this particle
			// system was created.
			mStartTime = SystemClock.elapsedRealtime();
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		public void onDestroy() {
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			// Removing the pending callback ends the self-reposting draw loop.
			mHandler.removeCallbacks(mDrawFrameRunnable);
		}

		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// Rebuilding is needed on a resize because the particle system holds the old canvas
			// and dimensions; it also runs on the first call, while the bitmap is still null.
			if (mRenderWidth != width || mRenderHeight != height || mRenderBitmap == null) {
				mRenderWidth = width;
				mRenderHeight = height;

				// create bitmap for offscreen rendering
				if (mRenderBitmap != null) {
					// Frees the old bitmap's pixels before the reference is replaced.
					mRenderBitmap.recycle();
				}

				mRenderBitmap = Bitmap.createBitmap(mRenderWidth, mRenderHeight,
						Bitmap.Config.ARGB_8888);

				mRenderCanvas = new Canvas(mRenderBitmap);
				mRenderPaint = new Paint();

				// Starts the new bitmap as black at alpha 0x80 rather than fully transparent.
				mRenderCanvas.drawColor(0x80000000);

				createParticles();
			}

			// Draws even when nothing was rebuilt, so the new surface shows a frame and the loop
			// restarts if visible.
			drawFrame();
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// With mVisible false, drawFrame stops re-posting itself.
			mVisible = false;

			mHandler.removeCallbacks(mDrawFrameRunnable);
		}

		public void onVisibilityChanged(boolean visible) {

			mVisible = visible;

			if (visible) {
				setTouchEventsEnabled(true);
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawFrameRunnable);
				setTouchEventsEnabled(false);

				if (mParticles != null) {
					// Clears any tap that is still pending so it does not act once the wallpaper
					// is shown again.
					mParticles.discardTouch();
				}
			}
		}

		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			if (mParticles != null) {
				// xOffset runs 0 to 1 across home screens; subtracting 0.5 centers it, so the
				// middle screen gives 0 and the leftmost gives -0.5.
				mParticles.setOffset(xOffset - 0.5f);
			}

			drawFrame();
		}

		public void onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The press point is kept so ACTION_UP can measure how far the finger moved.
				mTouchX = event.getX();
				mTouchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (mParticles != null) {
					float x = event.getX();
					float y = event.getY();

					// only a tap, not a drag, counts as a touch
					if (Math.abs(mTouchX - x) < 10 && Math.abs(mTouchY - y) < 10) {
						mParticles.onTouch(x, y, true);
					}
				}
				break;
			}

			super.onTouchEvent(event);
		}

		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			try {
				// lockCanvas can return null when the surface is not ready; that frame is skipped
				// but the loop continues.
				c = holder.lockCanvas();
				if (c != null) {
					drawParticles(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Removing before posting keeps at most one frame queued, even though drawFrame is
			// called from several callbacks.
			mHandler.removeCallbacks(mDrawFrameRunnable);
			if (mVisible) {
				// A zero delay runs the next frame as soon as the queue allows, so the frame rate
				// depends on drawing cost.
				mHandler.postDelayed(mDrawFrameRunnable, 0);
			}
		}

		void drawParticles(Canvas canvas) {

			// The bitmap stays null until the first onSurfaceChanged, so nothing is drawn before
			// that.
			if (mRenderBitmap != null) {

				// overlay particle background
				if (mParticles != null && WallpaperSettings.mbShowBackground == true) {
					// The background goes directly onto the surface canvas, beneath the bitmap
					// drawn at the end.
					mParticles.drawBackground(canvas);
				}
				
				// The native blur is applied to the previous frame's bitmap before update draws
				// into it through the mRenderCanvas the particle system was given.
				aniParticleLib.blur( mRenderBitmap );
				

				if (mParticles != null) {
					mParticles.update(SystemClock.elapsedRealtime() - mStartTime);
				}
				
				// The bitmap is copied unscaled at the origin; pixels that are not fully opaque
				// let the background show through.
				canvas.drawBitmap (mRenderBitmap, 0, 0, null);
				
			}
		}
	}
}
