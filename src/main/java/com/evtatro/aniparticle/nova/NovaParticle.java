/*
 * Particle that, once its lifespan passes breakawayTime, runs a radius envelope: it grows linearly
 * from rInit to rHold over attack frames, holds rHold for hold frames, then shrinks toward rLast
 * over decay frames, after which it turns invisible. Before breakaway it is drawn at
 * radiusWhenStill; setEnvelope fixes the durations and radii, and draw recomputes and paints the
 * radius each frame.
 */
package com.evtatro.aniparticle.nova;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evtatro.aniparticle.engine.Particle;

public class NovaParticle extends Particle {
    public float radiusWhenStill = 1.5f;

    public float dotRadius = 1.0f;
	public float dotRadiusVariance = 0.0f;
    public float attack = 100 + (float)Math.random()*10;
    public float hold = 60 + (float)Math.random()*30;
    public float decay = 70 + (float)Math.random()*100;
	public float rInit = 0.0f, rHold = 1.5f, rLast = 0.5f;


	public float airResistanceFactor = 0.0f;

	public NovaParticle(float x0, float y0) {
		super(x0, y0);
	}

	@Override
	public void reset() {
		super.reset();

	}

	public void setEnvelope(float a, float h, float d
			, float av, float hv, float dv
			, float r0, float r1, float r2, float rv) {
		// Each duration is the base plus a uniform offset in [-variance, +variance); for example a
		// = 40 and av = 4 give an attack in [36, 44).
		attack = a + ((float)Math.random()*2.0f - 1.0f) * av;
		hold = h + ((float)Math.random()*2.0f - 1.0f) * hv;
		decay = d + ((float)Math.random()*2.0f - 1.0f) * dv;
		rInit = r0;
		rHold = r1;
		rLast = r2;

		dotRadiusVariance = rv;

		radius = rInit;
	}

    @Override
    public void draw(Canvas c, Paint paint) {
		if (lifespan < breakawayTime) {		// draw still stars
			radius = radiusWhenStill;
	        // ORing 0xff000000 forces full opacity whatever alpha bits color holds.
	        paint.setColor(color|0xff000000);
			c.drawCircle(pos.x, pos.y, radiusWhenStill*2.0f, paint);
		} else if ( lifespan < (breakawayTime
				+ attack + hold + decay)) {
			if (lifespan < breakawayTime + attack) {
				// Linear ramp: with rInit 0, rHold 0.8 and attack 40, a particle 20 frames past
				// breakaway gets 0.8/40*20 = 0.4.
				radius = (rHold - rInit)/attack*(lifespan-breakawayTime) + rInit;
			} else if ( lifespan < breakawayTime + attack + hold) {
				radius = rHold;
			}
			else if (lifespan < breakawayTime + attack + hold + decay) {
				radius = (rLast - rHold)/decay*(lifespan-breakawayTime-attack-hold) + rHold;
            }

			// Scales by a random factor in (1 - dotRadiusVariance, 1 + dotRadiusVariance]; with a
			// variance of 0 the radius is unchanged.
			radius = (1.0f + dotRadiusVariance*(1.0f - (float)Math.random()*2))*radius;
			paint.setColor(color|0xff000000);
            c.drawCircle(pos.x, pos.y, radius*2.0f, paint);
		} else {
			visible = false;
			radius = 0.0f;
		}


    }
}
