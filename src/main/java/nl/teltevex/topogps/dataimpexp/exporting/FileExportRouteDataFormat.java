package nl.teltevex.topogps.dataimpexp.exporting;

import java.util.Locale;

/**
 * File format of exported routes. The raw value is stored in the preferences.
 */
public enum FileExportRouteDataFormat {
    GPX(0),
    KML(1);

    private final int rawValue;

    FileExportRouteDataFormat(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null when no constant has this raw value.
     */
    public static FileExportRouteDataFormat createWithRawValue(int rawValue) {
        for (FileExportRouteDataFormat value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns defaultValue instead of null for an unknown raw value.
     */
    public static FileExportRouteDataFormat createWithRawValue(int rawValue, FileExportRouteDataFormat defaultValue) {
        FileExportRouteDataFormat value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    /**
     * A KML file in a zip archive is written as KMZ. Lowercase gives e.g. "kmz", otherwise "KMZ".
     */
    public String filenameExtension(FileExportCompressionMethod compressionMethod, boolean lowercase) {
        String extension;
        switch (this) {
            case KML:  extension = compressionMethod == FileExportCompressionMethod.ZIP ? "kmz" : "kml"; break;
            default:  extension = "gpx"; break;
        }
        return lowercase ? extension : extension.toUpperCase(Locale.US);
    }

    /**
     * Only formats that can hold projected coordinates may be exported in another SRS than WGS84.
     */
    public boolean supportsCustomSRS() {
        return false;
    }
}
