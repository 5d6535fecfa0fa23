package com.midenia.hpt.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One clip's outcome in a test: the click times (ms into the clip), the marks over its hazards and
 * the cheating type (0 none, 1 too many clicks, 2 clicking in a pattern; a cheating clip scores 0).
 */
public class ClipResult implements Parcelable {
    private final String name;
    private final List<Integer> clicks;
    private final int cheatingType;
    private int totalMark;
    private int numberOfHazards;

    public ClipResult(String name, List<Integer> clicks, int cheatingType) {
        this.name = name;
        this.clicks = clicks;
        this.cheatingType = cheatingType;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getClicks() {
        return clicks;
    }

    public int getCheatingType() {
        return cheatingType;
    }

    public int getTotalMark() {
        return totalMark;
    }

    public int getNumberOfHazards() {
        return numberOfHazards;
    }

    /**
     * Set by Test once the clip's hazards are known.
     */
    public void setMarks(int totalMark, int numberOfHazards) {
        this.totalMark = totalMark;
        this.numberOfHazards = numberOfHazards;
    }

    protected ClipResult(Parcel in) {
        name = in.readString();
        clicks = new ArrayList<>();
        in.readList(clicks, Integer.class.getClassLoader());
        cheatingType = in.readInt();
        totalMark = in.readInt();
        numberOfHazards = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeList(clicks);
        dest.writeInt(cheatingType);
        dest.writeInt(totalMark);
        dest.writeInt(numberOfHazards);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClipResult> CREATOR = new Creator<ClipResult>() {
        @Override
        public ClipResult createFromParcel(Parcel in) {
            return new ClipResult(in);
        }

        @Override
        public ClipResult[] newArray(int size) {
            return new ClipResult[size];
        }
    };
}
