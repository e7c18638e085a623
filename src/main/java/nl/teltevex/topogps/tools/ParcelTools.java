package nl.teltevex.topogps.tools;

import android.os.Parcel;

/**
 * Writes and reads values that Parcel has no direct form for. Each nullable value is a presence
 * flag (int 0 or 1) followed by the value when present; a boolean is an int 0 or 1.
 */
public class ParcelTools {

    private final Parcel parcel;

    public ParcelTools(Parcel parcel) {
        this.parcel = parcel;
    }

    public void writeBoolean(boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    public void writeNullableDouble(Double value) {
        parcel.writeInt(value != null ? 1 : 0);
        if (value != null) parcel.writeDouble(value);
    }

    public Double readNullableDouble() {
        return parcel.readInt() != 0 ? parcel.readDouble() : null;
    }

    public void writeNullableString(String value) {
        parcel.writeInt(value != null ? 1 : 0);
        if (value != null) parcel.writeString(value);
    }

    public String readNullableString() {
        return parcel.readInt() != 0 ? parcel.readString() : null;
    }
}
