package nl.teltevex.topogps.cache;

/**
 * Estimated disk use of a map's cache: its number of tiles times the mean tile size.
 */
public class CacheSizeInfo {

    private final int numberOfTiles;
    private final float meanTileSizeInMB;

    public CacheSizeInfo(int numberOfTiles, float meanTileSizeInMB) {
        this.numberOfTiles = numberOfTiles;
        this.meanTileSizeInMB = meanTileSizeInMB;
    }

    public float getMeanTileSizeInMB() { return meanTileSizeInMB; }
}
