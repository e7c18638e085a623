package nl.teltevex.topogps.dataimpexp.exporting;

import java.util.Locale;

/**
 * File format of exported waypoints. The raw value is stored in the preferences.
 */
public enum FileExportWaypointDataFormat {
    GPX(0),
    KML(1),
    CSV(2);

    private final int rawValue;

    FileExportWaypointDataFormat(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null when no constant has this raw value.
     */
    public static FileExportWaypointDataFormat createWithRawValue(int rawValue) {
        for (FileExportWaypointDataFormat value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns defaultValue instead of null for an unknown raw value.
     */
    public static FileExportWaypointDataFormat createWithRawValue(int rawValue, FileExportWaypointDataFormat defaultValue) {
        FileExportWaypointDataFormat value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    /**
     * A KML file in a zip archive is written as KMZ. Lowercase gives e.g. "kmz", otherwise "KMZ".
     */
    public String filenameExtension(FileExportCompressionMethod compressionMethod, boolean lowercase) {
        String extension;
        switch (this) {
            case KML:  extension = compressionMethod == FileExportCompressionMethod.ZIP ? "kmz" : "kml"; break;
            case CSV:  extension = "csv"; break;
            default:  extension = "gpx"; break;
        }
        return lowercase ? extension : extension.toUpperCase(Locale.US);
    }

    /**
     * Only formats that can hold projected coordinates may be exported in another SRS than WGS84.
     */
    public boolean supportsCustomSRS() {
        return this == CSV;
    }
}
