package nl.teltevex.topogps.mapviewmanager.dem;

/**
 * The elevation models (digital elevation models) heights of network line strings come from.
 * Raw values are stored in downloaded network databases (column ZDEMSOURCEID).
 */
public enum DEMSourceID {
    AHN(1, "AHN"),
    SRTM(2, "SRTM"),
    COPERNICUS(3, "Copernicus DEM");

    private final int rawValue;
    private final String title;

    DEMSourceID(int rawValue, String title) {
        this.rawValue = rawValue;
        this.title = title;
    }

    public int getRawValue() {
        return rawValue;
    }

    public String getTitle() {
        return title;
    }

    public static DEMSourceID createWithRawValue(int rawValue) {
        for (DEMSourceID id : values()) {
            if (id.rawValue == rawValue) return id;
        }
        return null;
    }
}
