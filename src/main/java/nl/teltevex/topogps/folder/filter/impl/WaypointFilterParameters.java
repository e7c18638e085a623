/*
 * Holds a waypoint filter's settings and moves them through JSON (getJSONObject and
 * createFromJSON) and through a Parcel (writeToParcel and the Parcel constructor). The "location"
 * and "sortType" keys are required when reading JSON. A missing filterStyle reads as false and a
 * missing styleID as null. An unknown raw sort value gives UNSORTED.
 */
package nl.teltevex.topogps.folder.filter.impl;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.base.LocationFilterProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's settings of a waypoint filter: location, sort order and, when filterStyle is on, the
 * waypoint style to keep. Stored as JSON and passed in a Parcel.
 */
public class WaypointFilterParameters implements Parcelable {

    public LocationFilterProperties locationFilterProperties = new LocationFilterProperties();
    public FilterSortType sortType = FilterSortType.UNSORTED;
    public boolean filterStyle = false;
    public String styleID = null;

    public WaypointFilterParameters() {
    }

    public static WaypointFilterParameters createFromJSON(JSONObject jsonObject) throws JSONException {
        WaypointFilterParameters result = new WaypointFilterParameters();
        result.locationFilterProperties = LocationFilterProperties.createFromJSON(jsonObject.getJSONObject("location"));
        result.sortType = FilterSortType.createWithRawValue(jsonObject.getInt("sortType"), FilterSortType.UNSORTED);
        // An absent filterStyle key reads as false, which turns the style filter off.
        result.filterStyle = jsonObject.optBoolean("filterStyle", false);
        if (jsonObject.has("styleID")) {
            result.styleID = jsonObject.getString("styleID");
        }
        return result;
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("location", locationFilterProperties.getJSONObject());
        result.put("sortType", sortType.getRawValue());
        // filterStyle is always written, while styleID is left out when null and then reads back
        // as null.
        result.put("filterStyle", filterStyle);
        if (styleID != null) {
            result.put("styleID", styleID);
        }
        return result;
    }

    // Parcelable

    protected WaypointFilterParameters(Parcel in) {
        locationFilterProperties = in.readParcelable(LocationFilterProperties.class.getClassLoader());
        sortType = FilterSortType.createWithRawValue(in.readInt(), FilterSortType.UNSORTED);
        // Parcel has no boolean field here, so the switch is stored as 1 or 0 and any non-zero
        // value reads as true.
        filterStyle = in.readInt() != 0;
        styleID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeParcelable(locationFilterProperties, flags);
        dest.writeInt(sortType.getRawValue());
        dest.writeInt(filterStyle ? 1 : 0);
        // writeString accepts null and readString returns it, so a missing style ID survives the
        // round trip.
        dest.writeString(styleID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaypointFilterParameters> CREATOR = new Creator<WaypointFilterParameters>() {
        @Override
        public WaypointFilterParameters createFromParcel(Parcel in) {
            return new WaypointFilterParameters(in);
        }

        @Override
        public WaypointFilterParameters[] newArray(int size) {
            return new WaypointFilterParameters[size];
        }
    };
}
