/*
 * Draws a left-anchored bar whose width is the progress fraction of the view width, coloured from
 * three stops chosen by that progress. setProgress stores the value and invalidates; onDraw then
 * picks the colour through getColor, which blends neighbouring stops in HSV.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.midenia.theorytest.R;
import com.midenia.theorytest.utils.Utils;

public class TimerView extends View {
    private static final float START_LEVEL = 0.9F;
    private static final float CENTER_LEVEL = 0.5F;
    private static final float END_LEVEL = 0.0F;

    private Paint paint;
    private float progress;

    private int startColor;
    private int centerColor;
    private int endColor;

    private float[] hsva = new float[3];
    private float[] hsvb = new float[3];

    public TimerView(Context context) {
        super(context);
        init();
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Overwritten by getColor on every draw.
        paint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_correct_color));

        startColor = ContextCompat.getColor(getContext(), R.color.question_timer_start_color);
        centerColor = ContextCompat.getColor(getContext(), R.color.question_timer_center_color);
        endColor = ContextCompat.getColor(getContext(), R.color.question_timer_end_color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(getColor());
        // Progress is not clamped: 0.25 on a 400-pixel view fills 100 pixels, and values above 1
        // reach past the right edge.
        canvas.drawRect(0, 0, progress * getWidth(), getHeight(), paint);
    }

    public void setProgress(float p) {
        progress = p;
        invalidate();
    }

    /**
     * Map progress [1f; 0f] to [START_LEVEL; END_LEVEL] and find current color interpolation percent
     * 3 ranges [START_LEVEL; CENTER_LEVEL; END_LEVEL] with start, center and end colors
     */
    private int getColor() {
        // Progress 0.7 falls in the upper range and gives (0.7 - 0.5) / 0.4 = 0.5, halfway between
        // the centre and start colours. A NaN progress fails every comparison and reaches the
        // final else, giving the start colour.
        if (progress >= START_LEVEL) {
            return startColor;
        } else if (progress < START_LEVEL && progress > CENTER_LEVEL) {
            return interpolateColor(centerColor, startColor, (progress - CENTER_LEVEL) / (START_LEVEL - CENTER_LEVEL));
        } else if (progress <= CENTER_LEVEL && progress > END_LEVEL) {
            return interpolateColor(endColor, centerColor, (progress - END_LEVEL) / (CENTER_LEVEL - END_LEVEL));
        } else if (progress <= END_LEVEL) {
            return endColor;
        } else return startColor;
    }

    /**
     * Converts both colours into the reused HSV arrays and blends hue, saturation and value one by
     * one, writing into hsvb; proportion 0 yields a's HSV and 1 yields b's. HSVToColor returns an
     * opaque colour, so any alpha in the inputs is dropped.
     */
    private int interpolateColor(int a, int b, float proportion) {
        Color.colorToHSV(a, hsva);
        Color.colorToHSV(b, hsvb);
        for (int i = 0; i < 3; i++) {
            hsvb[i] = interpolate(hsva[i], hsvb[i], proportion);
        }
        return Color.HSVToColor(hsvb);
    }

    private float interpolate(float a, float b, float proportion) {
        return a + (b - a) * proportion;
    }
}
