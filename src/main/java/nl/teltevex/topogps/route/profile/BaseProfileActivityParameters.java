/*
 * Carries a profile screen's settings across an Intent as a Parcelable. The starting activity
 * fills the public fields, and the Parcel constructor reads them back in the order writeToParcel
 * writes them: the data type as a Serializable, two booleans as 0/1 ints, the map ID as its raw
 * int, then the tab index.
 */
package nl.teltevex.topogps.route.profile;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.plot.data.PlotDataType;
import nl.teltevex.topogps.plot.data.PlotHorizontalData;
import nl.teltevex.topogps.plot.data.PlotVerticalData;

/**
 * What a profile screen shows: the plotted quantities, whether the tracks have times (duration
 * and time axes), whether a map tab is offered and with which map, and the tab shown first.
 */
public class BaseProfileActivityParameters implements Parcelable {
    /**
     * By default the plot shows altitude against distance, with no timing, no map tab and the
     * first tab.
     */
    public PlotDataType dataType = new PlotDataType(PlotHorizontalData.DISTANCE, PlotVerticalData.ALTITUDE);
    public boolean hasTimingInformation = false;
    public boolean canShowMap = false;
    public MapID initialMapID = null;
    public int initialTabIndex = 0;

    public BaseProfileActivityParameters() {
    }

    /**
     * These reads must stay in step with writeToParcel, so a new field has to be added at the same
     * position on both sides.
     */
    protected BaseProfileActivityParameters(Parcel in) {
        dataType = (PlotDataType) in.readSerializable();
        hasTimingInformation = in.readInt() != 0;
        canShowMap = in.readInt() != 0;
        int mapID = in.readInt();
        // A negative int means no map. writeToParcel writes -1 for a null initialMapID, so null
        // survives the round trip.
        initialMapID = mapID < 0 ? null : MapID.createWithInt(mapID, null);
        initialTabIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(dataType);
        dest.writeInt(hasTimingInformation ? 1 : 0);
        dest.writeInt(canShowMap ? 1 : 0);
        // -1 encodes a null map ID, so any map whose raw value is negative would also read back as
        // null.
        dest.writeInt(initialMapID == null ? -1 : initialMapID.getRawValue());
        dest.writeInt(initialTabIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseProfileActivityParameters> CREATOR = new Creator<BaseProfileActivityParameters>() {
        @Override
        public BaseProfileActivityParameters createFromParcel(Parcel in) {
            return new BaseProfileActivityParameters(in);
        }

        @Override
        public BaseProfileActivityParameters[] newArray(int size) {
            return new BaseProfileActivityParameters[size];
        }
    };
}
