/*
 * Holds a route filter's settings and moves them through two round trips. One goes through JSON,
 * with getJSONObject and createFromJSON. The other goes through a Parcel, with writeToParcel and
 * the Parcel constructor. JSON leaves unset values out, while the Parcel stores NaN directly and
 * -1 for no route type. Raw values that are not recognised fall back to UNSORTED for the sort
 * order and to null (any type) for the route type.
 */
package nl.teltevex.topogps.folder.filter.impl;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.base.LocationFilterProperties;
import nl.teltevex.topogps.route.RouteType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's settings of a route filter: location, sort order, route type and length range. A
 * null route type and NaN lengths mean no restriction. Stored as JSON and passed in a Parcel.
 */
public class RouteFilterParameters implements Parcelable {

    public LocationFilterProperties locationFilterProperties = new LocationFilterProperties();
    public FilterSortType sortType = FilterSortType.UNSORTED;
    public RouteType routeType = null;
    public double minimumLengthInKm = Double.NaN;
    public double maximumLengthInKm = Double.NaN;

    public RouteFilterParameters() {
    }

    /**
     * JSON cannot hold NaN, so an absent length key reads as NaN, and an absent route type as null.
     */
    public static RouteFilterParameters createFromJSON(JSONObject jsonObject) throws JSONException {
        RouteFilterParameters result = new RouteFilterParameters();
        result.locationFilterProperties = LocationFilterProperties.createFromJSON(jsonObject.getJSONObject("location"));
        // The "location" and "sortType" keys are required: getJSONObject and getInt throw when
        // either is missing, so the whole parse fails. An unknown sort value gives UNSORTED.
        result.sortType = FilterSortType.createWithRawValue(jsonObject.getInt("sortType"), FilterSortType.UNSORTED);
        if (jsonObject.has("routeType")) {
            // An unknown raw route type reads as null, meaning any type.
            result.routeType = RouteType.createWithRawValue(jsonObject.getInt("routeType"), null);
        }
        result.minimumLengthInKm = jsonObject.optDouble("minimumLengthInKm", Double.NaN);
        result.maximumLengthInKm = jsonObject.optDouble("maximumLengthInKm", Double.NaN);
        return result;
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("location", locationFilterProperties.getJSONObject());
        result.put("sortType", sortType.getRawValue());
        if (routeType != null) {
            result.put("routeType", routeType.getRawValue());
        }
        if (!Double.isNaN(minimumLengthInKm)) {
            result.put("minimumLengthInKm", minimumLengthInKm);
        }
        if (!Double.isNaN(maximumLengthInKm)) {
            result.put("maximumLengthInKm", maximumLengthInKm);
        }
        return result;
    }

    // Parcelable

    protected RouteFilterParameters(Parcel in) {
        // Read in the order writeToParcel writes; -1 marks a null route type.
        locationFilterProperties = in.readParcelable(LocationFilterProperties.class.getClassLoader());
        sortType = FilterSortType.createWithRawValue(in.readInt(), FilterSortType.UNSORTED);
        int routeTypeRaw = in.readInt();
        routeType = routeTypeRaw < 0 ? null : RouteType.createWithRawValue(routeTypeRaw, null);
        // Doubles are written as they are, so NaN survives a Parcel even though it cannot be
        // stored in JSON.
        minimumLengthInKm = in.readDouble();
        maximumLengthInKm = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; adding a field
        // means changing both.
        dest.writeParcelable(locationFilterProperties, flags);
        dest.writeInt(sortType.getRawValue());
        dest.writeInt(routeType == null ? -1 : routeType.getRawValue());
        dest.writeDouble(minimumLengthInKm);
        dest.writeDouble(maximumLengthInKm);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RouteFilterParameters> CREATOR = new Creator<RouteFilterParameters>() {
        @Override
        public RouteFilterParameters createFromParcel(Parcel in) {
            return new RouteFilterParameters(in);
        }

        @Override
        public RouteFilterParameters[] newArray(int size) {
            return new RouteFilterParameters[size];
        }
    };
}
