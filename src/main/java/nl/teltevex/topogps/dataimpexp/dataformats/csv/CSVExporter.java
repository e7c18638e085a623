package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import java.io.File;
import java.math.BigDecimal;

import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.IndexedWaypoint;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Writes waypoints as UTF-8 CSV with the columns that WaypointCSVParser reads: name, description,
 * lat, lon (WGS84), altitude, url and photos (the names of the waypoint's photos, as they are put
 * in the archive or handed on beside the file, separated by "|"). With another preferred
 * projection its x and y are added as extra columns, in the projection's display order and, for
 * degrees and minutes (and seconds), in that form.
 */
public class CSVExporter<T> {

    public interface Listener {
        void addToXML(String text) throws FileExportException;
    }

    public static class Parameters {
        public ProjectionID preferredProjectionID = ProjectionID.WGS84;
        /** Photos go into the archive under a name with the waypoint's index, else they keep their own name. */
        public boolean imagesInArchive = true;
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
        boolean northingFirst = projection != null && projection.getDisplayCoordinateOrder() == CoordinateOrder.NORTHING_EASTING;
        boolean degreesMinutes = parameters.preferredProjectionID == ProjectionID.WGS84_DEGREE_MINUTES || parameters.preferredProjectionID == ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
        if (projection != null) csv.append(northingFirst ? ",y,x" : ",x,y");
        csv.append("\r\n");
        write(csv);
        for (IndexedWaypoint indexedWaypoint : indexedWaypoints) {
            Waypoint waypoint = indexedWaypoint.waypoint;
            DBPoint wgs = waypoint.getPositionWGS();
            FList<String> photos = new FList<>();
            for (String path : waypoint.getImagePaths()) {
                if (new File(path).isFile()) photos.add(FileExportDataWriter.imageFileName(parameters.imagesInArchive ? String.valueOf(indexedWaypoint.index) : null, new File(path)));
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
                // The degrees forms come as the projection shows them: latitude, two spaces, longitude.
                String[] values = xy == null ? new String[]{"", ""}
                        : degreesMinutes ? projection.formatRD(xy, 0).split("  ")
                        : northingFirst ? new String[]{number(xy.y), number(xy.x)} : new String[]{number(xy.x), number(xy.y)};
                csv.append(',').append(field(values[0])).append(',').append(field(values[1]));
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
