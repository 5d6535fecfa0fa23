/*
 * Draws one labelled horizontal bar per topic onto a host View's canvas, showing a weighted
 * average of the user's mock results for that topic. onDraw calls getResultsByTopic, which blends
 * every stored mock with weights favouring the latest one. For each topic row, drawTopicName
 * writes the name and drawBar paints either the score label or a padlock, then the track and the
 * fill. All paints and sizes are built once in the constructor. numberOfUnlockTopics starts at
 * zero, so every row shows a padlock until updateNumberOfUnlockTopics is called.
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
import com.midenia.theorytest.R;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.statistics.Statistics;
import com.midenia.theorytest.utils.Utils;

import java.util.Locale;

public class DutchBarPlotView implements StatisticsPlotView {
  /**
   * Vertical step between topic rows, in multiples of the text size; getHeight and onDraw both use
   * it, so the reported height matches the drawn rows.
   */
  private static final float BARS_IN_LINE_COEFFICIENT = 3.75f;
  private View view;
  private Paint textPaint;
  private String[] texts;
  private Statistics statistics;
  private Paint barBgPaint;
  private Paint barCorrectPaint;
  private Paint barWrongPaint;
  private int textSize;
  private float barHeight;
  private RectF rectF;
  private float topPadding;
  private QuestionsSource source;
  private Paint textPercentPaint;
  private Drawable lockImage;
  /**
   * Pass threshold from config; a topic whose weighted result is at or above it is painted with
   * the correct colours.
   */
  private int correctPercent;
  /**
   * Rows whose index is at or beyond this count are drawn as locked; it stays zero until
   * updateNumberOfUnlockTopics runs.
   */
  private int numberOfUnlockTopics;
  private DisplayMetrics metrics;

  public DutchBarPlotView(View view) {
    this.view = view;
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
   * Height needed for all rows is topics × 3.75 × text size plus top padding. For example, 10
   * topics at 30 px with 20 px padding give 1125 + 20 = 1145 px.
   */
  public int getHeight() {
    return (int) (QuestionsSource.instance(getContext()).getNumberOfTopics() *
        BARS_IN_LINE_COEFFICIENT *
        getContext().getResources().getDimensionPixelSize(R.dimen.mock_bar_plot_text_size) +
        getContext().getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding));
  }

  private void init() {
    metrics = getContext().getResources().getDisplayMetrics();
    statistics = Statistics.instance(getContext());
    topPadding = getContext().getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding);
    source = QuestionsSource.instance(getContext());
    texts = source.getTopicNames();
    textSize = getContext().getResources().getDimensionPixelSize(R.dimen.mock_bar_plot_text_size);
    // Bars are exactly one text line high, so barHeight and textSize are interchangeable in the
    // layout math.
    barHeight = textSize;

    textPaint = new Paint();
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" +
        getContext().getString(R.string.Helvetica_Neue_Medium)));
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
    textPercentPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" +
        getContext().getString(R.string.Helvetica_Neue_Medium)));
    textPercentPaint.setAntiAlias(true);

    rectF = new RectF();
    correctPercent = ConfigImpl.INSTANCE.getPercentForCorrectMock();
    lockImage = ContextCompat.getDrawable(getContext(), R.drawable.padlock);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Nothing is drawn until at least one mock exists, which also keeps getResultsByTopic from
    // normalising by a zero weight sum.
    if (statistics.getMockStatistics().size() != 0) {
      float[] resultsByTopic = getResultsByTopic();
      float coef = 0.7f;
      float barLength = coef * getWidth();
      float rectOffset = barHeight / 2;
      // The bar takes 70% of the width and starts at 30% minus half a bar height, so its rounded
      // right cap of radius barHeight/2 ends exactly at the right edge. With width 1000 and
      // barHeight 30, the bar starts at 285 and ends at 985, and the cap reaches 1000.
      float barStartX = getWidth() - getWidth() * coef - rectOffset;

      for (int i = 0; i < source.getNumberOfTopics(); i++) {
        float y1 = topPadding + barHeight * BARS_IN_LINE_COEFFICIENT * i;
        drawTopicName(canvas, texts[i], y1);

        float percent = resultsByTopic[i];
        // The bar's bottom sits 1.35 text heights below the topic name's baseline.
        float y2 = y1 + barHeight * 1.35f;
        drawBar(canvas, barStartX, y2, barLength, percent, correctPercent,
            i >= numberOfUnlockTopics);
      }
    }
    // Requests another draw after every pass, so the host view keeps redrawing.
    invalidate();
  }

  /**
   * Accumulates glyph widths until they reach the view width, then cuts the text three characters
   * before that glyph and appends "..." with no colon; text that fits is drawn whole with a
   * trailing colon. With 20 px glyphs and a 300 px view, the sum hits 300 at index 14, leaving 11
   * characters plus the ellipsis.
   */
  private void drawTopicName(Canvas canvas, String text, float y) {
    textPaint.setTextAlign(Paint.Align.LEFT);
    int chars;
    float[] widths = new float[text.length()];
    textPaint.getTextWidths(text, widths);
    float minusOffset = 3;
    String postfix = "...";
    String ellipsize = null;
    float sum = 0;
    for (int j = 0; j < widths.length; j++) {
      chars = j;
      sum += widths[j];
      if (sum >= getWidth()) {
        ellipsize = text.substring(0, chars - (int) minusOffset) + postfix;
        break;
      }
    }
    canvas.drawText(ellipsize != null ? ellipsize : text + ":", 0, y, textPaint);
  }

  private void drawBar(Canvas canvas, float x1, float y, float barWidth,
                       float percent, int correctPercent, boolean isLocked) {
    // Compares the float result with the integer threshold, so 64.99 against 65 counts as a fail.
    byte isCorrect = (percent >= correctPercent) ? (byte) 1 : (byte) 0;
    float x2 = x1 + barWidth;
    float circleRadius = barHeight * 1.75f;
    // The percentage label or padlock sits 3.5 bar heights left of the bar start, which is 105 px
    // when barHeight is 30.
    float xPercentPosition = x1 - circleRadius * 2;
    textPercentPaint.setColor(Utils.getColor(getContext(), isCorrect == 1 ?
        R.attr.mock_bar_plot_correct_percent_text_color : R.attr.mock_bar_plot_wrong_percent_text_color));
    if (!isLocked)
      canvas.drawText(String.format(Locale.getDefault(), "%d%%", (int) percent),
          xPercentPosition, y, textPercentPaint);
    else {
      // The padlock is a textSize square whose bottom edge lies on the bar's bottom.
      lockImage.setBounds((int) xPercentPosition, (int) y - textSize, (int) xPercentPosition + textSize, (int) y);
      lockImage.draw(canvas);
    }

    canvas.drawRect(x1, y - barHeight, x2, y, barBgPaint);
    // The fill length is percent/100 of barWidth, laid over the full-width background track.
    canvas.drawRect(x1,
            y - barHeight,
            x1 + barWidth * percent / 100F,
            y,
            isCorrect == 1 ? barCorrectPaint : barWrongPaint);
    rectF.set(x2 - barHeight / 2, y - barHeight, x2 + barHeight / 2, y);
    canvas.drawArc(rectF, -90, 180, true, barBgPaint);
    // The right half-circle cap is coloured only at exactly 100, when the fill reaches it;
    // otherwise it stays background.
    if (percent == 100) {
      canvas.drawArc(rectF, -90, 180, true, isCorrect == 1 ? barCorrectPaint : barWrongPaint);
    }
    rectF.set(x1 - barHeight / 2, y - barHeight, x1 + barHeight / 2, y);
    canvas.drawArc(rectF, 90, 180, true, barBgPaint);
    // The left cap is coloured for any non-zero result, so even a tiny fill shows a rounded start.
    if (percent > 0)
      canvas.drawArc(rectF, 90, 180, true, isCorrect == 1 ? barCorrectPaint : barWrongPaint);
  }

  /*
   * Calculates user's results by every topic based on mock statistics using exponential
   * weighting with smoothing coefficient = 0.7.
   * */
  protected float[] getResultsByTopic() {
    float [] results = new float[QuestionsSource.instance(getContext()).getNumberOfTopics()];
    int mocks = statistics.getMockStatistics().size();
    float [] coefficients = new float[mocks];
    float coef = 0.7f;
    float sumCoefficients = 0;

    for (int i = 0; i < coefficients.length; i++) {
      // Weights run 0.7, 0.49, 0.343 and so on, one per stored mock.
      coefficients[i] = (float) Math.pow(coef, i + 1);
      sumCoefficients += coefficients[i];
    }

    float normalization = 1 / sumCoefficients;

    for (int j = 0; j < QuestionsSource.instance(getContext()).getNumberOfTopics(); j++) {
      results[j] = 0;

      for (int i = 0; i < coefficients.length; i++) {
        if (statistics.getMockStatistics().get(i).length > j + 2) {
          // Topic scores start at index 2 of each mock array. Weights are applied in reverse, so
          // the last mock in the list gets the largest weight, 0.7, and the first gets the
          // smallest. A mock too short for topic j adds nothing, but its weight still counts in
          // the normalisation, which lowers the result.
          results[j] += statistics.getMockStatistics().get(i)[j + 2] * coefficients[mocks - (i + 1)];
        }
      }

      // With two mocks scoring 50 and then 80, the result is (50×0.49 + 80×0.7) / 1.19 = 80.5 /
      // 1.19 ≈ 67.647, which rounds to 67.65.
      results[j] *= normalization;
      results[j] = round(results[j], 2);
    }

    return results;
  }

  /**
   * Sets the unlocked count to the total number of topics, counting them one by one, which unlocks
   * every row.
   */
  public void updateNumberOfUnlockTopics() {
    numberOfUnlockTopics = 0;
    for (int i = 0; i < source.getNumberOfTopics(); i++) {
      numberOfUnlockTopics++;
    }
  }

  /**
   * Rounds half up by scaling with e, truncating, and adding one when the dropped fraction is at
   * least 0.5. e starts at 10, so zero places behaves like one. For example, 67.647 becomes
   * 6764.7, then 6765, then 67.65.
   */
  private float round(float value, int signsAfterPoint) {
    int e = 10;
    for (int i = 1; i < signsAfterPoint; i++) {
      e *= 10;
    }
    value *= e;
    final float fraction = (float) (value - (int) value);
    value = (float) ((int) value + ((fraction >= 0.5f)? 1 : 0));
    return value / e;
  }
}
