package com.thread.TURBO.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Chart description passed between Android components through a Parcel.
 */
public class ChartCard implements Parcelable {
    private int color;
    private String title;
    private String subTitle;
    private String type;
    private List<DataPoint> chartData;


    public static final Parcelable.Creator<ChartCard> CREATOR = new Parcelable.Creator<ChartCard>() {
        @Override
        public ChartCard createFromParcel(Parcel input) {
            return new ChartCard(input);
        }

        @Override
        public ChartCard[] newArray(int size) {
            return new ChartCard[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public List<DataPoint> getChartData() { return chartData; }

    public int getColor() { return color; }

    public String getSubTitle() { return subTitle; }

    public String getTitle() { return title; }

    public String getType() { return type; }

    /**
     * The write order must stay the same as the read order in the Parcel constructor. Reordering
     * or adding a field on one side only misreads every later field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(color);
        out.writeString(title);
        out.writeString(subTitle);
        out.writeString(type);
        // A null list is written as a null marker and read back as null.
        out.writeTypedList(chartData);

    }

    public ChartCard(List<DataPoint> chartData, String title, String subTitle, int color, String type) {
        this.color = color;
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.chartData = chartData;

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. chartData comes back as a new
     * ArrayList of new DataPoint instances.
     */
    private ChartCard(Parcel input) {
        color = input.readInt();
        title = input.readString();
        subTitle = input.readString();
        type = input.readString();
        chartData = input.createTypedArrayList(DataPoint.CREATOR);
    }

}
