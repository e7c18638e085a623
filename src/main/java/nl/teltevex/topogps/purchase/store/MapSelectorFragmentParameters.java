/*
 * Parcelable holder for the map selector's folder and two optional WGS positions. writeToParcel
 * and the private Parcel constructor must handle the fields in the same order: map centre, last
 * location, then folder.
 */
package nl.teltevex.topogps.purchase.store;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.purchase.store.mapfoldercontents.MapFolderID;

/**
 * What the map selector shows: a folder, and the positions (WGS, x = lat) that order its maps.
 */
public class MapSelectorFragmentParameters implements Parcelable {

    public DBPoint mainMapCenterWGS = null;
    public DBPoint lastKnownLocationWGS = null;
    public MapFolderID mapFolderID = MapFolderID.BASE;

    public MapSelectorFragmentParameters() {
    }

    private MapSelectorFragmentParameters(Parcel in) {
        mainMapCenterWGS = readPoint(in);
        lastKnownLocationWGS = readPoint(in);
        // The folder travels as its enum ordinal, so the order of MapFolderID values must match on
        // both sides.
        mapFolderID = MapFolderID.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writePoint(out, mainMapCenterWGS);
        writePoint(out, lastKnownLocationWGS);
        out.writeInt(mapFolderID.ordinal());
    }

    private static void writePoint(Parcel out, DBPoint point) {
        // Each point is a flag, 1 or 0, followed by x and y only when present; readPoint mirrors
        // this.
        out.writeInt(point != null ? 1 : 0);
        if (point != null) {
            out.writeDouble(point.x);
            out.writeDouble(point.y);
        }
    }

    private static DBPoint readPoint(Parcel in) {
        if (in.readInt() == 0) return null;
        // x goes into a variable first so it is read before y.
        double x = in.readDouble();
        return new DBPoint(x, in.readDouble());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapSelectorFragmentParameters> CREATOR = new Creator<MapSelectorFragmentParameters>() {
        @Override
        public MapSelectorFragmentParameters createFromParcel(Parcel in) {
            return new MapSelectorFragmentParameters(in);
        }

        @Override
        public MapSelectorFragmentParameters[] newArray(int size) {
            return new MapSelectorFragmentParameters[size];
        }
    };
}
