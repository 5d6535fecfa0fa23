/*
 * Draws a per-topic bar plot of mock exam results onto a host View that it wraps, with one row per
 * topic showing the topic name, a percentage or padlock, and a rounded bar. init loads paints,
 * topic names and the pass threshold once. onDraw averages all stored mock results through
 * getResultsByTopic, weighting recent mocks more, and colours each row against the threshold. No
 * percentage appears until updateNumberOfUnlockTopics has run, since the unlocked count starts at
 * zero.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.refactoring.utils.ExtensionsKt;
import com.midenia.theorytest.R;
import com.midenia.theorytest.app.AccessManager;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.statistics.Statistics;
import com.midenia.theorytest.utils.Utils;

public class BarPlotView implements StatisticsPlotView {

    private View view;

    private DisplayMetrics metrics;
    private Statistics statistics;

    private Paint barBgPaint;
    private Paint barCorrectPaint;
    private Paint barWrongPaint;
    private Paint textPaint;
    private Paint textPercentPaint;
    private RectF rectF;

    private Drawable lockImage;
    private int textSize;
    private float barHeight;
    private String[] texts;
    private float topPadding;
    private QuestionsSource source;

    /**
     * Threshold from config; a topic result at or above it is drawn in the correct colours.
     */
    private int correctPercent;

    /**
     * Starts at zero, so every row shows the padlock until updateNumberOfUnlockTopics runs; rows
     * whose index is below this count show their percentage.
     */
    private int numberOfUnlockTopics;

    public BarPlotView(View plotView) {
        this.view = plotView;
        init();
    }

    private Context getContext() {
        return view.getContext();
    }

    private int getWidth() {
        return view.getWidth();
    }

    private void invalidate() {
        view.invalidate();
    }

    /**
     * Matches onDraw's row spacing of 2.5 text heights per topic plus the top padding once, e.g.
     * 10 topics at 20 px with 30 px padding give 530 px.
     */
    @Override
    public int getHeight() {
        return (int) (QuestionsSource.instance(getContext()).getNumberOfTopics() * 2.5f * getContext().getResources().getDimensionPixelSize(R.dimen.mock_bar_plot_text_size) + getContext().getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding));
    }

    private void init() {
        metrics = getContext().getResources().getDisplayMetrics();
        statistics = Statistics.instance(getContext());

        topPadding = getContext().getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding);
        source = QuestionsSource.instance(getContext());
        texts = source.getTopicNames();
        textSize = getContext().getResources().getDimensionPixelSize(R.dimen.mock_bar_plot_text_size);
        barHeight = textSize;

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.Helvetica_Neue_Medium)));
        textPaint.setColor(Utils.getColor(getContext(), R.attr.app_text_color));
        textPaint.setAntiAlias(true);

        barBgPaint = new Paint();
        barBgPaint.setStyle(Paint.Style.FILL);
        barBgPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_graph_strip_background));
        barBgPaint.setAntiAlias(true);

        barCorrectPaint = new Paint();
        barCorrectPaint.setStyle(Paint.Style.FILL);
        barCorrectPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_correct_color));
        barCorrectPaint.setAntiAlias(true);

        barWrongPaint = new Paint();
        barWrongPaint.setStyle(Paint.Style.FILL);
        barWrongPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_wrong_color));
        barWrongPaint.setAntiAlias(true);

        textPercentPaint = new Paint();
        textPercentPaint.setTextSize(textSize);
        textPercentPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.Helvetica_Neue_Medium)));
        textPercentPaint.setAntiAlias(true);

        rectF = new RectF();

        correctPercent = ConfigImpl.INSTANCE.getPercentForCorrectMock();

        lockImage = ContextCompat.getDrawable(getContext(), R.drawable.padlock);

    }

    @Override
    public void onDraw(final Canvas canvas) {
        // getResultsByTopic divides by the summed weights, so it runs only when at least one mock
        // result exists; otherwise no rows are drawn.
        if (statistics.getMockStatistics().size() != 0) {
            float[] results = getResultsByTopic();

            // For a 1000 px wide view with 20 px bars, the graph is 400 px, the percentage sits at
            // x 530, and the strip runs from 580 to 980, leaving half a bar height for each
            // rounded cap.
            float mockBarPlotGraphWidth = 0.4f * getWidth();

            float mockBarPlotPercentEnd = getWidth() - mockBarPlotGraphWidth - barHeight * 3.5f;
            float mockBarPlotGraphStripStart = getWidth() - mockBarPlotGraphWidth - barHeight / 2.0f;
            float mockBarPlotGraphStripEnd = getWidth() - barHeight / 2.0f;

            for (int i = 0; i < source.getNumberOfTopics(); i++) {
                // Each y is a text baseline; the bar fills the bar height above it, and rows are
                // 2.5 bar heights apart.
                float currentTextLineY = topPadding + i * 2.5f * barHeight;
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(
                        texts[i] + ":",
                        0,
                        currentTextLineY,
                        textPaint);
                float value = results[i];
                boolean correct = value >= correctPercent;

                textPercentPaint.setColor(Utils.getColor(getContext(), correct ? R.attr.mock_bar_plot_correct_percent_text_color : R.attr.mock_bar_plot_wrong_percent_text_color));
                // textPercentPaint keeps the default left alignment, so the percentage starts at
                // mockBarPlotPercentEnd; the padlock is a text-sized square at the same spot.
                if (i < numberOfUnlockTopics) {
                    canvas.drawText(String.format("%d%%", (int) value),
                            mockBarPlotPercentEnd,
                            currentTextLineY,
                            textPercentPaint);
                } else {
                    lockImage.setBounds((int) mockBarPlotPercentEnd, (int) currentTextLineY - textSize,  (int) mockBarPlotPercentEnd + textSize, (int) currentTextLineY);
                    lockImage.draw(canvas);
                }

                canvas.drawRect(
                        mockBarPlotGraphStripStart,
                        currentTextLineY - barHeight,
                        mockBarPlotGraphStripEnd,
                        currentTextLineY,
                        barBgPaint);

                // Fill length is proportional to the percentage, e.g. 45 on a 400 px graph fills
                // 180 px.
                canvas.drawRect(
                        mockBarPlotGraphStripStart,
                        currentTextLineY - barHeight,
                        mockBarPlotGraphStripStart + value * mockBarPlotGraphWidth / 100,
                        currentTextLineY,
                        correct ? barCorrectPaint : barWrongPaint);

                // Right cap: a half disc centred on the strip end, swept clockwise from the top;
                // it takes the bar colour only at exactly 100.
                rectF.set(mockBarPlotGraphStripEnd - barHeight / 2.0f,
                        currentTextLineY - barHeight,
                        mockBarPlotGraphStripEnd + barHeight / 2.0f,
                        currentTextLineY);

                canvas.drawArc(rectF, -90, 180, true, barBgPaint);

                if (value == 100) {
                    canvas.drawArc(rectF, -90, 180, true, correct ? barCorrectPaint : barWrongPaint);
                }

                // Left cap: the half disc from bottom round to top at the strip start, coloured as
                // soon as the result is above zero.
                rectF.set(mockBarPlotGraphStripStart - barHeight / 2.0f,
                        currentTextLineY - barHeight,
                        mockBarPlotGraphStripStart + barHeight / 2.0f,
                        currentTextLineY);

                canvas.drawArc(rectF, 90.0f, 180, true, barBgPaint);

                if (value > 0) {
                    canvas.drawArc(rectF, 90.0f, 180, true, correct ? barCorrectPaint : barWrongPaint);
                }

            }
        }
        // Schedules another draw after every frame, including when no mock results exist.
        invalidate();
    }

    /**
     * Weight k is 0.7^(k+1) and mock j takes weights[n-1-j], so with three mocks the first gets
     * 0.343 and the last 0.7 out of a total 1.533. Topic i is read from entry i+2 of each mock
     * array; a mock too short for that topic adds nothing but still counts in the total.
     */
    protected float[] getResultsByTopic() {
        int topics = QuestionsSource.instance(getContext()).getNumberOfTopics();
        float[] sums = new float[topics];

        float[] weights = new float[statistics.getMockStatistics().size()];
        float total = 0;
        for (int i = 0; i < weights.length; i++) {
            weights[i] = (float) Math.pow(0.7f, i + 1);
            total += weights[i];
        }

        float invTotal = 1.0f / total;

        for (int i = 0; i < QuestionsSource.instance(getContext()).getNumberOfTopics(); i++) {
            sums[i] = 0;
            // later mock results get the larger weights
            for (int j = 0; j < weights.length; j++) {
                if (statistics.getMockStatistics().get(j).length > 2 + i)
                    sums[i] += statistics.getMockStatistics().get(j)[i + 2] * weights[weights.length - (j + 1)];
            }
            sums[i] *= invTotal;
            sums[i] = round(sums[i], 2);
        }
        return sums;
    }

    @Override
    public void updateNumberOfUnlockTopics() {
        AccessManager accessManager = ExtensionsKt.appModule(getContext()).getAccessManager();
        numberOfUnlockTopics = 0;
        for (int i = 0; i < source.getNumberOfTopics(); i++) {
            if (!accessManager.isLockedTopic(i)) {
                numberOfUnlockTopics ++;
            }
        }
    }

    /**
     * Rounds half up by truncation: places 2 gives scale 100, so 45.678 becomes 4567.8, the 0.8
     * fraction adds one, and 4568 / 100 gives 45.68. Any places below 2 uses scale 10.
     */
    private float round(float val, int places) {
        int scale = 10;
        for (int i = 1; i < places; i ++) {
            scale *= 10;
        }
        float tmp = val * scale;
        int result = (int) (tmp - (int) tmp >= 0.5f ? tmp + 1 : tmp);
        return ((float) result) / scale;
    }
}
