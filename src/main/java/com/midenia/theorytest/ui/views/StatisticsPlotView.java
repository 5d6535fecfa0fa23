package com.midenia.theorytest.ui.views;

import android.graphics.Canvas;

/**
 * A mock statistics plot drawn into a host view (MockPlotView).
 */
public interface StatisticsPlotView {
    /**
     * The height the plot needs, in pixels.
     */
    int getHeight();

    void onDraw(Canvas canvas);

    void updateNumberOfUnlockTopics();
}
