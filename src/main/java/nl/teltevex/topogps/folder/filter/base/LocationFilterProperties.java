/*
 * Describes the location part of a filter: an area type, a radius in kilometres, an optional fixed
 * point and that point's display name. From these it derives a reference point, a square bounding
 * box and an SQL latitude/longitude range clause, along with UI strings such as the filter label
 * and the distance subtitle. The four fields round-trip through JSON and through an Android
 * Parcel, and equals compares all four.
 */
package nl.teltevex.topogps.folder.filter.base;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.NullableMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFilterProperties implements Parcelable {

    /**
     * The defaults are no location filter and a 10 km radius. The no-argument constructor keeps
     * them, and the Parcel constructor relies on the type default as its fallback.
     */
    public LocationFilterType   type            = LocationFilterType.NONE;
    public double               radiusInKM      = 10;
    public DBPoint              positionWGS     = null;
    public String               fixedPositionName = null;

    /**
     * Copies field by field. positionWGS is the same object reference as in src.
     */
    public LocationFilterProperties(LocationFilterProperties src){
        this.type               = src.type;
        this.radiusInKM         = src.radiusInKM;
        this.positionWGS        = src.positionWGS;
        this.fixedPositionName  = src.fixedPositionName;
    }

    public LocationFilterProperties(LocationFilterType _type,
                                    double             _radiusInKM,
                                    DBPoint            _positionWGS,
                                    String             _fixedPositionName){
        this.type               = _type;
        this.radiusInKM         = _radiusInKM;
        this.positionWGS        = _positionWGS;
        this.fixedPositionName  = _fixedPositionName;
    }

    /**
     * "type" and "radiusInKM" are required, and getInt/getDouble throw JSONException when either
     * is absent. An unknown type number falls back to NONE, while the position and name keys are
     * optional.
     */
    public static LocationFilterProperties createFromJSON(JSONObject _jsonObj) throws JSONException {
        LocationFilterProperties result = new LocationFilterProperties();

        result.type = LocationFilterType.createWithRawValue(_jsonObj.getInt("type"), LocationFilterType.NONE);
        result.radiusInKM = _jsonObj.getDouble("radiusInKM");

        if (_jsonObj.has("positionWGS")){
            // The array holds [lon, lat] and is rebuilt as DBPoint(lat, lon). Index 0 therefore
            // carries positionWGS.y and index 1 positionWGS.x, exactly as getJSONObject writes
            // them.
            JSONArray pointWGSJSON = _jsonObj.getJSONArray("positionWGS");
            double lon = pointWGSJSON.getDouble(0);
            double lat = pointWGSJSON.getDouble(1);
            result.positionWGS = new DBPoint(lat, lon);
        }
        if (_jsonObj.has("fixedPositionName")){
           result.fixedPositionName = _jsonObj.getString("fixedPositionName");
        }

        return result;
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject result = new JSONObject();

        result.put("type",          type.getRawValue());
        result.put("radiusInKM",    radiusInKM);

        // Null fields are left out, so the has() checks in createFromJSON leave them null when the
        // object is read back.
        if (positionWGS !=null){
            JSONArray pointWGSJSON = new JSONArray();
            pointWGSJSON.put(positionWGS.y);
            pointWGSJSON.put(positionWGS.x);
            result.put("positionWGS",pointWGSJSON);
        }
        if (fixedPositionName!= null){
            result.put("fixedPositionName",fixedPositionName);
        }

        return result;
    }

    public LocationFilterProperties(){}

    /**
     * Joins a formatted distance and a "from" phrase, distance first with one space between.
     * Returns null if either part can't be built, so the caller shows no subtitle rather than half
     * of one.
     */
    public String subTitleDescription(Resources resources, DBPoint currentPosition, DBPoint centerPoint,
                                      NullableMapper<DBPoint,Double> distanceMapper, SystemOfMeasurementFormatter lengthFormatter){

        String fromString = getSubTitleFromString(resources);
        if (fromString == null){return null;}
        String distanceString = subTitleDistanceString(currentPosition, centerPoint, distanceMapper, lengthFormatter);
        if (distanceString == null){return null;}

        return distanceString + " " + fromString;
    }

    private String subTitleDistanceString(DBPoint currentPosition, DBPoint centerPoint, NullableMapper<DBPoint,Double> distanceMapper, SystemOfMeasurementFormatter lengthFormatter){

        // Null means no reference point was available. NaN is handled the same way, so
        // distanceMapper can return either one to suppress the subtitle.
        Double distanceInKM = subTitleDistanceInKM(currentPosition,centerPoint,distanceMapper);
        if (distanceInKM == null){return null;}
        if (Double.isNaN(distanceInKM)){return null;}
        return lengthFormatter.formatLength(distanceInKM).getDescription();
    }

    private Double subTitleDistanceInKM(DBPoint currentPosition, DBPoint centerPoint, NullableMapper<DBPoint,Double> distanceMapper){

        // The point to measure from is chosen by the type's subtitle description type. If that
        // point is missing, the method falls through to null.
        switch (type.getLocationSubTitleDescriptionType()){
            case FROM_FIXED_POSITION:   if (positionWGS !=null) {return distanceMapper.map(positionWGS);} break;
            case FROM_CENTER_MAP:       if (centerPoint != null){return distanceMapper.map(centerPoint);} break;
            case FROM_CURRENT_POSITION: if (currentPosition != null){return distanceMapper.map(currentPosition);} break;
        }
        return null;
    }

    public String getSubTitleFromString(Resources resources){

        switch (type.getLocationSubTitleDescriptionType()){
            case FROM_CENTER_MAP:       return resources.getString(R.string.folderItem_fromCenterMap);
            case FROM_CURRENT_POSITION: return resources.getString(R.string.folderItem_from_here);
            // A fixed position without a name gives no phrase. That suppresses the subtitle, and
            // getDescription then shows the radius alone.
            case FROM_FIXED_POSITION:   return fixedPositionName == null ?
                    null:
                    resources.getString(R.string.routeSearch_from_position) + " " + fixedPositionName;
        }
        return null;
    }

    /**
     * The filter's area for the filter bar: "Everywhere", "Current map area" or e.g. "10 km from
     * here".
     */
    public String getDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter){
        if (type == LocationFilterType.NONE) return resources.getString(R.string.filter_locationNone);
        if (type == LocationFilterType.CURRENT_MAP) return resources.getString(R.string.filter_locationMap);
        // For the two point-based types, the label is the formatted radius plus the "from" phrase
        // when one exists.
        String radius = lengthFormatter.formatLength(radiusInKM).getDescription();
        String from = getSubTitleFromString(resources);
        return from == null ? radius : radius + " " + from;
    }

    public DBPoint getFromPositionWGS(DBPoint currentPosition, WGSBounds mapWGSBounds){

        switch (type.getLocationSubTitleDescriptionType()){
            case FROM_CENTER_MAP:
                return mapWGSBounds == null ? null:mapWGSBounds.getCenter();
            case FROM_CURRENT_POSITION:
                return currentPosition;
            case FROM_FIXED_POSITION:
                return positionWGS;
            default:
                return null;
        }
    }

    /**
     * Builds a rectangular bounding-box condition from four strict inequalities; it is not a true
     * circle. For example, north 52.1 with key_lat "lat" gives "(lat < 52.100000)". Returns null
     * for NONE, or when the point or map bounds the type needs are missing.
     */
    public String wgsBoundsWhereClauseWithKeys(DBPoint currentPosition, WGSBounds mapWGSBounds, String key_lat, String key_lon){

        WGSBounds bounds = null;

        switch (type) {
            case NONE:
                return null;

            case CURRENT_POSITION:
                if (currentPosition == null){return null;}
                bounds = getWGSBounds(currentPosition);
                break;

            case CURRENT_MAP:
                bounds = mapWGSBounds;
                break;

            case FIXED_POSITION:
                if (positionWGS == null){return null;}
                bounds = getWGSBounds(positionWGS);
                break;
            default:
                break;
        }

        if (bounds == null){return null;}

        // Locale.US keeps a decimal point in %f on every device locale, so the generated SQL
        // always parses. %f prints six decimals.
        return String.format(Locale.US, "(%s < %f)", key_lat, bounds.north_lat) + " AND " +
                String.format(Locale.US, "(%s > %f)", key_lat, bounds.south_lat) + " AND " +
                String.format(Locale.US, "(%s > %f)", key_lon, bounds.west_lon)  + " AND " +
                String.format(Locale.US, "(%s < %f)", key_lon, bounds.east_lon);
    }

    /**
     * Approximates a square around centerPoint, reading x as latitude and y as longitude, on a
     * sphere of radius 6378 km. For 10 km the latitude delta is 10 / 6378 × 180 / π ≈ 0.0898° each
     * way. At latitude 60° the cosine is 0.5, so the longitude delta widens to ≈ 0.1797°.
     */
    public WGSBounds getWGSBounds(DBPoint centerPoint){

        double latitude  = centerPoint.x;
        double longitude = centerPoint.y;

        double _R = 6378.0; // earth's radius, km
        double _Pi = Math.PI;

        double rad = radiusInKM / _R * 180 / _Pi; // the radius in degrees
        double cosLat = Math.cos(latitude * _Pi / 180);

        if (cosLat == 0){
            latitude = 0.0001;
        }

        double degDeltaLat = rad;
        // The longitude delta grows as 1/cos(latitude) toward the poles and is capped at 360°.
        double degDeltaLon = Math.min(radiusInKM / (_R * cosLat) * 180 / _Pi, 360);

        double maxLat = latitude  + degDeltaLat;
        double minLat = latitude  - degDeltaLat;
        double minLon = longitude - degDeltaLon;
        double maxLon = longitude + degDeltaLon;

        return new WGSBounds(maxLat, minLat, minLon, maxLon);
    }

    // Parcelable -------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // Writes, in order: type, radius, a 1/0 presence flag followed by x and y, then the name.
        // The Parcel constructor must read in exactly this order.
        dest.writeInt(type.getRawValue());
        dest.writeDouble(radiusInKM);
        if (positionWGS != null){
            dest.writeInt(1);
            dest.writeDouble(positionWGS.x);
            dest.writeDouble(positionWGS.y);
        } else {
            dest.writeInt(0);
        }
        // writeValue also records null, so a null name comes back as null.
        dest.writeValue(fixedPositionName);
    }

    protected LocationFilterProperties(Parcel in) {
        // The field initializer has already set type to NONE before this runs, so an unknown raw
        // value leaves it NONE.
        type = LocationFilterType.createWithRawValue(in.readInt(), type);

        radiusInKM = in.readDouble();
        boolean positionWGSIsNotNull = (in.readInt() > 0);
        if (positionWGSIsNotNull){
            double x = in.readDouble();
            double y = in.readDouble();
            positionWGS = new DBPoint(x, y);
        } else {
            positionWGS = null;
        }

        fixedPositionName = (String)in.readValue(String.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationFilterProperties that = (LocationFilterProperties) o;

        // Double.compare treats two NaN radii as equal and tells 0.0 from -0.0, which == does not.
        if (Double.compare(that.radiusInKM, radiusInKM) != 0) return false;
        if (type != that.type) return false;
        if (!DBPoint.equals(positionWGS, that.positionWGS)) return false;
        return StringTools.equals(fixedPositionName, that.fixedPositionName);

    }

    @Override
    public String toString() {
        return "LocationFilterProperties{" +
                "type=" + type +
                ", radiusInKM=" + radiusInKM +
                ", positionWGS=" + positionWGS +
                ", fixedPositionName='" + fixedPositionName + '\'' +
                '}';
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<LocationFilterProperties> CREATOR
            = new Parcelable.Creator<LocationFilterProperties>() {
        public LocationFilterProperties createFromParcel(Parcel in) {
            return new LocationFilterProperties(in);
        }

        public LocationFilterProperties[] newArray(int size) {
            return new LocationFilterProperties[size];
        }
    };
}
