/*
 * Stand-in for com.github.lzyzsd.circleprogress.ArcProgress: Maven Central serves only 1.1.0 of
 * that library. Draws an open arc filled to progress/max, with the progress and a suffix in the
 * middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private int mMax = 100;
    private String mSuffixText = "";

    /**
     * XML attributes are ignored here; the library reads them.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuffixText(String text) {
        mSuffixText = text;
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress above max is clamped here (150 of 100 shows 100), unlike the library, which
        // wraps it to 50.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setMax(int max) {
        mMax = Math.max(1, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.rgb(204, 204, 204));
        canvas.drawArc(mRect, 135, 270, false, mPaint);
        mPaint.setColor(Color.rgb(0, 137, 123));
        canvas.drawArc(mRect, 135, 270f * mProgress / mMax, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(getHeight() / 4f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mProgress + mSuffixText, getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() / 3, mPaint);
    }
}
