package com.midenia.hpt;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.midenia.hpt.model.ClipResult;
import com.midenia.refactoring.data.hpt.video.HptVideoRepository;
import com.midenia.refactoring.data.hpt.video.model.Hazard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A hazard perception test over the selected clips, played in order. Times are in ms into a clip.
 * The clip number is zero-based: it is the clip playing, or between clips the next one, so it
 * equals the number of finished clips. In review mode (startViewResults) it is the clip reviewed.
 */
public class Test implements Parcelable {
    /**
     * More clicks than this per minute of a clip counts as cheating type 1.
     */
    private static final int MAX_CLICKS_PER_MINUTE = 15;
    /**
     * This many clicks in a row with near-equal gaps count as cheating type 2.
     */
    private static final int PATTERN_CLICKS = 5;
    private static final int PATTERN_TOLERANCE_MS = 150;

    private final List<Float> durations;
    private final List<String> clips;
    /**
     * One slot per clip, null until the clip is finished.
     */
    private final List<ClipResult> results;
    private final List<Integer> clicks;
    private int currentClipNumber;
    private boolean currentClipStarted;
    private boolean paused;
    private int positionInPause;

    private Test(List<Float> durations, List<String> clips) {
        this.durations = new ArrayList<>(durations);
        this.clips = new ArrayList<>(clips);
        this.results = new ArrayList<>(Collections.nCopies(clips.size(), null));
        this.clicks = new ArrayList<>();
    }

    public static Test createTest(List<Float> durations, List<String> clips) {
        return new Test(durations, clips);
    }

    public List<Float> getDurations() {
        return durations;
    }

    public List<String> getClips() {
        return clips;
    }

    public List<ClipResult> getResults() {
        return results;
    }

    public int getCurrentClipNumber() {
        return currentClipNumber;
    }

    public int getNumberOfClips() {
        return clips.size();
    }

    public String getCurrentClipName() {
        return clips.get(currentClipNumber);
    }

    public boolean isFirstClip() {
        return currentClipNumber == 0;
    }

    public boolean isLastClip() {
        return currentClipNumber == clips.size() - 1;
    }

    public boolean isFinished() {
        return currentClipNumber >= clips.size();
    }

    public boolean isCurrentClipStarted() {
        return currentClipStarted;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getPositionInPause() {
        return positionInPause;
    }

    /**
     * Minutes of the clips not yet finished, the current one in full.
     */
    public float getMinutesLeft() {
        float ms = 0;
        for (int i = currentClipNumber; i < durations.size(); i++) {
            ms += durations.get(i);
        }
        return ms / 60000;
    }

    /**
     * The current clip starts from its beginning, so clicks of an earlier start are dropped.
     */
    public void playClip() {
        currentClipStarted = true;
        paused = false;
        clicks.clear();
    }

    public void pauseClip(int positionMs) {
        paused = true;
        positionInPause = positionMs;
    }

    /**
     * Records a click of the clip under way; true when it was recorded.
     */
    public boolean click(int positionMs) {
        if (!currentClipStarted) {
            return false;
        }
        clicks.add(positionMs);
        return true;
    }

    /**
     * Ends the current clip: its clicks are checked for cheating at once and marked against its
     * hazards when the repository delivers them (at once when the videos are already loaded, as
     * they are once the clip list has computed the test's durations). Then the next clip is current.
     */
    public void clipFinished(HptVideoRepository repository) {
        final List<Integer> clipClicks = new ArrayList<>(clicks);
        final ClipResult result = new ClipResult(getCurrentClipName(), clipClicks,
                cheatingType(clipClicks, durations.get(currentClipNumber)));
        results.set(currentClipNumber, result);
        repository.getVideoInfo(result.getName()).subscribe(video -> {
            int totalMark = 0;
            for (Hazard hazard : video.getHazards()) {
                totalMark += mark(hazard, clipClicks);
            }
            result.setMarks(result.getCheatingType() == 0 ? totalMark : 0, video.getHazards().size());
        });

        clicks.clear();
        currentClipStarted = false;
        paused = false;
        positionInPause = 0;
        currentClipNumber++;
    }

    public boolean isCheatingDetectedAtPreviousClip() {
        if (currentClipNumber == 0) {
            return false;
        }
        ClipResult previous = results.get(currentClipNumber - 1);
        return previous != null && previous.getCheatingType() != 0;
    }

    /**
     * Stores the finished clips' results in the statistics.
     */
    public void finish(Context context) {
        Statistics statistics = Statistics.getInstance(context);
        for (ClipResult result : results) {
            if (result != null) {
                statistics.addResult(result);
            }
        }
    }

    /**
     * Review mode: the result at index becomes the current one.
     */
    public void startViewResults(int index) {
        currentClipNumber = index;
        currentClipStarted = false;
        paused = false;
        positionInPause = 0;
    }

    public String getCurrentResultClipName() {
        return clips.get(currentClipNumber);
    }

    public ClipResult getCurrentResult() {
        return results.get(currentClipNumber);
    }

    /**
     * The hazard's window runs from its earliest to its latest coordinate time, split in five equal
     * bands. The first click inside it scores 5 in the first band down to 1 in the fifth; none, 0.
     */
    private static int mark(Hazard hazard, List<Integer> clicks) {
        double lower = Hazard.Companion.lowerBound(hazard);
        double upper = Hazard.Companion.upperBound(hazard);
        for (int click : clicks) {
            if (click >= lower && click <= upper) {
                int band = upper > lower ? (int) ((click - lower) * 5 / (upper - lower)) : 0;
                return 5 - Math.min(band, 4);
            }
        }
        return 0;
    }

    /**
     * 1 for more clicks than MAX_CLICKS_PER_MINUTE allows over the clip's length, 2 for
     * PATTERN_CLICKS clicks in a row whose gaps differ by at most PATTERN_TOLERANCE_MS, else 0.
     */
    private static int cheatingType(List<Integer> clicks, float durationMs) {
        if (clicks.size() > MAX_CLICKS_PER_MINUTE * durationMs / 60000) {
            return 1;
        }
        for (int start = 0; start + PATTERN_CLICKS <= clicks.size(); start++) {
            int minGap = Integer.MAX_VALUE;
            int maxGap = Integer.MIN_VALUE;
            for (int i = start + 1; i < start + PATTERN_CLICKS; i++) {
                int gap = clicks.get(i) - clicks.get(i - 1);
                minGap = Math.min(minGap, gap);
                maxGap = Math.max(maxGap, gap);
            }
            if (maxGap - minGap <= PATTERN_TOLERANCE_MS) {
                return 2;
            }
        }
        return 0;
    }

    protected Test(Parcel in) {
        durations = new ArrayList<>();
        in.readList(durations, Float.class.getClassLoader());
        clips = in.createStringArrayList();
        results = in.createTypedArrayList(ClipResult.CREATOR);
        clicks = new ArrayList<>();
        in.readList(clicks, Integer.class.getClassLoader());
        currentClipNumber = in.readInt();
        currentClipStarted = in.readInt() != 0;
        paused = in.readInt() != 0;
        positionInPause = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(durations);
        dest.writeStringList(clips);
        dest.writeTypedList(results);
        dest.writeList(clicks);
        dest.writeInt(currentClipNumber);
        dest.writeInt(currentClipStarted ? 1 : 0);
        dest.writeInt(paused ? 1 : 0);
        dest.writeInt(positionInPause);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Test> CREATOR = new Creator<Test>() {
        @Override
        public Test createFromParcel(Parcel in) {
            return new Test(in);
        }

        @Override
        public Test[] newArray(int size) {
            return new Test[size];
        }
    };
}
