package nl.teltevex.topogps.dataimpexp.exporting;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * The items to export (routes, waypoints, waypoint styles or their MapElements, folders included)
 * with the parameters.
 */
public class FileExportRequest {
    public FList<Object> items = new FList<>();
    public FileExportParameters parameters = new FileExportParameters();
}
