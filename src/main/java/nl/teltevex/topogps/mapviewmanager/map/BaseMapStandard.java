package nl.teltevex.topogps.mapviewmanager.map;

import java.io.File;

import nl.teltevex.topogps.crytpo.FilenameEncoder;

/**
 * A map on the app's own tile server. A tile of a level is addressed by its map scale, which is
 * the level plus startScale unless a subclass maps it otherwise. Tile paths on the server and on
 * disk are the names that filenameEncoder makes for the scale, column and row, with the image
 * extension of the scale.
 */
public class BaseMapStandard extends BaseMap {

    protected FilenameEncoder filenameEncoder;
    protected String          baseTileURL;
    protected int             startScale = 0;

    public BaseMapStandard(MapParameters mapParameters, MapLayerParameters mapLayerParameters, MapLayerProjectionParameters mapProjectionParameters) {
        super(mapParameters, mapLayerParameters, mapProjectionParameters);
    }

    /** Image type of the tiles of a map scale; subclasses name their png scales. */
    public String extensionForScale(int scale) {
        return "jpg";
    }

    @Override
    public int mapScale(int level) {
        return level + startScale;
    }

    /** Inverse of mapScale. */
    @Override
    public int tileLevel(int scale) {
        return scale - startScale;
    }

    /** The arguments are a map scale (see mapScale), the map column and row, and the version. */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return baseTileURL + filenameEncoder.encodeTileFile(scale, col, row, extensionForScale(scale));
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        return tileFolder + File.separator + filenameEncoder.encodeTileFile(scale, col, row, extensionForScale(scale));
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        return tileFolder + File.separator + filenameEncoder.encodeTileDirectory(scale, col, row);
    }
}
