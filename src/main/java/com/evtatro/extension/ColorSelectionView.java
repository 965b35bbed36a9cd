/*
 * An RGB colour picker view that shows a swatch of the current colour above three horizontal bars,
 * one per channel, each marked by an indicator at the channel value. All sizes are given in dp and
 * converted to pixels in the constructor, which also builds the touch rectangles of the bars.
 * onTouch maps a press or drag on a bar to a 0–255 channel value through setColor(r, g, b), which
 * repacks mColor and invalidates. onDraw then walks the canvas down the layout, drawing each bar
 * as a gradient over its own channel while the other two stay fixed.
 */
package com.evtatro.extension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtatro.aniparticle.nova.R;

public class ColorSelectionView extends View implements View.OnTouchListener {

    private Paint mPaint;

    /**
     * Touch states record which bar a gesture has grabbed; a grab lasts until ACTION_UP.
     */
    private final int TOUCH_NONE = 0;

    private final int TOUCH_RED = 1;

    private final int TOUCH_GREEN = 2;

    private final int TOUCH_BLUE = 3;

    private int mTouchState = TOUCH_NONE;

    private float mDensityScale = 1.0f;

    private int mPaddingLeft = 11;
    private int mPaddingTop = 6;
    private int mPaddingRight = 11;
    private int mPaddingBottom = 11;

    private int mColorBarWidth = 256;
    private int mColorBarHeight = 15;

    /**
     * Vertical distance between the tops of consecutive bars, which is also the height of each
     * bar's touch rectangle.
     */
    private int mColorBarSpan = 35;

    private int mColorDisplayWidth = 24;
    private int mColorDisplayHeight = 24;
    private int mColorDisplayPaddingBottom = 15;

    private int mColorRed = 128;
    private int mColorGreen = 128;
    private int mColorBlue = 128;
    private int mColor = 0xFF808080;

    private RectShape mColorBarShape;

    private Drawable mIndicator;

    private Rect mColorRedRect;
    private Rect mColorGreenRect;
    private Rect mColorBlueRect;

    private final RectF mColorDisplayRectF;

    private boolean mChanged = true;

    public ColorSelectionView(Context context) {
        this(context, null);
    }

    public ColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDensityScale = context.getResources().getDisplayMetrics().density;

        // Converts dp to pixels, rounding to nearest; at density 1.5, 11 becomes (int)(16.5 + 0.5)
        // = 17. These lines must run before initView, which applies the padding.
        mPaddingLeft = (int)(mPaddingLeft * mDensityScale + 0.5f);
        mPaddingTop = (int)(mPaddingTop * mDensityScale + 0.5f);
        mPaddingRight = (int)(mPaddingRight * mDensityScale + 0.5f);
        mPaddingBottom = (int)(mPaddingBottom * mDensityScale + 0.5f);
        mColorBarWidth = (int)(mColorBarWidth * mDensityScale + 0.5f);
        mColorBarHeight = (int)(mColorBarHeight * mDensityScale + 0.5f);
        mColorBarSpan = (int)(mColorBarSpan * mDensityScale + 0.5f);
        mColorDisplayWidth = (int)(mColorDisplayWidth * mDensityScale + 0.5f);
        mColorDisplayHeight = (int)(mColorDisplayHeight * mDensityScale + 0.5f);
        mColorDisplayPaddingBottom = (int)(mColorDisplayPaddingBottom * mDensityScale + 0.5f);

        initView();
        
        setOnTouchListener(this);
        
        mIndicator = context.getResources().getDrawable(R.drawable.indicator);
        
        int w = mIndicator.getIntrinsicWidth();
        int h = mIndicator.getIntrinsicHeight();
        // Bounds are centred on x = 0 with the top at y = 0, so translating the canvas to a value
        // position puts the indicator's centre under that point.
        mIndicator.setBounds( -w / 2, 0, w / 2, h);
        
        mColorBarShape = new RectShape();
        mColorBarShape.resize(mColorBarWidth, mColorBarHeight);
        
        mColorRedRect = new Rect(0, 0, mColorBarWidth + mPaddingLeft + mPaddingRight,
                mColorBarSpan);
        // Each touch rectangle spans the full view width and is centred vertically on the bottom
        // edge of its bar, where the indicator hangs. At density 1 the red one covers y 43 to 78
        // (6 + 24 + 15 + 15 - 17 = 43), and green and blue sit one and two spans lower.
        mColorRedRect.offset(0, getPaddingTop() + mColorDisplayHeight + mColorDisplayPaddingBottom
                + mColorBarHeight - mColorBarSpan / 2);
        
        mColorGreenRect = new Rect(0, 0, mColorBarWidth + mPaddingLeft + mPaddingRight,
                mColorBarSpan);
        mColorGreenRect.offset(0, getPaddingTop() + mColorDisplayHeight + mColorDisplayPaddingBottom
                + mColorBarHeight - mColorBarSpan / 2 + mColorBarSpan);
        
        mColorBlueRect = new Rect(0, 0, mColorBarWidth + mPaddingLeft + mPaddingRight,
                mColorBarSpan);
        mColorBlueRect.offset(0, getPaddingTop() + mColorDisplayHeight + mColorDisplayPaddingBottom
                + mColorBarHeight - mColorBarSpan / 2 + mColorBarSpan + mColorBarSpan);
    
        mColorDisplayRectF = new RectF(0, 0, mColorDisplayWidth, mColorDisplayHeight);
    }

    private final void initView() {
        mPaint = new Paint();
        mPaint.setDither(true);
        setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;

        /*
         * Measure Width
         */
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            w = widthSize;
        } else {
            // Preferred width at density 1 is 256 + 11 + 11 = 278 px, cut down to the parent's
            // limit under AT_MOST.
            w = mColorBarWidth + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                w = Math.min(w, widthSize);
            }
        }

        /*
         * Measure Height
         */
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            h = heightSize;
        } else {
            // Preferred height at density 1 is 24 + 15 + 3*35 + 6 + 11 = 161 px.
            h = mColorDisplayHeight + mColorDisplayPaddingBottom + mColorBarSpan * 3
                    + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                h = Math.min(h, heightSize);
            }
        }
        setMeasuredDimension(w, h);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mChanged = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final boolean changed = mChanged;
        if (changed) {
            mChanged = false;
        }

        final Paint paint = mPaint;

        canvas.save();
        
        // Centres the swatch horizontally over the bars.
        canvas.translate(getPaddingLeft() + (mColorBarWidth - mColorDisplayWidth) / 2, getPaddingTop());
        paint.setShader(getColorShader(mColor, mColor));
        canvas.drawRoundRect(mColorDisplayRectF, 2, 2, paint);
        
        // Moves back to the bars' left edge and down to the top of the red bar; each later bar is
        // reached by adding mColorBarSpan.
        canvas.translate(-(mColorBarWidth - mColorDisplayWidth) / 2, mColorDisplayHeight + mColorDisplayPaddingBottom);
        // The red bar fades from red 0 to 255 with green and blue held at their current values, so
        // it previews every colour that slider can reach.
        paint.setShader(getColorShader(getColor(0, mColorGreen, mColorBlue), getColor(255, mColorGreen, mColorBlue)));
        mColorBarShape.draw(canvas, paint);
        canvas.save();
        // The nested save/restore stops the indicator offset from carrying over to the next bar.
        // The x offset scales the 0–255 value by density, and y = mColorBarHeight puts the
        // indicator just below the bar.
        canvas.translate((int)(mColorRed * mDensityScale + 0.5f), mColorBarHeight);
        mIndicator.draw(canvas);
        canvas.restore();
        
        canvas.translate(0, mColorBarSpan);
        paint.setShader(getColorShader(getColor(mColorRed, 0, mColorBlue), getColor(mColorRed, 255, mColorBlue)));
        mColorBarShape.draw(canvas, paint);
        canvas.save();
        canvas.translate((int)(mColorGreen * mDensityScale + 0.5f), mColorBarHeight);
        mIndicator.draw(canvas);
        canvas.restore();
        
        canvas.translate(0, mColorBarSpan);
        paint.setShader(getColorShader(getColor(mColorRed, mColorGreen, 0), getColor(mColorRed, mColorGreen, 255)));
        mColorBarShape.draw(canvas, paint);
        canvas.save();
        canvas.translate((int)(mColorBlue * mDensityScale + 0.5f), mColorBarHeight);
        mIndicator.draw(canvas);
        canvas.restore();
        
        canvas.restore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getAction();
        final int eventX = (int) x;
        final int eventY = (int) y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchState = TOUCH_NONE;
                if (mColorRedRect.contains(eventX, eventY)) {
                    mTouchState = TOUCH_RED;
                    setColor(getColorValue(eventX), mColorGreen, mColorBlue);
                } else if (mColorGreenRect.contains(eventX, eventY)) {
                    mTouchState = TOUCH_GREEN;
                    setColor(mColorRed, getColorValue(eventX), mColorBlue);
                } else if (mColorBlueRect.contains(eventX, eventY)) {
                    mTouchState = TOUCH_BLUE;
                    setColor(mColorRed, mColorGreen, getColorValue(eventX));
                }
                // Returning true on ACTION_DOWN keeps the following move and up events coming to
                // this listener; every other action returns false.
                return true;
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began outside every bar grabs the first bar it enters. Once a bar is
                // grabbed, its channel keeps following x even when the finger leaves that bar's
                // rectangle.
                if (mTouchState == TOUCH_NONE) {
                    if (mColorRedRect.contains(eventX, eventY)) {
                        mTouchState = TOUCH_RED;
                    } else if (mColorGreenRect.contains(eventX, eventY)) {
                        mTouchState = TOUCH_GREEN;
                    } else if (mColorBlueRect.contains(eventX, eventY)) {
                        mTouchState = TOUCH_BLUE;
                    }
                }
                switch (mTouchState) {
                    case TOUCH_RED:
                        setColor(getColorValue(eventX), mColorGreen, mColorBlue);
                        break;
                    case TOUCH_GREEN:
                        setColor(mColorRed, getColorValue(eventX), mColorBlue);
                        break;
                    case TOUCH_BLUE:
                        setColor(mColorRed, mColorGreen, getColorValue(eventX));
                        break;
                }
                break;
        }

        return false;
    }
    
    private int getColorValue(int eventX) {
        // Maps x, measured from the bar's start, to 0–255 and clamps it. At density 1, x = 139
        // gives (139 - 0 - 11) * 255 / 256 = 127 in integer math, and any x left of the bar gives
        // 0. All three rectangles share left 0, so the red one serves for every bar.
        return Math.max(0, Math.min((eventX - mColorRedRect.left - mPaddingLeft) * 255/ mColorBarWidth, 255));
    }

    private Shader getColorShader(int color0, int color1) {
        // The gradient runs diagonally from the top-left to the bottom-right corner of a bar and
        // mirrors beyond it.
        return new LinearGradient(0.0f, 0.0f, mColorBarWidth, mColorBarHeight, new int[] {
                color0,
                color1
        }, null, Shader.TileMode.MIRROR);
    }

    public void setColor(int red, int green, int blue) {
        mColorRed = red;
        mColorGreen = green;
        mColorBlue = blue;
        mColor = getColor(mColorRed, mColorGreen, mColorBlue);
        invalidate();
    }

    public int getColor(int red, int green, int blue) {
        // Inputs must lie within 0–255, since larger values would spill into the neighbouring
        // channel's bits; the result is always opaque.
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }
    
    public void setColor(int color) {
        mColor = color;
        // Unpacks the channels; the alpha byte is dropped from them but kept in mColor as passed.
        mColorRed = (mColor & 0x00FF0000) >> 16;
        mColorGreen = (mColor & 0x0000FF00) >> 8;
        mColorBlue = (mColor & 0x000000FF);
    }
    
    public int getColor() {
        return mColor;
    }
    
}
