/*
 * Draws three concentric 270-degree ring gauges, each filled in proportion to one result and
 * colored by its pass flag, with a short tick across each ring at its pass percentage. Callers
 * pass all nine values through setResult. onDraw lays out the rings from the view size on its
 * first call, then paints the background arcs, progress arcs and ticks. The first result set goes
 * on the outer ring and the third on the inner one.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.midenia.theorytest.R;
import com.midenia.theorytest.utils.Utils;

public class DutchMockResultView extends View {

    /**
     * Canvas angles run clockwise from three o'clock, so the gauge starts at lower left (135) and
     * sweeps over the top to lower right (405, the same as 45), leaving the bottom quarter open.
     */
    private static final int START_ANGLE = 135;
    private static final int ARC_ANGLE = 270;

    private Paint correctPaint;
    private Paint wrongPaint;
    private Paint backgroundPaint;
    private Paint linePaint;

    private int result1;
    private int result2;
    private int result3;
    private int correctPercent1;
    private int correctPercent2;
    private int correctPercent3;
    private boolean passed1;
    private boolean passed2;
    private boolean passed3;

    private int lineWidth;
    private int centerX;
    private int centerY;
    private int radius1;
    private int radius2;
    private int radius3;

    private RectF rectF1;
    private RectF rectF2;
    private RectF rectF3;

    /**
     * Set on the first onDraw, so ring geometry comes from the size the view has at that moment
     * and is not recomputed afterwards.
     */
    private boolean init;


    public DutchMockResultView(Context context) {
        super(context);
        init(context);
    }

    public DutchMockResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        correctPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        correctPaint.setColor(Utils.getColor(context, R.attr.app_accent_text_color));
        correctPaint.setStyle(Paint.Style.STROKE);

        wrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wrongPaint.setColor(Utils.getColor(context, R.attr.answer_wrong));
        wrongPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Utils.getColor(context, R.attr.dutch_bar_result_background));
        backgroundPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Utils.getColor(context, R.attr.dutch_bar_correct_percent));
        linePaint.setStrokeWidth(10);
        linePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.Montserrat_Bold)));

        // The stroke width of all three ring paints is half of this dimension, and onDraw measures
        // ring spacing in the same unit.
        lineWidth = context.getResources().getDimensionPixelOffset(R.dimen.test_results_dutch_diagram_line_with) / 2;
        correctPaint.setStrokeWidth(lineWidth);
        wrongPaint.setStrokeWidth(lineWidth);
        backgroundPaint.setStrokeWidth(lineWidth);

        rectF1 = new RectF();
        rectF2 = new RectF();
        rectF3 = new RectF();
    }

    /**
     * Only stores the values, which appear on the next onDraw; results and percents are read on a
     * 0-100 scale of the 270-degree sweep.
     */
    public void setResult(int result1, int correctPercent1, boolean passed1,
                          int result2, int correctPercent2, boolean passed2,
                          int result3, int correctPercent3, boolean passed3) {
        this.result1 = result1;
        this.result2 = result2;
        this.result3 = result3;
        this.correctPercent1 = correctPercent1;
        this.correctPercent2 = correctPercent2;
        this.correctPercent3 = correctPercent3;
        this.passed1 = passed1;
        this.passed2 = passed2;
        this.passed3 = passed3;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!init) {
            init = true;
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;

            // Strokes are centered on the path, so the outer ring is inset by half a stroke, and
            // each inner ring is 1.5 strokes smaller, which leaves half a stroke of gap between
            // rings. A height of 200 and a lineWidth of 20 give radii 90, 60 and 30.
            radius3 = getHeight() / 2 - lineWidth / 2;
            radius2 = radius3 - 3 * lineWidth / 2;
            radius1 = radius2 - 3 * lineWidth / 2;
            rectF1.set(centerX - radius1, centerY - radius1, centerX + radius1, centerY + radius1);
            rectF2.set(centerX - radius2, centerY - radius2, centerX + radius2, centerY + radius2);
            rectF3.set(centerX - radius3, centerY - radius3, centerX + radius3, centerY + radius3);
        }

        // The integer math runs before the float conversion, so the angle is truncated: a result
        // of 50 gives 135 degrees, and a result of 33 gives 8910 / 100 = 89.
        float progressAngle3 = ARC_ANGLE * (result3) / 100;
        float progressAngle2 = ARC_ANGLE * (result2) / 100;
        float progressAngle1 = ARC_ANGLE * (result1) / 100;

        // Each ring first gets a full background arc and then the progress arc over it from the
        // same start; the inner rectF1 shows the third result.
        canvas.drawArc(rectF1, START_ANGLE, ARC_ANGLE, false, backgroundPaint);
        canvas.drawArc(rectF1, START_ANGLE, progressAngle3, false, passed3 ? correctPaint : wrongPaint);

        canvas.drawArc(rectF2, START_ANGLE, ARC_ANGLE, false, backgroundPaint);
        canvas.drawArc(rectF2, START_ANGLE, progressAngle2, false, passed2 ? correctPaint : wrongPaint);

        canvas.drawArc(rectF3, START_ANGLE, ARC_ANGLE, false, backgroundPaint);
        canvas.drawArc(rectF3, START_ANGLE, progressAngle1, false, passed1 ? correctPaint : wrongPaint);

        // The tick uses the same start and sweep as the arcs, so a pass percentage of 50 gives 135
        // + 135 = 270 degrees, straight up, where cos is 0 and sin is -1.
        double correctPercentAngle = START_ANGLE + ARC_ANGLE * correctPercent3 / 100;
        double cosAngle = Math.cos(Math.toRadians(correctPercentAngle));
        double sinAngle = Math.sin(Math.toRadians(correctPercentAngle));
        // The segment runs radially from half a stroke inside the radius to half a stroke outside,
        // crossing exactly the ring's thickness.
        canvas.drawLine((float) (centerX + (radius1 - lineWidth / 2) * cosAngle), (float) (centerY + (radius1 - lineWidth / 2) * sinAngle),
                (float) (centerX + (radius1 + lineWidth / 2) * cosAngle), (float) (centerY + (radius1 + lineWidth / 2) * sinAngle), linePaint);

        correctPercentAngle = START_ANGLE + ARC_ANGLE * correctPercent2 / 100;
        cosAngle = Math.cos(Math.toRadians(correctPercentAngle));
        sinAngle = Math.sin(Math.toRadians(correctPercentAngle));
        canvas.drawLine((float) (centerX + (radius2 + lineWidth / 2) * cosAngle), (float) (centerY + (radius2 + lineWidth / 2) * sinAngle),
                (float) (centerX + (radius2 - lineWidth / 2) * cosAngle), (float) (centerY + (radius2 - lineWidth / 2) * sinAngle), linePaint);

        correctPercentAngle = START_ANGLE + ARC_ANGLE * correctPercent1 / 100;
        cosAngle = Math.cos(Math.toRadians(correctPercentAngle));
        sinAngle = Math.sin(Math.toRadians(correctPercentAngle));
        canvas.drawLine((float) (centerX + (radius3 + lineWidth / 2) * cosAngle), (float) (centerY + (radius3 + lineWidth / 2) * sinAngle),
                (float) (centerX + (radius3 - lineWidth / 2) * cosAngle), (float) (centerY + (radius3 - lineWidth / 2) * sinAngle), linePaint);
    }

}
