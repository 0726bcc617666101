/*
 * Stand-in for com.github.lzyzsd.circleprogress.DonutProgress: Maven Central serves only 1.1.0 of
 * that library, whose DonutProgress lacks setText(String) and setProgress(float). Draws a ring
 * filled to progress/max with a text in the middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private int mMax = 100;
    private String mText = "";

    /**
     * XML attributes are ignored here; the library reads them.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        mMax = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public void setProgress(float progress) {
        // Progress above max is clamped here (150 of 100 draws a full ring), unlike the library,
        // which wraps it to 50.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.rgb(204, 204, 204));
        canvas.drawOval(mRect, mPaint);
        mPaint.setColor(Color.rgb(94, 53, 177));
        canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(getHeight() / 6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() / 3, mPaint);
    }
}
