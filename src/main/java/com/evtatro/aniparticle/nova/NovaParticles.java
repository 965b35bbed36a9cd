/*
 * Runs a nova wallpaper effect: a fixed starfield drawn as background plus bursts of NovaParticles
 * emitted from the screen centre. The constructor scatters the stars, and drawBackground paints
 * them shifted by the wallpaper offset. update spawns a batch every mAddParticleWaitFrame frames
 * and can pull particles toward a touch. It then hands off to updateParticles, which moves, draws
 * and counts every particle on the stage list.
 */
package com.evtatro.aniparticle.nova;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.evtatro.aniparticle.engine.Particle;
import com.evtatro.aniparticle.engine.Particles;
import com.evtatro.aniparticle.engine.WallpaperSettings;

public class NovaParticles extends Particles {

	public int mnStar = 100;
	public Particle[] mStar;
	
	public PointF wind = new PointF(0.0f, 0.0f);

	public PointF defaultInitialVelocity = new PointF(0.0f, 0.0f);
	public float initialVelocityVarianceX = 0.0f, initialVelocityVarianceY = 0.0f;
	public float initialVelocityVariancePercent = 0.0f;
	public int defaultDropColor = 0xFFFFFF;
	public float defaultDropAlpha = 1.0f;

	public float gravity = 0.0f;
	
	public float touchGravity = 5.0f;

	public float minGray = 0.0f, maxGray = 1.0f;

    public float randomAccel = 0.0f;

	// Initialize with paints and canvas and width and height of the screen
	public NovaParticles(Canvas canvas, Paint p, float w, float h) {
		super(canvas, p, w, h);
		// stars
		mStar = new Particle[mnStar];
		// Star x lies in [0, 2 * displayWidth) and y in [0, displayHeight); radius is in [0.5,
		// 1.5).
		for (int i = 0; i < mnStar; i++) {
			mStar[i] = new Particle(displayWidth * 2f
					* (float) Math.random(), displayHeight
					* (float) Math.random());
			mStar[i].radius = 0.5f + (float) Math.random() * 1.0f;
		}
	}
	
	@Override
	public void drawBackground(Canvas canvas) {
		Paint paint = mPaint;
		// An mOffsetX of 0.5 leaves the stars in place; 0 shifts them left by half a display width
		// and 1 shifts them right by half.
		float offset = (mOffsetX - 0.5f) * displayWidth;

		// star color
		for (Particle s : mStar) {
			// Alpha is drawn again at random in [55, 254] on every call, so the stars twinkle from
			// frame to frame.
			int alpha = (int)(55 + Math.random()*200);
			paint.setColor(alpha<<24|s.color);
			canvas.drawCircle(s.pos.x + offset, s.pos.y, s.radius, paint);
		}
		
	}

	public NovaParticle addParticle(float x, float y, float vx, float vy,
			int color) {
        // Callers pass coordinates relative to the screen centre, so (0, 0) places the particle in
        // the middle of the display.
        float _x = x+displayWidth/2.0f;
        float _y = y+displayHeight/2.0f;
		// A recycled particle is cast to NovaParticle, so the recycle bin must hold only
		// NovaParticles; when it yields null a new one is built.
		NovaParticle p = (NovaParticle) fetchParticleFromRecycleBin();
		if (p != null) {
			p.resetPosition(_x, _y);
			p.reset();
		} else {
			p = new NovaParticle(_x, _y);
		}

        p.color = color;
        addToStageList(p);

        p.vel.x = vx;
        p.vel.y = vy;
        p.alpha = defaultDropAlpha;

		p.lifespan = 0;
		p.visible = true;
		p.draw(mCanvas, mPaint);	// immediately draw the particle
		
		return p;
	}

	@Override
	public int update(long time) {

        if ( WallpaperSettings.mbChangeParticleColor)
            mPhaseColor.update(time);
        else
            mPhaseColor.setBaseColor(WallpaperSettings.mParticleBaseColor);

        mFrame++;
        if ( mFrame>= mAddParticleWaitFrame) {
            mFrame=0;
            NovaParticle p;
            for ( int i = 0; i< WallpaperSettings.mParticleQuantity; i++) {
                int color = mPhaseColor.getRandomColor();

                // theta and phi pick a random direction on a sphere, and vx, vy are its projection
                // onto the screen, so planar speed runs from 0 up to a, where a lies in [0.4, 0.8)
                // times the speed setting.
                float theta=(float)Math.random()*(float)Math.PI*2;
                float phi = (float)Math.random()*(float)Math.PI;
                float a = 0.4f + 0.4f*(float) Math.random();
                a*=WallpaperSettings.mParticleSpeed;
                float vx = (float)Math.sin(phi) * (float)Math.cos(theta);
                float vy = (float)Math.sin(phi) * (float)Math.sin(theta);
                p = addParticle(0.0f, 0.0f, a*vx, a*vy, color);
                p.airResistanceFactor = WallpaperSettings.mbParticleResistance?0.005f:0.0f;
                p.alpha = defaultDropAlpha;

				// Envelope: attack 40±4, hold 200±10 and decay 40±10 frames; the radius starts and
				// ends at 0 and peaks at a random value in [0.4, 1.2).
				p.setEnvelope(40 , 200, 40
						, 4, 10, 10
						, 0, 0.4f+0.8f*(float)Math.random() , 0, 0);

				p.draw(mCanvas, mPaint);
            }

			if ( mbTouched && WallpaperSettings.mbInteraction) {
				for ( p = (NovaParticle) onStageList.first;
					  p != null; p = (NovaParticle) p.next ) {
					// The squared distance is floored at 20000 (about 141 px) to keep the pull
					// bounded near the touch; a particle 200 px right of it gets accel.x =
					// -5*200/40000 = -0.025.
					float d2 = Math.max(20000.0f, (p.pos.x-mTouchX)*(p.pos.x-mTouchX)
							+ (p.pos.y - mTouchY)*(p.pos.y - mTouchY));
					p.accel.x = -touchGravity * (p.pos.x - mTouchX)/d2;
					p.accel.y = -touchGravity * (p.pos.y - mTouchY)/d2;
				}
				// The touch is consumed here, so the pull is set once and only reapplied by a
				// later touch that lands on a spawn frame.
				mbTouched = false;
			}
        }

        // return particle num
		return updateParticles();
	}

	@Override
	public void setOffset(float offset) {
		super.setOffset(offset);
	}

	public int updateParticles() {
		NovaParticle p;
		NovaParticle nextp;
		p = (NovaParticle) onStageList.first;
		int nParticleOnStage = 0;

		while (p != null) {
			// next is read before the particle can be recycled, so the walk continues even if
			// recycling relinks p.
			nextp = (NovaParticle) p.next;

			p.lifespan++;

			// integratePos
			p.lastPos.x = p.pos.x;
			p.lastPos.y = p.pos.y;

			// Air resistance removes airResistanceFactor of the velocity each frame (0.5% when
			// enabled), gravity adds on y only, and randomAccel adds uniform jitter in
			// (-randomAccel, randomAccel].
			p.vel.y += gravity - p.airResistanceFactor * p.vel.y + randomAccel * (2*Math.random()-1);
			p.vel.x += -p.airResistanceFactor*p.vel.x + randomAccel * (2*Math.random()-1);
			p.vel.x += p.accel.x;
			p.vel.y += p.accel.y;
			// Wind shifts position directly instead of adding to velocity, so it does not
			// accumulate over frames.
			p.pos.x += p.vel.x + wind.x;
			p.pos.y += p.vel.y + wind.y;


			// recycle if a particle is out of screen;
			if (!recycleParticleOutOfStage(p)) {
				// Drawn and counted only when the recycle check returned false.
				p.draw(mCanvas, mPaint);
				nParticleOnStage++;
			}

			p = nextp;
		}

		return nParticleOnStage;
	}
}
