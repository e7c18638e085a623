/*
 * Holds a route line's colour and width in points, and writes and reads them through an Android
 * Parcel.
 */
package nl.teltevex.topogps.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a route line is drawn or exported: an ARGB colour and a width in points.
 */
public class RouteStyle implements Parcelable {
    public final int lineColor;
    public final float lineWidthInPoints;

    public RouteStyle(int lineColor, float lineWidthInPoints) {
        this.lineColor = lineColor;
        this.lineWidthInPoints = lineWidthInPoints;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the colour int, then the width
     * float; both must change together.
     */
    protected RouteStyle(Parcel in) {
        lineColor = in.readInt();
        lineWidthInPoints = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lineColor);
        dest.writeFloat(lineWidthInPoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild a RouteStyle from a Parcel and to allocate typed arrays.
     */
    public static final Creator<RouteStyle> CREATOR = new Creator<RouteStyle>() {
        @Override
        public RouteStyle createFromParcel(Parcel in) {
            return new RouteStyle(in);
        }

        @Override
        public RouteStyle[] newArray(int size) {
            return new RouteStyle[size];
        }
    };
}
