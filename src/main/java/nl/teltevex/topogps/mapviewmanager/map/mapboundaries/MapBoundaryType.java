package nl.teltevex.topogps.mapviewmanager.map.mapboundaries;

/**
 * TRUE_BOUNDARY is the area the map's tiles cover. AUTHORIATIVE_BOUNDARY is the area where the
 * map is the one to suggest (for a national map the country itself); where a map file gives none,
 * it is the true boundary.
 */
public enum MapBoundaryType {
    TRUE_BOUNDARY         ("true"),
    AUTHORIATIVE_BOUNDARY ("authoritative");

    private final String key;

    MapBoundaryType(String key) {
        this.key = key;
    }

    /** The key of this boundary in the boundaries file. */
    public String getKey() {
        return key;
    }
}
