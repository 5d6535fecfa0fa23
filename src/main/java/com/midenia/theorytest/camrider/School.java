/*
 * An immutable value for one school office that can travel in a Parcel. writeToParcel writes the
 * five fields in declaration order, and CREATOR rebuilds a School through the private constructor,
 * which reads them back in that same order.
 */
package com.midenia.theorytest.camrider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A driving school's office, as listed in assets/schools.json; logo is a drawable resource id.
 */
public class School implements Parcelable {

    private final String provider;
    private final String office;
    private final double latitude;
    private final double longitude;
    private final int logo;

    public School(String provider, String office, double latitude, double longitude, int logo) {
        this.provider = provider;
        this.office = office;
        this.latitude = latitude;
        this.longitude = longitude;
        this.logo = logo;
    }

    private School(Parcel in) {
        // Reads must match writeToParcel exactly: two strings, two doubles, then the int; changing
        // the order on one side only would silently swap values such as latitude and longitude.
        this(in.readString(), in.readString(), in.readDouble(), in.readDouble(), in.readInt());
    }

    public String getProvider() {
        return provider;
    }

    public String getOffice() {
        return office;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(office);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(logo);
    }

    public static final Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel in) {
            return new School(in);
        }

        @Override
        public School[] newArray(int size) {
            // Lets the platform size an array of schools when reading a list of them from a
            // Parcel.
            return new School[size];
        }
    };
}
