/*
 * Maps the archive choice for exports to a fixed integer and back, and names the archive
 * extension; integers without a constant read as null or as a given default.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

/**
 * Whether exported files are packed in a zip archive.
 */
public enum FileExportCompressionMethod {
    NONE(0),
    ZIP(1);

    private final int rawValue;

    FileExportCompressionMethod(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Scans every constant, so a raw value such as 2 gives null.
     */
    public static FileExportCompressionMethod createWithRawValue(int rawValue) {
        for (FileExportCompressionMethod value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * A raw value of 5, for example, returns defaultValue instead of null.
     */
    public static FileExportCompressionMethod createWithRawValue(int rawValue, FileExportCompressionMethod defaultValue) {
        FileExportCompressionMethod value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    /**
     * The extension of the archive, or null when nothing is packed.
     */
    public String filenameExtension() {
        // NONE takes the default branch and gives null.
        switch (this) {
            case ZIP: return "zip";
            default:  return null;
        }
    }
}
