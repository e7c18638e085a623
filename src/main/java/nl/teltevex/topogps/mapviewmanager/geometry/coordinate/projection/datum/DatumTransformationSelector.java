package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum;

import java.util.EnumMap;

public class DatumTransformationSelector {
    private static final EnumMap<DatumID, DatumTransformation> cache = new EnumMap<>(DatumID.class);

    /**
     * Null when the datum is WGS84 (or within centimetres of it), so no shift is needed.
     */
    public static synchronized DatumTransformation getDatumTransformation(DatumID datumID) {
        if (datumID == null || datumID == DatumID.WGS84) return null;
        DatumTransformation transformation = cache.get(datumID);
        if (transformation == null) {
            transformation = new DatumTransformation(datumID);
            cache.put(datumID, transformation);
        }
        return transformation;
    }
}
