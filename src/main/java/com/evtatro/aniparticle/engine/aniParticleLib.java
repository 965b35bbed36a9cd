/*
 * Loads the native aniParticle library when the class is first used and declares its native entry
 * points; the wallpaper calls blur on the offscreen bitmap each frame.
 */
package com.evtatro.aniparticle.engine;

import android.graphics.Bitmap;

public class aniParticleLib {
	static {
		System.loadLibrary("aniParticle");
	}

	public static native void init( int width, int height );
	public static native void destroy();
	
	public static native void renderFrame( Bitmap bitmap, long elapsedTime, int frame, int[] sourceBuffer );
	public static native void blur( Bitmap bitmap );
	public static native void blurInt( int width, int height, int[] buffer);
	public static native void blurShort( int width, int height, short[] buffer);
}
