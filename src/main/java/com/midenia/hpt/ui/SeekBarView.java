/*
 * Draws a clip's result timeline: red ticks for the user's clicks in the top quarter, a grey bar
 * below, five green bands across each hazard window and a black cursor at the playback position.
 * All x positions scale time by view width over clip duration, so setVideo and setResult must be
 * called before the first draw. The time comes from the MediaPlayer while it plays, otherwise from
 * setTimePosition. The view invalidates itself after each draw, so the cursor moves continuously.
 */
package com.midenia.hpt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.midenia.hpt.model.ClipResult;
import com.midenia.refactoring.data.hpt.video.model.Hazard;
import com.midenia.refactoring.data.hpt.video.model.VideoInfo;

public class SeekBarView extends View {
    public static final int UPDATE_TIME = 100;

    private Paint mPaint;

    private Paint mCursorPaint;

    private Paint mClicksPaint;

    /**
     * Playback time in the same unit as the video duration; overwritten from the player only while
     * it plays.
     */
    private int mTimePosition;

    private ClipResult mResult;

    private VideoInfo mVideo;

    private MediaPlayer mp;

    /**
     * These gradients and colour tables are static, so all instances share them. Each new
     * instance's init, run again on each size change, replaces the gradients for all of them.
     */
    private static LinearGradient mBackgroundGradient;
    /**
     * Five colour stops per gradient; with null positions, LinearGradient spaces them evenly from
     * top to bottom of the bar.
     */
    private static final int[] mBackgroundColor = new int[]{
            0xFFFFFFFF,
            0xFFEEEEEE,
            0xFFDDDDDD,
            0xFFEEEEEE,
            0xFFFFFFFF
    };

    /**
     * One five-stop table per hazard band, indexed 0–4 from the band at the window's start to the
     * one at its end.
     */
    private static final int[][] mColors = new int[][]{
            {
                    0xFF51B251,
                    0xFF308E30,
                    0xFF227D22,
                    0xFF308E30,
                    0xFF51B251
            },
            {
                    0xFF5CD15C,
                    0xFF3CB63C,
                    0xFF1A941A,
                    0xFF3CB63C,
                    0xFF5CD15C
            },
            {
                    0xFF46E946,
                    0xFF23D023,
                    0xFF09B209,
                    0xFF23D023,
                    0xFF46E946
            },
            {
                    0xFF7FF07F,
                    0xFF4ED74E,
                    0xFF2FC42F,
                    0xFF4ED74E,
                    0xFF7FF07F
            },
            {
                    0xFF9CFF9C,
                    0xFF5EEC5E,
                    0xFF39D539,
                    0xFF5EEC5E,
                    0xFF9CFF9C
            }
    };
    /**
     * Filled by init; index i shades the i-th fifth of each hazard window.
     */
    private static final LinearGradient[] mGradients = new LinearGradient[5];

    public SeekBarView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCursorPaint = new Paint();
        mClicksPaint = new Paint();
        // Runs while the height is still 0, so these first gradients have no height.
        init();
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCursorPaint = new Paint();
        mClicksPaint = new Paint();
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateTimePosition();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float offsetHeight = viewHeight / 4;
        float totalTime = mVideo.getDuration();
        // Pixels per time unit: a duration of 20000 on a 1000 px view gives 0.05, so a click at
        // 6000 ticks at x = 300.
        float scale = viewWidth / totalTime;
        mClicksPaint.setColor(Color.RED);
        mClicksPaint.setStrokeWidth(2);

        for (int i = 0; i < mResult.getClicks().size(); i++) {
            float myStartX = mResult.getClicks().get(i) * scale;
            canvas.drawLine(myStartX, 0, myStartX, offsetHeight, mClicksPaint);
        }
        mPaint.setShader(mBackgroundGradient);
        // The bar takes the lower three quarters, matching the gradients that start at a quarter
        // of the height.
        canvas.drawRect(0, offsetHeight, viewWidth, viewHeight, mPaint);
        for (Hazard hazard : mVideo.getHazards()) {
            float hazardStart = (float) Hazard.Companion.lowerBound(hazard) * scale;
            float hazardEnd = (float) Hazard.Companion.upperBound(hazard) * scale;
            // The window is split into five equal bands: a hazard from 8000 to 13000 at scale 0.05
            // spans 400–650 px, so each band is 50 px.
            float dx = (hazardEnd - hazardStart) / 5;
            for (int i = 0; i < 5; i++) {
                mPaint.setShader(mGradients[i]);
                canvas.drawRect(hazardStart + i * dx, offsetHeight, hazardStart + (i + 1) * dx, viewHeight, mPaint);
            }
        }
        mCursorPaint.setColor(Color.BLACK);
        mCursorPaint.setStrokeWidth(2);
        // Same scaling as the clicks, written as a fraction of the duration times the width.
        float myStartX = mTimePosition / totalTime * getWidth();
        canvas.drawLine(myStartX, offsetHeight, myStartX, viewHeight, mCursorPaint);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradients span the view's height, so they are built again once it is known.
        init();
    }

    public void setTimePosition(int timePosition) {
        mTimePosition = timePosition;
    }

    public void setVideo(VideoInfo video) {
        mVideo = video;
    }

    public void setResult(ClipResult result) {
        mResult = result;
    }

    private void init() {
        // Vertical gradients from a quarter of the height to the bottom; CLAMP repeats the end
        // colours outside that range.
        mBackgroundGradient = new LinearGradient(0, getHeight() * 0.25f, 0, getHeight(), mBackgroundColor, null, Shader.TileMode.CLAMP);
        for (int i = 0; i < 5; i++) {
            mGradients[i] = new LinearGradient(0, getHeight() * 0.25f, 0, getHeight(), mColors[i], null, Shader.TileMode.CLAMP);
        }
    }

    private void updateTimePosition() {
        // Only a playing player updates the time, so a paused or absent player keeps the value
        // from setTimePosition.
        if (mp != null && mp.isPlaying()) {
            mTimePosition = mp.getCurrentPosition();
        }
    }

    public void setMediaPlayer(MediaPlayer mp) {
        this.mp = mp;
    }

}
