/*
 * Holds one particle's position, previous position, velocity, acceleration, color, alpha and
 * radius, plus prev/next links that let a container chain particles into lists. reset clears only
 * the acceleration, and draw paints a filled circle at pos.
 */
package com.evtatro.aniparticle.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Particle {
	public PointF pos;
	public PointF lastPos;
	public PointF vel;
	public PointF accel;
	public float alpha;
	public int color;
	public float radius;
	public int lifespan;
	public float breakawayTime;
	public Boolean visible;
	
	public Particle prev;
	public Particle next;

	public Particle(float x, float y) {
		pos = new PointF(x, y);
		lastPos = new PointF(x, y);
		vel = new PointF();
		accel = new PointF();
		color = 0xFFFFFF;
		alpha = 1.0f;
		radius = 1.0f;
		lifespan = 0;
		breakawayTime = 0;
		visible = true;
	}

	public void resetPosition(float x, float y) {
		pos.set(x, y);
		lastPos.set(x, y);
	}

	public void reset() {
		accel.set(0.0f, 0.0f);
	}

	public void draw(Canvas canvas, Paint paint) {
		// Alpha is scaled into the top byte, so alpha 1.0 gives 0xFF << 24 and the default
		// 0xFFFFFF becomes opaque 0xFFFFFFFF.
		paint.setColor(color | ((int) (alpha * 0xFF) << 24));
		canvas.drawCircle(pos.x, pos.y, radius, paint);
	}
}
