/*
 * Custom view that animates a percentage as two concentric dashed white rings with green dashed
 * arcs growing clockwise from the top, a white disc fading at its edge, and the number in the
 * middle. setProgress only records the target and start time. Each onDraw derives the current
 * value from elapsed time and requests another draw until it reaches the target.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.midenia.theorytest.R;

public class CoachProgress extends View {
    private float centerX;
    private float centerY;
    private float radius1;
    private Paint whiteCircle;
    private Paint circle1;
    private Paint circle2;
    private Paint greenCircle1;
    private Paint greenCircle2;
    private Paint textPaint;
    private float radius2;
    /**
     * Stroke width as a fraction of view width; it also sets how far the outer ring is inset.
     */
    private float LINE_WIDTH_FACTOR = 0.04f;

    private long startTime;
    private int targetProgress;
    private int currentProgress;
    private boolean isAnimating;
    /**
     * Animation speed in percent per second.
     */
    private int VELOCITY = 100;

    public CoachProgress(Context context) {
        super(context);
        init(context);
    }

    public CoachProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Restarts from zero; the count advances on the next draw, which this method does not request
     * itself.
     */
    public void setProgress(int progress) {
        isAnimating = true;
        targetProgress = progress;
        currentProgress = 0;
        startTime = System.currentTimeMillis();
    }

    private void init(Context context) {
        circle1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle1.setColor(0xffffffff);
        circle1.setStyle(Paint.Style.STROKE);
        greenCircle1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenCircle1.setColor(0xff00ff00);
        greenCircle1.setStyle(Paint.Style.STROKE);
        circle2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle2.setColor(0xffffffff);
        circle2.setStyle(Paint.Style.STROKE);
        greenCircle2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenCircle2.setColor(0xff00ff00);
        greenCircle2.setStyle(Paint.Style.STROKE);
        whiteCircle = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.main_bg_color));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.v("deepriver", "onDraw");
        if (isAnimating) {
            long dt = System.currentTimeMillis() - startTime;
            // At 100 percent per second, 450 ms after setProgress the value is 45; it is clamped
            // at the target and the animation flag cleared.
            currentProgress = (int) (VELOCITY * dt / 1000);
            if (currentProgress >= targetProgress) {
                currentProgress = targetProgress;
                isAnimating = false;
            }
        }

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // Integer arithmetic happens before the float conversion: 33 percent gives 11880 / 100 =
        // 118 degrees.
        float sweepAngle = currentProgress * 360 / 100;

        float lineWidth = LINE_WIDTH_FACTOR * getWidth();
        // For a 500 px wide view the stroke is 20 px and radius1 is 240, so the stroke's outer
        // edge lands at 250, the view edge; radius2 then becomes 210.
        radius1 = (1f - LINE_WIDTH_FACTOR) * getWidth() / 2;
        // One dash plus its gap spans 3 of 120 steps of circumference, giving 40 dashes around
        // each ring.
        float step = (float)(2 * Math.PI * radius1) / 120f;
        float[] dashes1 = new float[] {2 * step, step};

        circle1.setPathEffect(new DashPathEffect(dashes1, 0));
        circle1.setStrokeWidth(lineWidth);
        greenCircle1.setPathEffect(new DashPathEffect(dashes1, 0));
        greenCircle1.setStrokeWidth(lineWidth);
        canvas.drawCircle(centerX, centerY, radius1, circle1);
        canvas.drawArc(new RectF(centerX - radius1, centerY - radius1, centerX + radius1, centerY + radius1), -90, sweepAngle, false, greenCircle1);

        radius2 = radius1 - 1.5f * lineWidth;
        step = (float)(2 * Math.PI * radius2) / 120f;
        float[] dashes2 = new float[] {2 * step, step};

        circle2.setPathEffect(new DashPathEffect(dashes2, 0));
        circle2.setStrokeWidth(lineWidth);
        greenCircle2.setPathEffect(new DashPathEffect(dashes2, 0));
        greenCircle2.setStrokeWidth(lineWidth);
        canvas.drawCircle(centerX, centerY, radius2, circle2);
        canvas.drawArc(new RectF(centerX - radius2, centerY - radius2, centerX + radius2, centerY + radius2), -90, sweepAngle, false, greenCircle2);

        float whiteRadius = radius2 - 0 * lineWidth;
        // Opaque white up to 75% of the radius, then fading to transparent at the inner ring's
        // centre line.
        RadialGradient myShader = new RadialGradient(centerX, centerY, whiteRadius, new int[]{0xffffffff, 0xffffffff, 0x00ffffff}, new float[]{0f, 0.75f, 1f}, Shader.TileMode.CLAMP);
        whiteCircle.setShader(myShader);
        whiteCircle.setDither(true);
        canvas.drawCircle(centerX, centerY, whiteRadius, whiteCircle);

        textPaint.setTextSize(getHeight() * 0.2f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        String text = String.format("%d%%", currentProgress);
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Adding half the text bounds height moves the baseline down so the glyphs sit roughly
        // centred vertically.
        canvas.drawText(text, centerX, centerY + bounds.height() / 2, textPaint);

        // Both calls repeat while animating, so onDraw runs again with a later time.
        if (isAnimating) {
            requestLayout();
            invalidate();
        }
    }
}
