package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A latitude/longitude box in degrees: north and south latitude, then west and east longitude.
 */
public class WGSBounds implements Parcelable {
    public final double north_lat;
    public final double south_lat;
    public final double west_lon;
    public final double east_lon;

    public WGSBounds(double north_lat, double south_lat, double west_lon, double east_lon) {
        this.north_lat = north_lat;
        this.south_lat = south_lat;
        this.west_lon = west_lon;
        this.east_lon = east_lon;
    }

    /**
     * Inclusive. A WGS point is (x = latitude, y = longitude).
     */
    public boolean contains(DBPoint wgs) {
        return contains(wgs, 0.0);
    }

    /**
     * Inclusive, with the box widened by margin degrees on every side.
     */
    public boolean contains(DBPoint wgs, double margin) {
        if (wgs == null) return false;
        return wgs.x <= north_lat + margin && wgs.x >= south_lat - margin
                && wgs.y >= west_lon - margin && wgs.y <= east_lon + margin;
    }

    /** Whether the two boxes share at least one point. */
    public boolean intersects(WGSBounds other) {
        if (other == null) return false;
        return other.south_lat <= north_lat && other.north_lat >= south_lat
                && other.west_lon <= east_lon && other.east_lon >= west_lon;
    }

    /** The middle of the box as a WGS point (x = latitude, y = longitude). */
    public DBPoint getCenter() {
        return new DBPoint((north_lat + south_lat) / 2.0, (west_lon + east_lon) / 2.0);
    }

    /** The box as a rectangle with left = west, top = north, right = east and bottom = south. */
    public DBRect convertToWGSRect() {
        return new DBRect(west_lon, north_lat, east_lon, south_lat);
    }

    protected WGSBounds(Parcel in) {
        this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(north_lat);
        dest.writeDouble(south_lat);
        dest.writeDouble(west_lon);
        dest.writeDouble(east_lon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WGSBounds> CREATOR = new Creator<WGSBounds>() {
        @Override
        public WGSBounds createFromParcel(Parcel in) {
            return new WGSBounds(in);
        }

        @Override
        public WGSBounds[] newArray(int size) {
            return new WGSBounds[size];
        }
    };
}
