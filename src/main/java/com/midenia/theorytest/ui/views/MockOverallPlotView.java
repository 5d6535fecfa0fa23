/*
 * Draws the stored mock-exam results as horizontal bars, one row per result with the newest first,
 * each labelled with its date and percentage and colored by whether it reaches the configured pass
 * threshold. The class wraps a host View, and context, width and redraws all go through that view.
 * init builds the paints and measures the threshold label once. onDraw reads results and times
 * from the shared Statistics instance on every call, and getHeight sizes the host for the same row
 * count.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.theorytest.R;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.statistics.Statistics;
import com.midenia.theorytest.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MockOverallPlotView implements StatisticsPlotView {

    private View view;
    private DisplayMetrics metrics;
    private Statistics statistics;
    private float topPadding;

    private SimpleDateFormat dateFormat;
    private Date date;
    private ArrayList<Integer> results;
    private ArrayList<Long> times;
    private QuestionsSource source;
    private Paint textPaint;
    private Paint barBgPaint;
    private Paint barCorrectPaint;
    private Paint barWrongPaint;
    private Paint textPercentPaint;
    private Paint linePaint;
    private RectF rectF;
    private float[] textWidths;

    private float correctPercentTextWidth;

    private float barHeight;

    private int correctPercent;
    private String correctPercentText;
    private String priorToUpdate;

    public MockOverallPlotView(View view) {
        // The view must be assigned before init, because init reaches the context through it.
        this.view = view;
        init();
    }

    private void init() {
        metrics = getContext().getResources().getDisplayMetrics();
        statistics = Statistics.instance(getContext());
        topPadding = getContext().getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding);
        dateFormat = new SimpleDateFormat("EEE, MMM dd, hh:mm a", Locale.getDefault());
        date = new Date();
        results = new ArrayList<>();
        times = new ArrayList<>();

        source = QuestionsSource.instance(getContext());

        barHeight = getContext().getResources().getDimensionPixelSize(R.dimen.mock_bar_plot_text_size);

        textPaint = new Paint();
        textPaint.setTextSize(barHeight);
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.Helvetica_Neue_Medium)));
        textPaint.setColor(Utils.getColor(getContext(), R.attr.app_text_color));

        barBgPaint = new Paint();
        barBgPaint.setStyle(Paint.Style.FILL);
        barBgPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_graph_strip_background));

        barCorrectPaint = new Paint();
        barCorrectPaint.setStyle(Paint.Style.FILL);
        barCorrectPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_correct_color));

        barWrongPaint = new Paint();
        barWrongPaint.setStyle(Paint.Style.FILL);
        barWrongPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_wrong_color));

        textPercentPaint = new Paint();
        textPercentPaint.setTextSize(barHeight);
        textPercentPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.Helvetica_Neue_Medium)));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(2);
        linePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.Montserrat_Bold)));
        linePaint.setColor(Utils.getColor(getContext(), R.attr.app_accent_text_color));
        int smallTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.test_results_diagram_small_text_size);
        linePaint.setTextSize(smallTextSize);

        rectF = new RectF();

        // The threshold label is measured once by summing per-character widths, so onDraw can
        // place it beside the threshold line without measuring it again.
        correctPercent = ConfigImpl.INSTANCE.getPercentForCorrectMock();
        correctPercentText = correctPercent + " % " + getContext().getString(R.string.Pass);
        textWidths = new float[correctPercentText.length()];
        linePaint.getTextWidths(correctPercentText, textWidths);
        for (int i = 0; i < textWidths.length; i++) {
            correctPercentTextWidth += textWidths[i];
        }

        priorToUpdate = getContext().getString(R.string.Prior_to_update);
    }

    /**
     * These helpers forward to the wrapped view, because this class is not itself a View.
     */
    private Context getContext() {
        return view.getContext();
    }

    private int getWidth() {
        return view.getWidth();
    }

    private void invalidate() {
        view.invalidate();
    }

    @Override
    public int getHeight() {
        // Each row takes 2.5 text heights, plus the top padding once. Four entries with 40 px text
        // and 100 px padding give 4 * 2.5 * 40 + 100 = 500. The row count is the number of
        // stored mock results, as onDraw draws.
        int size = (int) (Statistics.instance(getContext()).getMockStatistics().size() * 2.5f
                * getContext().getResources().getDimensionPixelSize(R.dimen.mock_bar_plot_text_size));
        return size + getContext().getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With nothing stored, nothing is drawn, but a redraw is still requested, so the plot
        // appears once results exist.
        if (statistics.getMockStatistics().size() == 0) {
            invalidate();
            return;
        }

        // Bars take the right 40% of the width, inset by half a bar height at each end for the
        // round caps. A width of 1000 and a bar height of 40 put the percent text at 460, the bar
        // start at 580 and the bar end at 980, and the right cap then reaches 1000.
        float barMaxWidth = getWidth() * 0.4f;
        float percentTextX = getWidth() - barMaxWidth - barHeight * 3.5f;
        float vertLineX0 = getWidth() - barMaxWidth - barHeight / 2;
        float vertLineX1 = getWidth() - barHeight / 2;

        ArrayList<Integer> items = getResults();
        ArrayList<Long> times = getTimes();

        for (int k = 0; k < items.size(); k++) {
            // Rows are 2.5 bar heights apart, and y0 is the text baseline; the bar fills one bar
            // height directly above it.
            float y0 = topPadding + barHeight * 2.5f * k;
            // Results recorded before item times were stored have no date
            String rowLabel;
            // Times are matched to results from the end of both lists. With five results and three
            // times, rows 0 to 2 use times 2, 1 and 0, while rows 3 and 4 get negative indexes and
            // show the prior-to-update label.
            if (times.size() - 1 - k < 0) {
                rowLabel = priorToUpdate;
            } else {
                // One Date object is reset for each row instead of allocating a new one.
                date.setTime(times.get(times.size() - 1 - k));
                rowLabel = dateFormat.format(date);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(rowLabel, 0, y0, textPaint);

            // k counts from the end of the list, so the last stored result is drawn in the top
            // row.
            int percent = items.get(items.size() - 1 - k);
            boolean pass = percent >= correctPercent;
            textPercentPaint.setColor(Utils.getColor(getContext(),
                    pass ? R.attr.mock_bar_plot_correct_percent_text_color : R.attr.mock_bar_plot_wrong_percent_text_color));
            canvas.drawText(String.format(Locale.getDefault(), "%d%%", percent), percentTextX, y0, textPercentPaint);

            canvas.drawRect(vertLineX0, y0 - barHeight, vertLineX1, y0, barBgPaint);
            // The colored part grows from the bar start by the percent of the maximum width: 50%
            // of a 400 px bar fills 200 px.
            canvas.drawRect(vertLineX0, y0 - barHeight, vertLineX0 + barMaxWidth * percent / 100f, y0, pass ? barCorrectPaint : barWrongPaint);

            // The right cap (from -90 through 180 degrees) is colored only at 100%, when the fill
            // reaches the end; the left cap is colored for any result above 0.
            rectF.set(vertLineX1 - barHeight / 2, y0 - barHeight, vertLineX1 + barHeight / 2, y0);
            canvas.drawArc(rectF, -90, 180, true, barBgPaint);
            if (percent == 100) {
                canvas.drawArc(rectF, -90, 180, true, pass ? barCorrectPaint : barWrongPaint);
            }

            rectF.set(vertLineX0 - barHeight / 2, y0 - barHeight, vertLineX0 + barHeight / 2, y0);
            canvas.drawArc(rectF, 90, 180, true, barBgPaint);
            if (percent > 0)
                canvas.drawArc(rectF, 90, 180, true, pass ? barCorrectPaint : barWrongPaint);
        }

        // The threshold line sits at the pass percentage of the bar width: a bar start of 580, a
        // width of 400 and a threshold of 80 put it at 900. It runs from above the first row to
        // the last row's baseline. Its label is shifted left by 80% of its width, so most of the
        // label sits left of the line.
        int correctPercentX = (int) (vertLineX0 + barMaxWidth * correctPercent / 100f);
        canvas.drawLine(correctPercentX, topPadding - 1.7f * barHeight,
                correctPercentX, topPadding + barHeight * 2.5f * (items.size() - 1), linePaint);
        canvas.drawText(correctPercentText, correctPercentX - correctPercentTextWidth * 0.8f,
                topPadding - 1.9f * barHeight, linePaint);

        // A redraw is requested after every draw, so the plot keeps repainting and shows changes
        // in Statistics.
        invalidate();
    }

    private ArrayList<Integer> getResults() {
        results.clear();
        for (int i = 0; i < statistics.getMockStatistics().size(); i++) {
            // Only the second element of each stored entry is plotted, and onDraw reads it as the
            // percentage.
            results.add(statistics.getMockStatistics().get(i)[1]);
        }
        return results;
    }

    private ArrayList<Long> getTimes() {
        times.clear();
        times = statistics.getMockItemsTime();
        return times;
    }

    @Override
    public void updateNumberOfUnlockTopics() {
    }

}
