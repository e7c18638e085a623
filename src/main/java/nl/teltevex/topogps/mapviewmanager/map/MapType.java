/*
 * Enumerates map kinds, each with a fixed int code from 0 to 4, plus lookups that turn a stored
 * code back into a constant.
 */
package nl.teltevex.topogps.mapviewmanager.map;

/**
 * Type of the map.
 */
public enum MapType {

    TOPOGRAPHIC_HIGH_DETAIL     (0),
    TOPOGRAPHIC_MEDIUM_DETAIL   (1),
    TOPOGRAPHIC_LOW_DETAIL      (2),
    STREETMAP                   (3),
    AERIAL_IMAGERY              (4);

    private final int rawValue;

    MapType(int rawValue){
        this.rawValue = rawValue;
    }

    public int getRawValue(){
        return rawValue;
    }

    /**
     * Scans the five constants in order; an unmatched code such as 5 or -1 returns null.
     */
    public static MapType createWithRawValue(int rawValue){
        for (MapType mapType : MapType.values()){
            if (mapType.getRawValue() == rawValue){
                return mapType;
            }
        }
        return null;
    }

    /**
     * Same lookup, but returns the supplied fallback instead of null.
     */
    public static MapType createWithRawValue(int rawValue, MapType defaultValue){
        MapType mapType = MapType.createWithRawValue(rawValue);
        return (mapType != null ? mapType : defaultValue);
    }
}
