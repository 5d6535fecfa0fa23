/*
 * ImageView that draws an animated progress arc over its image: one accent-coloured stroke of
 * fixed radius, swept clockwise from the bottom of the centre. setProgress restarts the count from
 * zero, and onDraw advances it at 100 percent per second until the target.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.utils.Utils;

public class CoachProgressNew extends ImageView {
    private int radius;
    private Paint paint;
    private RectF rectF;
    private int targetProgress;
    private int currentProgress;
    private boolean isAnimating;
    private long startTime;
    private int VELOCITY = 100;

    public CoachProgressNew(Context context) {
        super(context);
        init(context);
    }

    public CoachProgressNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Utils.getColor(context, R.attr.app_accent_text_color));
        paint.setStyle(Paint.Style.STROKE);
        int strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.coach_diagram_line_width);
        // Radius is a fixed dimension, independent of the view size.
        radius = context.getResources().getDimensionPixelOffset(R.dimen.coach_diagram_radius);
        paint.setStrokeWidth(strokeWidth);
        rectF = new RectF();
    }

    public void setProgress(int progress) {
        isAnimating = true;
        targetProgress = progress;
        currentProgress = 0;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isAnimating) {
            long dt = System.currentTimeMillis() - startTime;
            // Progress follows elapsed time: after 300 ms the value is 30, clamped at the target.
            currentProgress = (int) (VELOCITY * dt / 1000);
            if (currentProgress >= targetProgress) {
                currentProgress = targetProgress;
                isAnimating = false;
            }
        }

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // Integer division happens first, so 33 percent sweeps 118 degrees.
        float sweepAngle = currentProgress * 360 / 100;
        rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // Start angle 90 points straight down, since canvas angles run clockwise from three
        // o'clock.
        canvas.drawArc(rectF, 90, sweepAngle, false, paint);

        // Redraw requests continue only until the target is reached.
        if (isAnimating) {
            requestLayout();
            invalidate();
        }
    }
}
