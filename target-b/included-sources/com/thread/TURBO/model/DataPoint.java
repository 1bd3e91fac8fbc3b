package com.thread.TURBO.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One chart point, written into a Parcel as part of ChartCard.chartData.
 */
public class DataPoint implements Parcelable {
    public int xValue;
    public int yValue;
    public Date date;

    public String yLabel;
    public int minValue;
    public int maxValue;
    public String minLabel;
    public String maxLabel;

    public String scaleType;

    public static final Parcelable.Creator<DataPoint> CREATOR = new Parcelable.Creator<DataPoint>() {
        @Override
        public DataPoint createFromParcel(Parcel input) {
            return new DataPoint(input);
        }

        @Override
        public DataPoint[] newArray(int size) {
            return new DataPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(xValue);
        out.writeInt(yValue);
        // date must be non-null here. It is written as epoch milliseconds, e.g. 1,000 ms after the
        // epoch becomes 1000L.
        out.writeLong(date.getTime());
        out.writeString(yLabel);
        out.writeInt(minValue);
        out.writeInt(maxValue);
        out.writeString(minLabel);
        out.writeString(maxLabel);
        out.writeString(scaleType);
    }

    /**
     * Leaves all ints at 0 and date and the Strings null.
     */
    public DataPoint() { }

    private DataPoint(Parcel input) {
        xValue = input.readInt();
        yValue = input.readInt();
        // Rebuilds the Date from the milliseconds written above, so only millisecond precision is
        // kept.
        date = new Date(input.readLong());
        yLabel = input.readString();
        minValue = input.readInt();
        maxValue = input.readInt();
        minLabel = input.readString();
        maxLabel = input.readString();
        scaleType = input.readString();
    }
}
