/*
 * Delegates all plot work to a StatisticsPlotView chosen once in the constructor from the byTopic
 * attribute and the is_dutch_mock boolean resource. Height queries and unlock-count updates are
 * forwarded to that delegate, and drawing paints the delegate onto this view's canvas after the
 * base View draws.
 */
package com.midenia.theorytest.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.midenia.theorytest.R;

/**
 * Hosts the mock statistics plot of mock_menu_fragment: by topic (BarPlotView) when the byTopic
 * attribute is set, else overall (MockOverallPlotView); the Dutch versions for the Dutch mock.
 */
public class MockPlotView extends View {
    /**
     * Set only in the constructor; every draw and height query goes to it.
     */
    private final StatisticsPlotView plotView;

    /**
     * Only this XML-inflation constructor exists, so the view is meant to come from a layout;
     * byTopic defaults to false when the attribute is absent.
     */
    public MockPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MockPlotView);
        boolean byTopic = attributes.getBoolean(R.styleable.MockPlotView_byTopic, false);
        // Recycled as soon as the flag is read, as TypedArray requires.
        attributes.recycle();
        boolean dutch = getResources().getBoolean(R.bool.is_dutch_mock);
        if (byTopic) {
            plotView = dutch ? new DutchBarPlotView(this) : new BarPlotView(this);
        } else {
            plotView = dutch ? new DutchMockOverallPlotView(this) : new MockOverallPlotView(this);
        }
    }

    public int getPlotHeight() {
        return plotView.getHeight();
    }

    public void updateNumberOfUnlockTopics() {
        plotView.updateNumberOfUnlockTopics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the plot paints over the background.
        plotView.onDraw(canvas);
    }
}
