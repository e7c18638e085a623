/*
 * Carries the tour generator's start values through an Intent as a Parcelable. The constructor
 * sets the map, position and scale. The remaining fields start as pedestrian, 25 km and no
 * automatic address lookup, and callers may overwrite them before the object is put in the intent.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package nl.teltevex.topogps.tourgenerator;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;

/** What the tour generator starts with: map, start position, scale, transportation method and tour length. */
public class TourGeneratorActivityParameters implements Parcelable {
    public final MapID initialMapID;
    public final DBPoint initialPositionWGS;
    public final double initialScale;
    /**
     * Defaults to pedestrian with fresh default settings, so a caller that sets only the
     * constructor values still gets a usable method.
     */
    public TransportationMethod initialTransportationMethod = new TransportationMethod(TransportationType.PEDESTRIAN, new TransportationTypeSettings());
    /**
     * Used when the caller leaves the length unchanged.
     */
    public double initialLengthInKM = 25;
    public boolean findAddressesAutomatically = false;

    public TourGeneratorActivityParameters(MapID initialMapID, DBPoint initialPositionWGS, double initialScale) {
        this.initialMapID = initialMapID;
        this.initialPositionWGS = initialPositionWGS;
        this.initialScale = initialScale;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: map, x, y, scale, type,
     * settings, length, flag. Reordering one side without the other shifts every later value.
     */
    protected TourGeneratorActivityParameters(Parcel in) {
        initialMapID = MapID.createWithInt(in.readInt());
        // Java evaluates the arguments left to right, so the first double read becomes x and the
        // second y, matching the write order.
        initialPositionWGS = new DBPoint(in.readDouble(), in.readDouble());
        initialScale = in.readDouble();
        // PEDESTRIAN is passed along with the raw value as the type to use by default.
        TransportationType type = TransportationType.createWithRawValue(in.readInt(), TransportationType.PEDESTRIAN);
        TransportationTypeSettings settings = in.readParcelable(TransportationTypeSettings.class.getClassLoader());
        // Settings read as null are replaced by new default settings, so the rebuilt method always
        // has settings.
        initialTransportationMethod = new TransportationMethod(type, settings != null ? settings : new TransportationTypeSettings());
        initialLengthInKM = in.readDouble();
        // The boolean travels as an int; 1 is written for true, and any nonzero value reads back
        // as true.
        findAddressesAutomatically = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(initialMapID.getRawValue());
        dest.writeDouble(initialPositionWGS.x);
        dest.writeDouble(initialPositionWGS.y);
        dest.writeDouble(initialScale);
        dest.writeInt(initialTransportationMethod.type.getRawValue());
        dest.writeParcelable(initialTransportationMethod.settings, flags);
        dest.writeDouble(initialLengthInKM);
        dest.writeInt(findAddressesAutomatically ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds the object from a parcel through this CREATOR field; it only delegates to
     * the Parcel constructor.
     */
    public static final Creator<TourGeneratorActivityParameters> CREATOR = new Creator<TourGeneratorActivityParameters>() {
        @Override
        public TourGeneratorActivityParameters createFromParcel(Parcel in) {
            return new TourGeneratorActivityParameters(in);
        }

        @Override
        public TourGeneratorActivityParameters[] newArray(int size) {
            return new TourGeneratorActivityParameters[size];
        }
    };
}
