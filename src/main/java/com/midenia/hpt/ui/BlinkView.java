/*
 * Draws a blinking red ring over the video once playback reaches the first hazard's start, as a
 * hint that is shown only while preferences allow it. On each draw the view reads the position
 * from the attached MediaPlayer and shows the ring during the later half of every 500 ms period.
 * Then it invalidates itself, so drawing never stops. The first time the ring appears in a clip,
 * it writes to Prefs to turn off the global hint and, for clips with an "important" value, that
 * clip's own hint. setVideo, or updateClipStatus, must be called before drawing to load these
 * flags.
 */
package com.midenia.hpt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.midenia.hpt.util.Prefs;
import com.midenia.refactoring.data.hpt.video.model.VideoInfo;

public class BlinkView extends View {
    public static final String SHOULD_SHOW_BLINK = "shouldShowBlink";
    public static final float LINE_WIDTH_DP = 2;
    /**
     * Kept for reading and writing Prefs outside init.
     */
    private Context mContext;
    private MediaPlayer mp;
    private Paint mPaint;

    private VideoInfo mVideo;
    private int mTimePosition;

    private float mLineWidthPx;
    /**
     * True when the global hint or this clip's own hint is still on; computed by shouldShowBlink.
     */
    private boolean mShouldShow;
    /**
     * Stops the Prefs writes from repeating on every visible blink frame within one clip; reset by
     * updateClipStatus.
     */
    private boolean mClipBlinkStatusWasSaved;

    public BlinkView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public BlinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        // Stroke width is 2 dp rounded to whole pixels: at density 3, 2 * 3 + 0.5 = 6.5, truncated
        // to 6 px.
        mLineWidthPx = (int) (LINE_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setColor(Color.RED);
        this.mPaint.setStrokeWidth(mLineWidthPx);
        this.mPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateTimePosition();

        if (mShouldShow && isTimeAfterStartHazard()) {
            // Visible when the position modulo 500 is above 250: at 1300 ms (remainder 300) the
            // ring shows, at 1100 ms (remainder 100) it is hidden.
            if (mTimePosition % 500 > 250) {
                if (!mClipBlinkStatusWasSaved) {
                    blinkWasShowed();
                }
                // Both centre coordinates use the width, so the ring sits in a width-sized square
                // at the top, inset by two stroke widths.
                canvas.drawCircle((getWidth() / 2), (getWidth() / 2), getWidth() / 2 - (mLineWidthPx * 2), mPaint);
            }
        }

        requestLayout();
        // Schedules another draw at once, so the view keeps redrawing to follow the player
        // position.
        invalidate();
    }

    public void setVideo(VideoInfo video) {
        this.mVideo = video;
        // Reloads the hint flags for the new clip and allows its Prefs write once more.
        updateClipStatus();
    }

    public void updateClipStatus() {
        shouldShowBlink();
        mClipBlinkStatusWasSaved = false;
    }

    private boolean isTimeAfterStartHazard() {
        // Start time is the first coordinate of the first path of the first hazard. Position 0
        // counts as not started, which also holds when no player is attached.
        if (mVideo != null && mTimePosition != 0 && mTimePosition >= mVideo.getHazards().get(0).getCoordinates().get(0).get(0).getTime()) {
            return true;
        }
        return false;
    }

    private void blinkWasShowed() {
        mClipBlinkStatusWasSaved = true;
        // The global flag is cleared on any first blink, so later clips blink only through their
        // own per-clip key.
        Prefs.setBool(mContext, SHOULD_SHOW_BLINK, false);
        if (!TextUtils.isEmpty(mVideo.getImportant())) {
            // Per-clip key is "shouldShowBlink-" followed by the clip name; it is only used for
            // clips whose "important" value is non-empty.
            String key = String.format("%1$s-%2$s", SHOULD_SHOW_BLINK, mVideo.getName());
            Prefs.setBool(mContext, key, false);
        }
    }

    private void shouldShowBlink() {
        boolean shouldShowBlinkForAll = Prefs.getBool(mContext, SHOULD_SHOW_BLINK, true);
        boolean shouldShowBlinkForSingle = false;
        if (!TextUtils.isEmpty(mVideo.getImportant())) {
            String key = String.format("%1$s-%2$s", SHOULD_SHOW_BLINK, mVideo.getName());
            shouldShowBlinkForSingle = Prefs.getBool(mContext, key, true);
        }
        // mShouldShow is not recomputed after blinkWasShowed, so a clip that started blinking
        // keeps blinking until updateClipStatus runs again.
        mShouldShow = shouldShowBlinkForAll || shouldShowBlinkForSingle;
    }

    private void updateTimePosition() {
        if (mp != null) {
            mTimePosition = mp.getCurrentPosition();
        }
    }

    public void setMediaPlayer(MediaPlayer mp) {
        this.mp = mp;
    }

}
