package nl.teltevex.topogps.tools;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * Reads columns of the current row of a cursor that may be SQL NULL, giving null for NULL instead
 * of 0 or false. Integer lists are stored as text of comma-separated integers ("3,17", brackets
 * and spaces allowed); tags as the text of a JSON object of strings ({"name":"A"}).
 */
public class CursorTools {

    private final Cursor cursor;

    public CursorTools(Cursor cursor) {
        this.cursor = cursor;
    }

    public Integer getNullableInteger(int column) {
        return cursor.isNull(column) ? null : cursor.getInt(column);
    }

    public Float getNullableFloat(int column) {
        return cursor.isNull(column) ? null : cursor.getFloat(column);
    }

    public Double getNullableDouble(int column) {
        return cursor.isNull(column) ? null : cursor.getDouble(column);
    }

    /** Any non-zero number is true. */
    public Boolean getNullableBoolean(int column) {
        return cursor.isNull(column) ? null : cursor.getInt(column) != 0;
    }

    /** The point (latitude, longitude) of two columns, or null when either is NULL. */
    public DBPoint getNullablePoint(int latitudeColumn, int longitudeColumn) {
        Double latitude = getNullableDouble(latitudeColumn);
        Double longitude = getNullableDouble(longitudeColumn);
        if (latitude == null || longitude == null) return null;
        return new DBPoint(latitude, longitude);
    }

    /** The integers of the column, or null when it is NULL or not a list of integers. */
    public FList<Integer> getIntArray(int column) {
        if (cursor.isNull(column)) return null;
        String text = StringTools.trimStringWithCharactersInString(cursor.getString(column), "[] \n\t");
        FList<Integer> ret = new FList<>();
        if (text.isEmpty()) return ret;
        for (String element : text.split(",")) {
            Integer value = IntTools.parseNullableInteger(element);
            if (value == null) return null;
            ret.add(value);
        }
        return ret;
    }

    /** The tags of the column, or null when it is NULL or not a JSON object. */
    public FMap<String, String> getTags(int column) {
        if (cursor.isNull(column)) return null;
        try {
            JSONObject object = new JSONObject(cursor.getString(column));
            FMap<String, String> ret = new FMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ret.put(key, object.getString(key));
            }
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The tags of the column, or no tags when it has none. */
    public FMap<String, String> getNonNullTags(int column) {
        return NT.nonNull(getTags(column), new FMap<>());
    }
}
