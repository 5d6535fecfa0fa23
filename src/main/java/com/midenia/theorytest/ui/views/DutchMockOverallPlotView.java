/*
 * Draws a history of Dutch mock exam results onto a host View's canvas, one block per stored
 * result, with the newest at the top. Each block shows the result's date and three stacked bars,
 * one per exam part. Each bar has a numbered circle, a vertical pass line at that part's
 * threshold, and a percentage label placed inside or outside the fill. Paints, the date format and
 * measured text are prepared once in the constructor. onDraw walks getResults and calls drawBar
 * three times per row; drawBar changes textPaint's colour and alignment, which onDraw resets
 * before each date.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.midenia.dutch.DutchMock;
import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.theorytest.R;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.statistics.Statistics;
import com.midenia.theorytest.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DutchMockOverallPlotView implements StatisticsPlotView {
  /**
   * Row spacing in bar heights; 4.6 × 1.25 equals the 5.75 text heights that getHeight uses,
   * keeping the two in step.
   */
  private static final float BARS_IN_LINE = 4.6f;
  private View view;
  /**
   * Formats timestamps as weekday, month, day and 12-hour time in the default locale; the single
   * Date field is reset for each row through setTime.
   */
  private SimpleDateFormat dateFormat;
  private Date date;
  private Statistics statistics;
  private String priorToUpdate;
  private Paint barBgPaint;
  private Paint barCorrectPaint;
  private Paint barWrongPaint;
  private float barHeight;
  private RectF rectF;
  private float topPadding;
  private QuestionsSource source;
  private Paint linePaint;
  private Paint textPaint;
  private Paint textPercentPaint;
  private Paint circleBgPaint;
  private String correctPercentText;
  private float correctPercentTextWidth;
  private float[] textWidths;
  private static final float BAR_HEIGHT_COEFFICIENT = 1.25f;
  /**
   * Fraction of the view width that each bar spans.
   */
  private static final float BARS_LENGTH = 0.47f;
  private int correctPercent;
  private DisplayMetrics metrics;

  public DutchMockOverallPlotView(View view) {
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

  private void init() {
    metrics = getContext().getResources().getDisplayMetrics();
    statistics = Statistics.instance(getContext());
    topPadding = getContext().getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding);
    dateFormat = new SimpleDateFormat("EEE, MMM dd, hh:mm a", Locale.getDefault());
    date = new Date();
    source = QuestionsSource.instance(getContext());
    int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.mock_bar_plot_text_size);
    // Bars are 1.25 text heights tall, for example 40 px for 32 px text.
    barHeight = textSize * BAR_HEIGHT_COEFFICIENT;

    textPaint = new Paint();
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" +
        getContext().getString(R.string.Helvetica_Neue_Medium)));
    textPaint.setAntiAlias(true);
    textPaint.setColor(Utils.getColor(getContext(), R.attr.app_text_color));

    barBgPaint = new Paint();
    barBgPaint.setStyle(Paint.Style.FILL);
    barBgPaint.setAntiAlias(true);
    barBgPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_graph_strip_background));

    circleBgPaint = new Paint();
    circleBgPaint.setStyle(Paint.Style.FILL);
    circleBgPaint.setAntiAlias(true);
    circleBgPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_graph_circle_background));

    barCorrectPaint = new Paint();
    barCorrectPaint.setStyle(Paint.Style.FILL);
    barCorrectPaint.setAntiAlias(true);
    barCorrectPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_correct_color));

    barWrongPaint = new Paint();
    barWrongPaint.setStyle(Paint.Style.FILL);
    barWrongPaint.setAntiAlias(true);
    barWrongPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_wrong_color));

    textPercentPaint = new Paint();
    textPercentPaint.setTextSize(textSize);
    textPercentPaint.setAntiAlias(true);
    textPercentPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" +
        getContext().getString(R.string.Helvetica_Neue_Medium)));

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStrokeWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.mock_plot_line_width));
    linePaint.setAntiAlias(true);
    linePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" +
        getContext().getString(R.string.Montserrat_Bold)));
    linePaint.setColor(Utils.getColor(getContext(), R.attr.dutch_mock_bar_plot_graph_correct_line_color));
    int smallTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.test_results_diagram_small_text_size);
    linePaint.setTextSize(smallTextSize);

    rectF = new RectF();
    correctPercent = ConfigImpl.INSTANCE.getPercentForCorrectMock();
    // Builds a label such as "65 % " followed by the localised Pass string; its width is then
    // summed from glyph widths measured with linePaint's bold font and small text size.
    correctPercentText = correctPercent + " % " + getContext().getString(R.string.Pass);
    textWidths = new float[correctPercentText.length()];
    linePaint.getTextWidths(correctPercentText, textWidths);

    for (int i = 0; i < textWidths.length; i++) {
      correctPercentTextWidth += textWidths[i];
    }

    priorToUpdate = getContext().getString(R.string.Prior_to_update);
  }

  public int getHeight() {
    // Height is results × 5.75 × text size, truncated, plus top padding; 3 results at 30 px text
    // give 517 plus the padding.
    return (int) (getResults().size() * 5.75f *
        getContext().getResources().getDimensionPixelSize(R.dimen.mock_bar_plot_text_size)) +
        getContext().getResources().getDimensionPixelSize(R.dimen.mock_plot_top_padding);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Drawing depends on the general mock statistics list being non-empty, while the rows
    // themselves come from getResults.
    if (statistics.getMockStatistics().size() != 0) {
      // The bar starts at 53% of the width minus half a bar height, so its right cap ends at the
      // edge. With width 1000 and barHeight 40, the bar starts at 510 and ends at 980, and the cap
      // reaches 1000.
      float barStartX = getWidth() - getWidth() * BARS_LENGTH - barHeight / 2;
      float barLength = getWidth() * BARS_LENGTH;
      ArrayList<long []> mockStatistics = getResults();

      for (int i = 0; i < mockStatistics.size(); i++) {
        float y1 = topPadding + barHeight * BARS_IN_LINE * i;
        // Reads the list from its end, so the last stored result is drawn first, at the top.
        long [] values = mockStatistics.get(mockStatistics.size() - 1 - i);
        // Each entry holds the part 1 and part 2 percentages at indices 0 and 1, the timestamp in
        // milliseconds at 2 and the part 3 percentage at 3.
        long partOnePercent = values[0];
        long partTwoPercent = values[1];
        long date = values[2];
        long partThreePercent = values[3];
        this.date.setTime(date);
        String s = dateFormat.format(this.date);
        // Colour and alignment are reset here because drawBar leaves textPaint set for its last
        // label.
        textPaint.setColor(Utils.getColor(getContext(), R.attr.app_text_color));
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(s, 0, y1, textPaint);
        // The first bar's bottom shares the date's baseline, and the next two sit 1.35 and 2.7 bar
        // heights lower; each part's pass threshold comes from DutchMock.
        drawBar(canvas, barStartX, y1, barLength, (int) partOnePercent, DutchMock.correctPercentPart1, 1);

        float y2 = y1 + barHeight * 1.35f;
        drawBar(canvas, barStartX, y2, barLength, (int) partTwoPercent, DutchMock.correctPercentPart2, 2);

        float y3 = y1 + barHeight * 2.7f;
        drawBar(canvas, barStartX, y3, barLength, (int) partThreePercent, DutchMock.correctPercentPart3, 3);
      }
    }
  }

  private void drawBar(Canvas canvas, float x1, float y, float barWidth, int percent, int correctPercent, int num) {
    float x2 = x1 + barWidth;
    byte isCorrect = (percent >= correctPercent) ? (byte) 1 : (byte) 0;
    // Results under 10% count as having no result. No fill, coloured left cap or percentage label
    // is drawn for them, though the track, circle and pass line still are.
    byte hasResult = (percent >= 10) ? (byte) 1 : (byte) 0;
    canvas.drawRect(x1, y - barHeight, x2, y, barBgPaint);
    // End of the fill, which also anchors the percentage label.
    float xPercentPosition = x1 + barWidth * percent / 100F;

    if (hasResult == 1)
      canvas.drawRect(x1, y - barHeight, xPercentPosition, y, isCorrect == 1 ? barCorrectPaint : barWrongPaint);

    rectF.set(x2 - barHeight / 2, y - barHeight, x2 + barHeight / 2, y);
    canvas.drawArc(rectF, -90, 180, true, barBgPaint);

    // The right cap is coloured only at exactly 100, when the fill reaches it.
    if (percent == 100)
      canvas.drawArc(rectF, -90, 180, true, isCorrect == 1 ? barCorrectPaint : barWrongPaint);

    rectF.set(x1 - barHeight / 2, y - barHeight, x1 + barHeight / 2, y);
    canvas.drawArc(rectF, 90, 180, true, barBgPaint);

    if (percent > 0 && hasResult == 1) {
      canvas.drawArc(rectF, 90, 180, true, isCorrect == 1 ? barCorrectPaint : barWrongPaint);
    }

    rectF.set(x1 - barHeight / 2, y - barHeight, x1 + barHeight / 2, y);
    float offsetCircle = 0.25f;
    // The part-number badge is a circle of radius 0.43 bar heights, centred a quarter bar height
    // right of the bar start and halfway up the bar. The number is centred in it, with its
    // baseline lowered by 0.4 text sizes.
    float xCircle = x1 + barHeight * offsetCircle;
    float yCircle = y - barHeight / 2;
    float rCircle = barHeight * 0.43f;
    canvas.drawCircle(xCircle, yCircle, rCircle, circleBgPaint);
    textPaint.setColor(ContextCompat.getColor(getContext(), R.color._blue_2));
    textPaint.setTextAlign(Paint.Align.CENTER);
    float offsetY = textPaint.getTextSize() * 0.4f;
    canvas.drawText(String.valueOf(num), xCircle, yCircle + offsetY, textPaint);
    // The pass line's x is truncated to whole pixels. For x1 510, barWidth 470 and threshold 65,
    // the position is 815.5, drawn at 815.
    float xPassLinePosition = (int) (x1 + barWidth * correctPercent / 100F);
    canvas.drawLine(xPassLinePosition, y, xPassLinePosition, y - barHeight, linePaint);
    String s = String.format(Locale.getDefault(), "%d%%", percent);
    float [] widths = new float[s.length()];
    textPaint.getTextWidths(s, widths);
    // Each += into the int truncates the running sum, giving a whole-pixel label width.
    int textWidth = 0;
    for (int i = 0; i < widths.length; i++) {
      textWidth += widths[i];
    }
    // If the label, right-aligned at the fill end, would reach the badge, it is drawn left-aligned
    // just after the fill in the normal text colour. Otherwise it sits inside the fill,
    // right-aligned, in the badge colour. With x1 510, barWidth 470, barHeight 40 and a 50 px
    // label, 20% ends the fill at 604 and fits inside (554 > 537.2), while 12% ends at 566.4 and
    // goes outside.
    if (xCircle + rCircle >= xPercentPosition - textWidth) {
      textPaint.setColor(Utils.getColor(getContext(), R.attr.app_text_color));
      textPaint.setTextAlign(Paint.Align.LEFT);
    } else {
      textPaint.setColor(Utils.getColor(getContext(), R.attr.mock_bar_plot_graph_circle_background));
      textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    if (hasResult == 1)
      canvas.drawText(s, xPercentPosition, yCircle + offsetY, textPaint);
  }

  /**
   * Rows come from the Dutch mock statistics list in stored order.
   */
  private ArrayList<long []> getResults() {
    return statistics.getDutchMockStatistics();
  }

  /**
   * Has no effect here; this plot draws no locked rows.
   */
  @Override
  public void updateNumberOfUnlockTopics() {

  }
}
