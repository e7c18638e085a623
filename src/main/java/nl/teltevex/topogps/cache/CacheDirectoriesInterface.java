package nl.teltevex.topogps.cache;

/**
 * Where the tile cache lives: the tile files (paths from BaseMap.localTileFileName below
 * getTilesDirectory) and the tile cache database.
 */
public interface CacheDirectoriesInterface {

    String getTilesDirectory();

    String getDatabaseDirectory();
}
