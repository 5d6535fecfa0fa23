/*
 * Draws a 270° ring gauge open at the bottom: the arc for the result percentage starts at the
 * lower left in the correct colour and the remainder continues in the wrong colour, with an
 * optional tick and label marking the pass percentage. Sizes, colours and the font are loaded once
 * in init. setResult only stores the values and does not invalidate, so the caller must trigger a
 * redraw for them to appear.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.utils.Utils;

public class TestResultView extends ImageView {
    /**
     * Canvas angles run clockwise from three o'clock, so 135 is the lower left and a 270 sweep
     * ends at 405, the lower right.
     */
    private static final int START_ANGLE = 135;
    private static final int ARC_ANGLE = 270;

    private int result;
    private Paint correctPaint;
    private Paint wrongPaint;
    private Paint linePaint;
    private String correctPercentText = "";
    private int bigTextSize;
    private int smallTextSize;
    private int radius;

    private RectF rectF;

    private int topPadding;
    private int lineWidth;
    private int correctPercent;
    private boolean showCorrectPercent;
    private String passText;

    public TestResultView(Context context) {
        super(context);
        init(context);
    }

    public TestResultView(Context context, AttributeSet attrs) {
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

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Utils.getColor(context, R.attr.app_text_color));
        linePaint.setStrokeWidth(2);
        linePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.Montserrat_Bold)));
        linePaint.setColor(Utils.getColor(context, R.attr.app_text_color));
        bigTextSize = context.getResources().getDimensionPixelSize(R.dimen.test_results_diagram_big_text_size);
        smallTextSize = context.getResources().getDimensionPixelSize(R.dimen.test_results_diagram_small_text_size);

        lineWidth = context.getResources().getDimensionPixelOffset(R.dimen.test_results_diagram_line_with);
        radius = context.getResources().getDimensionPixelOffset(R.dimen.test_results_diagram_radius);
        topPadding = context.getResources().getDimensionPixelOffset(R.dimen.test_results_diagram_top_padding);
        correctPaint.setStrokeWidth(lineWidth);
        wrongPaint.setStrokeWidth(lineWidth);
        passText = context.getString(R.string.PASS);

        rectF = new RectF();
    }

    /**
     * Both percentages are used to scale the 270° sweep, so they are expected in 0 to 100.
     */
    public void setResult(int result, int correctPercent, boolean showCorrectPercent) {
        this.result = result;
        this.correctPercent = correctPercent;
        this.correctPercentText = String.valueOf(correctPercent) + "%";
        this.showCorrectPercent = showCorrectPercent;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        // The top of the ring sits at topPadding and the ring is centred horizontally.
        int centerY = radius + topPadding;

        // Integer arithmetic truncates before widening: result 75 gives 20250 / 100 = 202 degrees
        // and the wrong part 6750 / 100 = 67, so the wrong arc starts one degree back at 336 and
        // overlaps the correct arc, which is drawn afterwards on top.
        float arch = result * ARC_ANGLE / 100;
        rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float wrongArch = (100 - result) * ARC_ANGLE / 100;
        // The sweep is 0, and the arc skipped, only for a result of 100.
        if (wrongArch > 0) {
            canvas.drawArc(rectF, START_ANGLE + arch - 1, wrongArch, false, wrongPaint);
        }
        canvas.drawArc(rectF, START_ANGLE, arch, false, correctPaint);

        if (showCorrectPercent) {
            // Uses the same clockwise angle as the arcs: a pass mark of 80 gives 216 + 135 = 351
            // degrees. The tick runs from half a stroke inside the ring's centre line to 0.8
            // stroke outside it.
            double angle = correctPercent * ARC_ANGLE / 100 + START_ANGLE;
            double sin = Math.sin(Math.toRadians(angle));
            double cos = Math.cos(Math.toRadians(angle));
            float startX = (float) (centerX + (radius - lineWidth / 2) * cos);
            float startY = (float) (centerY + (radius - lineWidth / 2) * sin);
            float stopX = (float) (centerX + (radius + lineWidth * 0.8F) * cos);
            float stopY = (float) (centerY + (radius + lineWidth * 0.8F) * sin);
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);

            // The percent is drawn in big text at the tick end moved half a small text size right,
            // and PASS one big text height lower; linePaint's text size is switched between the
            // two draws.
            stopX += smallTextSize / 2;

            linePaint.setTextSize(bigTextSize);
            canvas.drawText(correctPercentText, stopX, stopY, linePaint);

            linePaint.setTextSize(smallTextSize);
            canvas.drawText(passText, stopX, stopY + bigTextSize, linePaint);
        }
    }
}
