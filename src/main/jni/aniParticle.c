/*
 * Native part of com.evtatro.aniparticle.engine.aniParticleLib. Only blur(Bitmap) is called,
 * so only blur is written. The Bitmap's pixels are reached through its own getPixels and
 * setPixels.
 */
#include <jni.h>
#include <stdlib.h>

/*
 * Spreads each pixel over its four neighbours: the pixel keeps four eighths of itself and takes
 * an eighth of each neighbour (pixels past the edge count as transparent black). The sum is then
 * scaled by 15/16, so a lone dot grows dimmer and wider with each call and black stays black.
 * Alpha fades the same way but not below 0x80, the half-transparent black that the engine fills
 * a new bitmap with: drawn over the screen each frame, that keeps darkening what lies below, so
 * old frames fade out under the star field.
 */
JNIEXPORT void JNICALL Java_com_evtatro_aniparticle_engine_aniParticleLib_blur(JNIEnv *env,
		jclass clazz, jobject bitmap)
{
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
	jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
	jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");

	int width = (*env)->CallIntMethod(env, bitmap, getWidth);
	int height = (*env)->CallIntMethod(env, bitmap, getHeight);
	int n = width * height;

	jintArray array = (*env)->NewIntArray(env, n);
	(*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, width, 0, 0, width, height);
	if ((*env)->ExceptionCheck(env)) {
		return;
	}

	unsigned int *src = malloc(sizeof(unsigned int) * n);
	(*env)->GetIntArrayRegion(env, array, 0, n, (jint *) src);
	jint *dst = (*env)->GetIntArrayElements(env, array, NULL);

	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			int i = y * width + x;
			unsigned int left = x > 0 ? src[i - 1] : 0;
			unsigned int right = x < width - 1 ? src[i + 1] : 0;
			unsigned int up = y > 0 ? src[i - width] : 0;
			unsigned int down = y < height - 1 ? src[i + width] : 0;
			unsigned int out = 0;

			for (int shift = 0; shift < 32; shift += 8) {
				unsigned int sum = ((src[i] >> shift) & 0xFF) * 4 + ((left >> shift) & 0xFF)
						+ ((right >> shift) & 0xFF) + ((up >> shift) & 0xFF)
						+ ((down >> shift) & 0xFF);
				sum = (sum * 15) >> 7;
				if (shift == 24 && sum < 0x80) {
					sum = 0x80;
				}
				out |= sum << shift;
			}
			dst[i] = (jint) out;
		}
	}

	(*env)->ReleaseIntArrayElements(env, array, dst, 0);
	free(src);
	(*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, width, 0, 0, width, height);
	(*env)->DeleteLocalRef(env, array);
}
