package com.evtatro.aniparticle.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Particles {
	public class LinkedList {
		public Particle first;
	}

	public class PhaseColor {
		public float baseColorR;
		public float baseColorG;
		public float baseColorB;
		public float targetPhaseR;
		public float targetPhaseG;
		public float targetPhaseB;

		public float lastTargetPhaseR;
		public float lastTargetPhaseG;
		public float lastTargetPhaseB;

		public float phaseShiftDuration;
		public float phaseShiftCount;

		public PhaseColor() {
			baseColorR = 255.0f;
			baseColorG = 255.0f;
			baseColorB = 255.0f;
			targetPhaseR = 4.0f;
			targetPhaseG = 3.0f;
			targetPhaseB = 0.0f;
			phaseShiftDuration = 2000.0f;
			// The count starts one short of the duration, so the first update at once picks random
			// targets, moving away from the zero last targets.
			phaseShiftCount = phaseShiftDuration - 1.0f;
		}

		public void update(long elapsedTime) {
			// shift phase changes

			phaseShiftCount += 1.0f;

			// Every phaseShiftDuration updates (2000 by default) the current targets become the
			// starting point and new targets are drawn in [0, 2π).
			if (phaseShiftCount >= phaseShiftDuration) {
				phaseShiftCount = 0.0f;

				lastTargetPhaseR = targetPhaseR;
				lastTargetPhaseG = targetPhaseG;
				lastTargetPhaseB = targetPhaseB;

				targetPhaseR = (float) Math.random() * 6.283f;
				targetPhaseG = (float) Math.random() * 6.283f;
				targetPhaseB = (float) Math.random() * 6.283f;
			}

			// calc phase

			float r1 = phaseShiftCount / phaseShiftDuration;

			// r1 runs from 0 up to just below 1, so each phase slides linearly from the last
			// target to the new one.
			float phaseR = lastTargetPhaseR + (targetPhaseR - lastTargetPhaseR) * r1;
			float phaseG = lastTargetPhaseG + (targetPhaseG - lastTargetPhaseG) * r1;
			float phaseB = lastTargetPhaseB + (targetPhaseB - lastTargetPhaseB) * r1;

			// calc base color

			baseColorR = 32.0f + 223.0f * ((float) Math.cos(phaseR + 0.00017f
					* elapsedTime)
					* 0.5f + 0.5f);
			// Each cosine is mapped from -1..1 to 0..1, so every channel stays in 32..255. G
			// subtracts its phase where R and B add it.
			baseColorG = 32.0f + 223.0f * ((float) Math.cos(0.00027f
					* elapsedTime - phaseG)
					* 0.5f + 0.5f);
			baseColorB = 32.0f + 223.0f * ((float) Math.cos(phaseB + 0.00035f
					* elapsedTime)
					* 0.5f + 0.5f);
		}

		public void setBaseColor(int r, int g, int b) {
			baseColorR = r;
			baseColorG = g;
			baseColorB = b;
		}
		
		public void setBaseColor(int color) {
			// Only the low 24 bits are used, so any alpha byte in color is ignored.
			baseColorR = (color & 0xFF0000) >> 16;
			baseColorG = (color & 0xFF00) >> 8;
			baseColorB = color & 0xFF;
		}

		/**
		 * The product of two randoms leans toward 0, so results cluster near the base. A base of
		 * 128 gives values from 128 up to below 255. The return value carries no alpha byte, as
		 * Particle.draw expects.
		 */
		public int getRandomColor() {
			float r = baseColorR + ((float) Math.random()) * ((float) Math.random())
					* (255.0f - baseColorR);

			float g = baseColorG + ((float) Math.random()) * ((float) Math.random())
					* (255.0f - baseColorG);

			float b = baseColorB + ((float) Math.random()) * ((float) Math.random())
					* (255.0f - baseColorB);

			return (((int) r << 16) | ((int) g << 8) | (int) b);
		}
	}

	// constructor parameters

	public Canvas mCanvas;
	public Paint mPaint;

	public float displayWidth;
	public float displayHeight;

	// touch

	public float mTouchX;
	public float mTouchY;
	public boolean mbTouched;

	// paralaxing

	public float mOffsetX;

	// particle lists

	public LinkedList onStageList; // doubly link list of particles on
										// stage
	public LinkedList recycleBin; // linked list of dead particles

	public float numOnStage;
	public float numInRecycleBin;

	public Boolean removeDropsOutsideXRange;
	public Boolean removeDropsAboveCeiling;
	public Boolean removeDropsBelowFloor;
	
	// colors

	public PhaseColor mPhaseColor;

	// general purpose origin

	public PointF mOrigin;

	// particle shedding
	
	public int mAddParticleWaitFrame;
	public int mFrame;

	public Particles(Canvas canvas, Paint paint, float width, float height) {
		mOffsetX = 0.0f;

		mTouchX = 0.0f;
		mTouchY = 0.0f;
		mbTouched = false;

		mCanvas = canvas;
		mPaint = paint;

		displayWidth = width;
		displayHeight = height;

		// Touch X starts at the horizontal centre of the display.
		mTouchX = displayWidth / 2.0f;

		onStageList = new LinkedList();
		recycleBin = new LinkedList();

		numOnStage = 0.0f;
		numInRecycleBin = 0.0f;

		removeDropsOutsideXRange = true;
		removeDropsAboveCeiling = true;
		removeDropsBelowFloor = true;

		mPhaseColor = new PhaseColor();

		mOrigin = new PointF(0.0f, 0.0f);
		
		mAddParticleWaitFrame = 1;
		mFrame = mAddParticleWaitFrame - 1;
	}

	// methods can be overidden

	public void discardTouch() {
		mbTouched = false;
	}

	// methods meant to be overidden

	public void drawBackground(Canvas canvas) {
	}

	/**
	 * Returns 0 here. Subclasses override it to advance and draw the particles.
	 */
	public int update(long elapsedTime) {
		return 0;
	}

	// particle recycling

	// fetch a recycled particle then add it to the stage list

	public Particle fetchParticleFromRecycleBin() {
		// Pops the head of the recycle bin, or returns null when it is empty. The particle is not
		// linked onto the stage here, so the caller must pass it to addToStageList.
		Particle p = null;

		// remove particle from recycle bin

		if (recycleBin.first != null) {
			--numInRecycleBin;

			p = recycleBin.first;

			if (p.next != null) {
				recycleBin.first = p.next;
				p.next.prev = null;
			} else {
				recycleBin.first = null;
			}

			p.visible = true;
		}

		return p;
	}

	// add to stage list

	public void addToStageList(Particle p) {
		// add to stage list
		
		if (onStageList.first == null) {
			// Pushes at the head and overwrites both links, so p must not still sit on another
			// list.
			onStageList.first = p;
			p.prev = null;
			p.next = null;
		} else {
			p.next = onStageList.first;
			onStageList.first.prev = p;
			onStageList.first = p;
			p.prev = null;
		}

		++numOnStage;
	}

	// remove particles from stage list and add to recycel bin if they fall
	// outside of the visible stage boundaries

	public boolean recycleParticleOutOfStage(Particle p) {
		boolean bOutOfStage = false;

		// check x coord

		if (removeDropsOutsideXRange == true) {
			// The bounds are inclusive: x equal to 0 or displayWidth stays on stage.
			if (bOutOfStage || p.pos.x < 0.0f || p.pos.x > displayWidth) {
				bOutOfStage = true;
			}
		}

		// check for drops below floor

		if (removeDropsBelowFloor == true) {
			if (bOutOfStage || p.pos.y > displayHeight) {
				bOutOfStage = true;
			}
		}

		// check for drops above ceiling

		if (removeDropsAboveCeiling == true) {

			if (bOutOfStage || p.pos.y < 0.0f) {
				bOutOfStage = true;
			}
		}

		// check for dead drops

		if (!bOutOfStage && p.visible == false) {
			// Invisible particles are recycled even when they are inside the bounds.
			bOutOfStage = true;
		}

		// relink on stage list and recycle bin if drop is out of view

		if (bOutOfStage) {
			recycleParticle(p);
		}

		return bOutOfStage;
	}

	/**
	 * p must be on the stage list. When it is not the head, p.prev must be non-null.
	 */
	public void recycleParticle(Particle p) {
		// remove particle from stage list

		--numOnStage;
		++numInRecycleBin;

		p.visible = false;

		// check if its the first particle

		if (onStageList.first == p) {
			if (p.next != null) {
				p.next.prev = null;
				onStageList.first = p.next;
			} else {
				onStageList.first = null;
			}
		} else {
			// check if its the last particle

			if (p.next == null) {
				p.prev.next = null;
			} else {

				// relink to close the gap

				p.prev.next = p.next;
				p.next.prev = p.prev;
			}
		}

		// add to recycle bin

		if (recycleBin.first == null) {
			// Pushed at the head of the bin, so fetchParticleFromRecycleBin returns the most
			// recently recycled particle first.
			recycleBin.first = p;
			p.prev = null;
			p.next = null;
		} else {
			p.next = recycleBin.first;
			recycleBin.first.prev = p;
			recycleBin.first = p;
			p.prev = null;
		}
	}

	// parralaxing

	public void setOffset(float xOffset) {
		// offset for paralaxing wallpapers

		mOffsetX = xOffset;
	}

	// handle screen touch

	public void onTouch(float x, float y, boolean bTouched) {
		mbTouched = bTouched;
		mTouchX = x;
		mTouchY = y;
	}
}
