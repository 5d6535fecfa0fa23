/*
 * Overlays red rings on the video that follow each hazard's path, placed by linear interpolation
 * between timed coordinates. On each draw it updates the position from the VideoViewWrapper while
 * it plays and reads the video's displayed size to centre the overlay. For every hazard path it
 * then finds the segment holding the current time and draws one ring there. The view invalidates
 * itself after each draw, so the rings move with playback.
 */
package com.midenia.hpt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.midenia.refactoring.data.hpt.video.model.Coordinate;
import com.midenia.refactoring.data.hpt.video.model.Hazard;
import com.midenia.refactoring.data.hpt.video.model.VideoInfo;

import java.util.List;

public class ResultCircleView extends View {
    public static final float LINE_WIDTH_DP = 2;
    private Paint paint;
    /**
     * Playback time compared against coordinate times; set by setTimePosition, but overwritten
     * from the wrapper while it plays.
     */
    private int timePosition;

    private VideoInfo video;

    private VideoViewWrapper videoViewWrapper;
    private float videoHeight;
    private float videoWidth;
    /**
     * Offsets that centre the video area inside this view, since the video can be smaller than the
     * view.
     */
    private float xPadding;
    private float yPadding;

    public ResultCircleView(Context context) {
        super(context);
        init(context);
    }

    public ResultCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float lineWidthPx = (int) (LINE_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.RED);
        this.paint.setStrokeWidth(lineWidthPx);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateTimePosition();

        measureParams();

        if (video != null) {
            for (Hazard hazard : video.getHazards()) {
                for (List<Coordinate> coordinateList : hazard.getCoordinates()) {
                    // Stops one short of the end because each segment needs its next point; a path
                    // with fewer than two points draws nothing.
                    for (int i = 0; i < coordinateList.size() - 1; i++) {
                        // Segments are half-open, so at an exact keyframe time only the later
                        // segment draws, and after a path's last time nothing is drawn for it. Two
                        // points with the same time can never match, so drawCircle never divides
                        // by a zero time span.
                        if (timePosition >= coordinateList.get(i).getTime()
                                && timePosition < coordinateList.get(i + 1).getTime()) {
                            drawCircle(canvas, coordinateList, i);
                        }
                    }
                }
            }
        }

        requestLayout();
        invalidate();
    }

    /**
     * Interpolates position and diameter within segment i. With points (t 1000, x 0.2, d 0.1) and
     * (t 2000, x 0.4, d 0.2) at time 1500, xStep is 0.0002 per ms and x becomes 0.3. On a 800 px
     * wide video in a 1000 px view that is 0.3*800 + 100 = 340 px, and the radius is 0.15*800/2 =
     * 60 px.
     */
    private void drawCircle(Canvas canvas, List<Coordinate> coordinateList, int i) {
        double xStep = (coordinateList.get(i + 1).getX() - coordinateList.get(i).getX())
                / (coordinateList.get(i + 1).getTime() - coordinateList.get(i).getTime());
        double yStep = (coordinateList.get(i + 1).getY() - coordinateList.get(i).getY())
                / (coordinateList.get(i + 1).getTime() - coordinateList.get(i).getTime());
        double sizeStep = (coordinateList.get(i + 1).getDiameter() - coordinateList.get(i).getDiameter())
                / (coordinateList.get(i + 1).getTime() - coordinateList.get(i).getTime());
        double timeDiff = (timePosition - coordinateList.get(i).getTime());
        // The size scales with video width only, so the circle stays round; its radius is half the
        // diameter.
        canvas.drawCircle(videoWidth * (float) (coordinateList.get(i).getX() + xStep * timeDiff) + xPadding,
                videoHeight * (float) (coordinateList.get(i).getY() + yStep * timeDiff) + yPadding,
                videoWidth * (float) (coordinateList.get(i).getDiameter() + sizeStep * timeDiff) / 2,
                paint);
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }

    public void setTimePosition(int timePosition) {
        this.timePosition = timePosition;
    }

    private void measureParams() {
        if (videoViewWrapper == null) {
            return;
        }
        // Coordinates are multiplied by these sizes, so they are fractions of the displayed video
        // frame.
        videoHeight = videoViewWrapper.getVideoHeight();
        videoWidth = videoViewWrapper.getVideoWidth();
        xPadding = (getWidth() - videoWidth) / 2;
        yPadding = (getHeight() - videoHeight) / 2;
    }

    private void updateTimePosition() {
        // Only a playing wrapper updates the time, so while paused the value from setTimePosition
        // stays in effect.
        if (videoViewWrapper != null && videoViewWrapper.isPlaying()) {
            timePosition = videoViewWrapper.getCurrentPosition();
        }
    }

    /**
     * Without a wrapper, measureParams leaves the sizes at 0 and every ring has zero radius.
     */
    public void setVideoViewWrapper(VideoViewWrapper videoViewWrapper) {
        this.videoViewWrapper = videoViewWrapper;
    }
}
