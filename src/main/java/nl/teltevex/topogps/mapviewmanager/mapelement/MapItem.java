/*
 * Identifies a stored item by the pair of its LID and element type, with equality and hash code
 * over exactly those two fields so equal pairs match as map keys or set members. In a parcel it is
 * two ints, LID first and then the type's raw value, and the Parcel constructor reads them back in
 * that order.
 */
package nl.teltevex.topogps.mapviewmanager.mapelement;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A stored item referred to by LID and type. It serves as selection key and as intent extra, so
 * equal LID and type give equal items.
 */
public class MapItem implements MapElement, Parcelable {

    private final int LID;
    private final MapElementType mapElementType;

    public MapItem(int LID, MapElementType mapElementType) {
        this.LID = LID;
        this.mapElementType = mapElementType;
    }

    protected MapItem(Parcel in) {
        this.LID = in.readInt();
        // A raw value that matches no type becomes ROUTE, so reading never fails.
        this.mapElementType = MapElementType.createWithRawValue(in.readInt(), MapElementType.ROUTE);
    }

    @Override
    public int getLID() {
        return LID;
    }

    @Override
    public MapElementType getMapElementType() {
        return mapElementType;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain MapItem
        // even with the same LID and type.
        if (o == null || getClass() != o.getClass()) return false;
        MapItem mapItem = (MapItem) o;
        return LID == mapItem.LID && mapElementType == mapItem.mapElementType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(LID, mapElementType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: LID, then type.
        dest.writeInt(LID);
        dest.writeInt(mapElementType.getRawValue());
    }

    public static final Creator<MapItem> CREATOR = new Creator<MapItem>() {
        @Override
        public MapItem createFromParcel(Parcel in) {
            return new MapItem(in);
        }

        @Override
        public MapItem[] newArray(int size) {
            return new MapItem[size];
        }
    };
}
