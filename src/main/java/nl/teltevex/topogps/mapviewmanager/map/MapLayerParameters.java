package nl.teltevex.topogps.mapviewmanager.map;

/**
 * The tile pyramid of a map: tile size in pixels, number of zoom levels, the number of tiles at
 * the base (finest) level and the zoom scale limits of the view.
 */
public class MapLayerParameters {

    public static class InitialParameters {
        public double maximumZoomScale;
        public double minimumZoomScale;
        public int    numberOfZoomLevels;
        public int    tileWidth;
        public int    tileHeight;
        public int    numberOfBaseLevelCols;
        public int    numberOfBaseLevelRows;
    }

    public final double maximumZoomScale;
    public final double minimumZoomScale;
    public final int    numberOfZoomLevels;
    public final int    tileWidth;
    public final int    tileHeight;
    public final int    numberOfBaseLevelCols;
    public final int    numberOfBaseLevelRows;

    public MapLayerParameters(InitialParameters initialParameters) {
        maximumZoomScale      = initialParameters.maximumZoomScale;
        minimumZoomScale      = initialParameters.minimumZoomScale;
        numberOfZoomLevels    = initialParameters.numberOfZoomLevels;
        tileWidth             = initialParameters.tileWidth;
        tileHeight            = initialParameters.tileHeight;
        numberOfBaseLevelCols = initialParameters.numberOfBaseLevelCols;
        numberOfBaseLevelRows = initialParameters.numberOfBaseLevelRows;
    }
}
