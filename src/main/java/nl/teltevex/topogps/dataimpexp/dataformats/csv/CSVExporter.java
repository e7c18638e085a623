package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import java.io.File;
import java.math.BigDecimal;

import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.IndexedWaypoint;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Writes waypoints as UTF-8 CSV with the columns that WaypointCSVParser reads: name, description,
 * lat, lon (WGS84), altitude, url and photos (the names of the waypoint's photos in the images
 * folder beside the file, separated by "|"). With another preferred projection its x and y are
 * added as extra columns.
 */
public class CSVExporter<T> {

    public interface Listener {
        void addToXML(String text) throws FileExportException;
    }

    public static class Parameters {
        public ProjectionID preferredProjectionID = ProjectionID.WGS84;
    }

    public final Parameters parameters = new Parameters();
    private Listener listener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void export(FList<IndexedWaypoint> indexedWaypoints) throws FileExportException {
        ProjectionBase projection = null;
        if (parameters.preferredProjectionID != null && parameters.preferredProjectionID != ProjectionID.WGS84) {
            projection = ProjectionSelector.getProjection(parameters.preferredProjectionID);
        }
        StringBuilder csv = new StringBuilder("name,description,lat,lon,altitude,url,photos");
        if (projection != null) csv.append(",x,y");
        csv.append("\r\n");
        write(csv);
        for (IndexedWaypoint indexedWaypoint : indexedWaypoints) {
            Waypoint waypoint = indexedWaypoint.waypoint;
            DBPoint wgs = waypoint.getPositionWGS();
            FList<String> photos = new FList<>();
            for (String path : waypoint.getImagePaths()) {
                if (new File(path).isFile()) photos.add(FileExportDataWriter.imageFileName(String.valueOf(indexedWaypoint.index), new File(path)));
            }
            csv.append(field(waypoint.getTitle())).append(',')
                    .append(field(waypoint.getDescription())).append(',')
                    .append(number(wgs.x)).append(',')
                    .append(number(wgs.y)).append(',')
                    .append(Double.isNaN(waypoint.getAltitude()) ? "" : number(waypoint.getAltitude())).append(',')
                    .append(field(waypoint.getUrl())).append(',')
                    .append(field(photos.isEmpty() ? null : photos.collapse("|")));
            if (projection != null) {
                DBPoint xy = projection.isProjectableWGS84(wgs) ? projection.rdFromWGS84(wgs) : null;
                csv.append(',').append(xy != null ? number(xy.x) : "").append(',').append(xy != null ? number(xy.y) : "");
            }
            csv.append("\r\n");
            write(csv);
        }
    }

    /** The value quoted as RFC 4180 asks when it holds a separator, quote or line break. */
    private static String field(String value) {
        if (value == null) return "";
        if (value.matches("(?s).*[,;\t\"\r\n].*")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }

    private void write(StringBuilder csv) throws FileExportException {
        if (listener != null) listener.addToXML(csv.toString());
        csv.setLength(0);
    }
}
