package nl.teltevex.topogps.mapviewmanager.map;

/**
 * The factor by which tiles of the map scales mapScale to mapScaleMax (both inclusive) are drawn
 * larger.
 */
public class TileLevelScaleFactor {
    public final int    mapScale;
    public final int    mapScaleMax;
    public final double scaleFactor;

    public TileLevelScaleFactor(int mapScale, int mapScaleMax, double scaleFactor) {
        this.mapScale    = mapScale;
        this.mapScaleMax = mapScaleMax;
        this.scaleFactor = scaleFactor;
    }
}
