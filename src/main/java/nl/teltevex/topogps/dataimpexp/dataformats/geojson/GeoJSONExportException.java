package nl.teltevex.topogps.dataimpexp.dataformats.geojson;

/**
 * Data that could not be written as GeoJSON.
 */
public class GeoJSONExportException extends Exception {

    public GeoJSONExportException(String message) {
        super(message);
    }
}
