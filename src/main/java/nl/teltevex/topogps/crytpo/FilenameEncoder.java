package nl.teltevex.topogps.crytpo;

/**
 * Turns a tile's level, column and row into the relative path that the tile server and the disk
 * cache use for it. The name is a SHA-1 hash of the map's key and salt with the tile's address, so
 * tile names can't be enumerated without them. The file path lies inside the tile's directory.
 */
public class FilenameEncoder {

    private final String key;
    private final String salt;

    public FilenameEncoder(String key, String salt) {
        this.key = key;
        this.salt = salt;
    }

    private String hash(int level, int col, int row) {
        return Crypto.sha1(key + ":" + level + ":" + col + ":" + row + ":" + salt);
    }

    /** The directory of the tile: "level/xx", with xx the first two hex digits of its hash. */
    public String encodeTileDirectory(int level, int col, int row) {
        return level + "/" + hash(level, col, row).substring(0, 2);
    }

    /** The tile's path: its directory, then the rest of its hash and the extension. */
    public String encodeTileFile(int level, int col, int row, String extension) {
        String hash = hash(level, col, row);
        return level + "/" + hash.substring(0, 2) + "/" + hash.substring(2) + "." + extension;
    }
}
