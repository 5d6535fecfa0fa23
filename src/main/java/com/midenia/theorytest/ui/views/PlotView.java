/*
 * Draws a chart of stored mock-test scores as a polyline whose area down to the baseline is filled
 * in the correct colour where scores are at or above the configured pass percentage and in the
 * wrong colour below it. It then adds a pass line with its labels, axes, point ticks and a 10%
 * grid. Scores are read from Statistics at construction and again on each update(), and are reread
 * only there, so callers must invoke update() after new results are stored. onDraw builds layout,
 * paints and fonts on the first draw after construction or update() and reuses them until the next
 * update().
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.theorytest.R;
import com.midenia.theorytest.statistics.Statistics;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;

public class PlotView extends View {
    /**
     * Reused outline of the filled area being built; it is reset for each colour run, so one path
     * is filled per pass-level crossing plus one for the final run.
     */
    private Path barpath;
    /**
     * Shared by the pass line, axes, ticks and grid labels; its colour and stroke width are set
     * again before each group is drawn.
     */
    private Paint greedPaint;
    private Paint passTextPaint;
    private Paint barPaint;
    private Statistics statistics;
    /**
     * Percentage score of each mock test, taken from element 1 of every entry of
     * getMockStatistics, in that order.
     */
    private ArrayList<Integer> results = new ArrayList<>();

    /**
     * Pass threshold in percent from the config; a score equal to it counts as passing.
     */
    private int correctPercent;
    private int numberOfTests;

    /**
     * Plot-area corners: 0 bottom-left, 1 top-left, 2 top-right, 3 bottom-right. The drawing loop
     * declares locals with the same names, so inside it this.y0 is needed to reach the field.
     */
    private float x0;
    private float y0;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private float x3;
    private float y3;
    private Context context;
    private float leftPadding;
    /**
     * Horizontal distance between consecutive scores; the first sits on the left axis and the last
     * on the right edge of the plot.
     */
    private float step;
    /**
     * Y of the pass line; with topPadding 10, plotHeight 200 and a pass mark of 80 it is 10 + 200
     * * 20 / 100 = 50.
     */
    private float correctLevelY;
    private float plotLinesWidth;
    private float plotGreedWidth;
    private float plotWidth;
    private float plotHeight;
    private float strokeSize;
    private float topPadding;
    private float bottomPadding;

    public PlotView(Context context) {
        super(context);
        this.context = context ;
        init();
    }

    public PlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        init();
    }

    public PlotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context ;
        init();
    }

    private void init() {
        correctPercent = ConfigImpl.INSTANCE.getPercentForCorrectMock();
        statistics = Statistics.instance(context);
        setUpResults();
    }

    public void update() {
        setUpResults();
        // Clearing the flag makes the next onDraw recompute step, which depends on the new number
        // of results.
        isWidthDefines = false;
        invalidate();
    }

    private void setUpResults() {
        results.clear();
        // No entries leave numberOfTests at 0, and onDraw then draws nothing, axes included.
        if (statistics.getMockStatistics().size() == 1) {
            // a single result is duplicated so the plot has two points to draw between
            results.add(statistics.getMockStatistics().get(0)[1]);
            results.add(statistics.getMockStatistics().get(0)[1]);
        } else {
            for(int i = 0, n = statistics.getMockStatistics().size(); i < n; i++){
                results.add(statistics.getMockStatistics().get(i)[1]);
            }
        }
        numberOfTests = results.size();
    }

/**
 * Set once the layout fields, paints and path exist; they depend on getWidth, so they are built at
 * draw time rather than in init.
 */
boolean isWidthDefines = false;
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isWidthDefines) {
            topPadding = (float) getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding);
            bottomPadding = (float) getResources().getDimensionPixelSize(R.dimen.mock_plot_bottom_padding);
            leftPadding = (float) getResources().getDimensionPixelSize(R.dimen.mock_plot_left_padding);
            // The view height minus both paddings is the vertical extent of the 0 to 100% scale.
            plotHeight = (float) getResources().getDimensionPixelSize(R.dimen.mock_plot_view_height) - topPadding - bottomPadding;
            plotLinesWidth = (float) getResources().getDimensionPixelSize(R.dimen.mock_plot_lines_width);
            plotGreedWidth = 1;
            // The same padding is kept on both sides; the pass labels are drawn into the right
            // one.
            plotWidth = getWidth() - leftPadding * 2;

            strokeSize = (float)getResources().getDimensionPixelSize(R.dimen.mock_plot_stroke_size);

            float offset = (float) 0;

            x0 = offset + leftPadding;
            y0 = topPadding + plotHeight;
            x1 = offset + leftPadding;
            y1 = topPadding;
            x2 = offset + plotWidth + leftPadding;
            y2 = topPadding;
            x3 = offset + plotWidth + leftPadding;
            y3 = plotHeight + topPadding;

            correctLevelY = topPadding + plotHeight*(100-correctPercent)/100;
            // With 5 scores on a 400-pixel plot, step is 400 / 4 = 100, placing points at 0, 100,
            // 200, 300 and 400 past the left padding. With no scores the divisor is -1, but
            // nothing is drawn then.
            step = (plotWidth) / ((float) (numberOfTests - 1));

            isWidthDefines = true;


            // Fonts and paints are created inside the one-time block, so later draws do not reload
            // the font assets.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.Helvetica_Neue_Regular));
            Typeface tfB = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.Helvetica_Neue_Bold));

            greedPaint = new Paint();
            greedPaint.setTypeface(tf);
            int size = getResources().getDimensionPixelSize(R.dimen.mock_plot_numbers_text_size);
            greedPaint.setTextSize(size);

            passTextPaint = new Paint();
            passTextPaint.setTypeface(tfB);
            passTextPaint.setTextSize(size);
            passTextPaint.setColor(Utils.getColor(context, R.attr.plot_correct_color));

            barPaint = new Paint();
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            barPaint.setColor(Utils.getColor(context, R.attr.plot_wrong_color));

            barpath = new Path();
        }

        if (results.size() != 0) {
            barpath.reset();
            barpath.moveTo(x0, y0);
            barpath.lineTo(x0, y0);
            // barX0 and barY0 mark the baseline point where the current colour run began; the
            // first run starts at the bottom-left corner.
            float barX0 = x0;
            float barY0 = y0;
            float barX1 = 0;
            // Colour state of the current run, seeded from the first score; the loop flips it each
            // time a score lands on the other side of the pass mark.
            boolean isAtOrAbovePassLevel = numberOfTests > 0 && results.get(0) >= correctPercent;
            for (int index = 0; index < numberOfTests; index++) {

                //получаем координаты отрезка
                float x1 = leftPadding + step * index;
                barX1 = x1;
                int result = results.get(index);
                // Scores map linearly from 100 at topPadding to 0 at the baseline.
                float y1 = topPadding + plotHeight * (100 - result)/100;

                // A crossing means this score and the previous one lie on opposite sides of the
                // pass mark; index 0 has no previous score and never crosses.
                if (index > 0 && result >= correctPercent != isAtOrAbovePassLevel) {
                    //получаем координаты отрезка
                    float x0 = leftPadding + step * (index - 1);
                    float y0 = topPadding  + plotHeight*(100 - results.get(index - 1))/100;

                    // Linear interpolation finds where the segment meets the pass line: with step
                    // 100, previous score 60 (y0 90), current 100 (y1 10) and the line at 50, x2 =
                    // x0 + (50 - 90) * 100 / (10 - 90) = x0 + 50. The two scores differ here, so
                    // y1 - y0 is never zero.
                    float x2 = x0 + (correctLevelY - y0) * step / (y1 - y0);

                    // Runs the outline to the crossing, drops to the baseline and back to where
                    // the run began, then fills it in the colour of the run that is ending.
                    barpath.lineTo(x2, correctLevelY);

                    barpath.lineTo(x2, barY0);
                    barpath.lineTo(barX0, barY0);
                    int color = isAtOrAbovePassLevel ? R.attr.plot_correct_color : R.attr.plot_wrong_color;
                    barPaint.setColor(Utils.getColor(context, color));

                    canvas.drawPath(barpath, barPaint);
                    // Restores the baseline y from the field, since y0 is shadowed by the local
                    // here.
                    barY0 = this.y0;

                    barpath.reset();

                    // The next run starts on the baseline under the crossing and rises through the
                    // crossing point to the current score.
                    barpath.moveTo(barX0 = x2, barY0);
                    barpath.lineTo(x2, barY0);
                    barpath.lineTo(x2, correctLevelY);
                    barpath.lineTo(x1, y1);

                    isAtOrAbovePassLevel = !isAtOrAbovePassLevel;
                } else {
                    barpath.lineTo(x1, y1);
                }
            }
            // Closes the last run down to the baseline under the final point and back to its
            // start, filled in the colour of the side the last score is on.
            barpath.lineTo(barX1, barY0);
            barpath.lineTo(barX0, barY0);
            int color = isAtOrAbovePassLevel ? R.attr.plot_correct_color : R.attr.plot_wrong_color;
            barPaint.setColor(Utils.getColor(context, color));
            canvas.drawPath(barpath, barPaint);


            greedPaint.setColor(Utils.getColor(context, R.attr.plot_correct_color));
            greedPaint.setStrokeWidth(plotLinesWidth);
            greedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The pass line spans the plot width; "Pass" sits roughly level with it in the right
            // padding and the percent about one text height below.
            canvas.drawLine(x0, correctLevelY, x2, correctLevelY, greedPaint);
            canvas.drawText(context.getString(R.string.Pass), x3 + passTextPaint.getTextSize() / 4, correctLevelY + passTextPaint.getTextSize() * 0.3F, passTextPaint);
            canvas.drawText(correctPercent + "%", x3 + passTextPaint.getTextSize() / 4, correctLevelY + passTextPaint.getTextSize() * 1.5F, passTextPaint);

            greedPaint.setColor(Utils.getColor(context, R.attr.app_text_color));
            greedPaint.setStrokeWidth(plotLinesWidth);
            // The left axis reaches 2 pixels below the baseline so it meets the horizontal axis.
            canvas.drawLine(leftPadding + 0, topPadding, leftPadding + 0, plotHeight + topPadding + 2, greedPaint);
            canvas.drawLine(leftPadding + 0, plotHeight + topPadding, x2, plotHeight + topPadding, greedPaint);
            for (int i = 0; i < numberOfTests; i++) {
                // One tick per plotted point, hanging strokeSize below the baseline.
                canvas.drawLine(x0 + i * step, y0, x0 + i * step, y0 + strokeSize, greedPaint);
            }
            greedPaint.setStrokeWidth(plotGreedWidth);
            // Ten grid lines from 100% at the top down to 10% in 10% steps; the baseline drawn
            // above is the 0% line and is labelled "%" instead.
            for (int i = 0; i < 10; i++) {
                canvas.drawLine(leftPadding + 0, topPadding + (float) (plotHeight * i * 0.1) , x2, topPadding + (float) (plotHeight * i * 0.1) , greedPaint );
                greedPaint.setAntiAlias(true);
                greedPaint.setStyle(Paint.Style.FILL);
                String num = String.valueOf(100 - i * 10);
                // The three-digit "100" label starts at x 0 and the rest at x 7; each label sits
                // 10 pixels below its grid line.
                canvas.drawText(num, (i == 0 ? 0 : 7), topPadding + (float) (plotHeight * i * 0.1 + 10), greedPaint);
            }
            canvas.drawText("%", 7, topPadding + (float) (plotHeight * 10 * 0.1 + 5), greedPaint);
        }
    }
}
