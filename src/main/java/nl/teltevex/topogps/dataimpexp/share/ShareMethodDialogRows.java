/*
 * Builds the check-box rows of the share dialog for geodata, waypoint photos and a map image, and
 * gives each row a subtitle describing what would be produced. The constructor wires the row
 * listeners. Toggling data or photos rebuilds the rows, and every toggle reports the current
 * choice through the Listener. getShareMethod and setShareMethod translate between the check boxes
 * and a ShareMethod, masking the photo choice with hasPhotos. Subtitles read the shared
 * exportedItemTypes and exportParameters, so updateRows must run after either changes;
 * setExportParameters and setHasPhotos do this themselves.
 */
package nl.teltevex.topogps.dataimpexp.share;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashSet;
import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.table.old.CheckBoxTitleRow;
import nl.teltevex.topogps.table.old.TableAdapter;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.tools.functional.FList;

public class ShareMethodDialogRows {
    private final Resources r;

    /**
     * The ids 0, 1 and 2 reach the row listeners as rowId, but each row has its own listener and
     * none of them reads the id.
     */
    private CheckBoxTitleRow dataRow = new CheckBoxTitleRow(0);
    private CheckBoxTitleRow photoRow = new CheckBoxTitleRow(1);
    private CheckBoxTitleRow mapRow = new CheckBoxTitleRow(2);

    private FList<TableRow> rows = new FList<>();
    private TableAdapter adapter;
    private HashSet<ExportedItemType> exportedItemTypes;
    private FileExportParameters exportParameters;
    /**
     * Starts true, so the photo row is shown and the photo choice is kept until
     * setHasPhotos(false) is called.
     */
    private boolean hasPhotos = true;
    private Listener listener;

    public interface Listener {
        void didUpdateShareMethod(ShareMethod shareMethod);
    }

    public ShareMethodDialogRows(Context c, HashSet<ExportedItemType> exportedItemTypes, FileExportParameters exportParameters) {
        // The adapter is built on the same rows list, so updateRows can clear and refill that list
        // and then call notifyDataSetChanged to refresh the table.
        adapter = new TableAdapter(c, rows);
        r = c.getResources();
        dataRow.setTitle(r.getString(R.string.export_geodata));
        photoRow.setTitle(r.getString(R.string.camera_waypoint_photos));
        mapRow.setTitle(r.getString(R.string.general_Map));

        this.exportedItemTypes = exportedItemTypes;
        this.exportParameters = exportParameters;
        // Only the subtitles are filled here; the rows list stays empty until updateRows runs,
        // directly or through setHasPhotos or setExportParameters.
        updateSubTitles();

        // Photo and data toggles rebuild the rows because the photo subtitle depends on the data
        // check box: getPhotosDescription returns null while data is unchecked.
        photoRow.setListener((isChecked,  rowId) -> {
            updateRows();
            updateListener();
        });
        dataRow.setListener((isChecked, rowId) -> {
            updateRows();
            updateListener();
        });
        // The map toggle changes no subtitle, so it only notifies the listener.
        mapRow.setListener((isChecked,  rowId) -> {
            updateListener();
        });
    }

    private void updateListener() {
        if (listener != null) {
            listener.didUpdateShareMethod(getShareMethod());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShareMethod(ShareMethod shareMethod) {
        dataRow.setChecked(shareMethod.includeData);
        mapRow.setChecked(shareMethod.includeMap);
        // When there are no photos, the photo box is left unchecked whatever the stored method
        // says.
        photoRow.setChecked(shareMethod.includePhotos && hasPhotos);
        TL.v(this, "SET SHARE METHOD: " + shareMethod);
    }

    public ShareMethod getShareMethod() {
        ShareMethod m = new ShareMethod();
        m.includeData   = dataRow.getChecked();
        // With hasPhotos false, includePhotos is false even if the hidden photo row is still
        // checked.
        m.includePhotos = hasPhotos && photoRow.getChecked();
        m.includeMap    = mapRow.getChecked();
        TL.v(this, "GET SHARE METHOD" + m);
        return m;
    }

    public TableAdapter getAdapter() {
        return adapter;
    }

    public void setHasPhotos(boolean hasPhotos) {
        this.hasPhotos = hasPhotos;
        updateRows();
    }

    public boolean isHasPhotos() {
        return hasPhotos;
    }

    /**
     * Rows are always rebuilt in the order data, photos (only when hasPhotos), map; with hasPhotos
     * false the table has two rows.
     */
    public void updateRows() {
        updateSubTitles();
        rows.clear();
        rows.add(dataRow);
        if (hasPhotos) {
            rows.add(photoRow);
        }
        rows.add(mapRow);
        adapter.notifyDataSetChanged();
        updateSubTitles();
    }

    public void setExportParameters(FileExportParameters exportParameters) {
        this.exportParameters = exportParameters;
        updateRows();
    }

    /**
     * True as soon as one exported kind uses a format that supports a custom coordinate system; an
     * empty exportedItemTypes set gives false.
     */
    private boolean canHaveCustomSRS() {
        if (exportedItemTypes.contains(ExportedItemType.WAYPOINT) && exportParameters.waypointFormat.supportsCustomSRS()) {
            return true;
        }
        //noinspection RedundantIfStatement
        if (exportedItemTypes.contains(ExportedItemType.ROUTE) && exportParameters.routeFormat.supportsCustomSRS()) {
            return true;
        }
        return false;
    }

    /**
     * Extensions go through a set, so routes and waypoints in the same format give one entry. For
     * example, "gpx" for both yields ["gpx"], and "kml" plus "gpx" yields the sorted ["gpx",
     * "kml"].
     */
    private FList<String> getFilenameExtensionsOfExportedFiles() {
        HashSet<String> lExportFileExtensions = new HashSet<>();
        FileExportCompressionMethod compression = exportParameters.compressionMethod;
        if (exportedItemTypes.contains(ExportedItemType.ROUTE)) {
            lExportFileExtensions.add(exportParameters.routeFormat.filenameExtension(compression, true));
        }
        if (exportedItemTypes.contains(ExportedItemType.WAYPOINT)) {
            lExportFileExtensions.add(exportParameters.waypointFormat.filenameExtension(compression, true));
        }
        FList<String> exportFileExtensions = new FList<>(lExportFileExtensions);
        exportFileExtensions.fsort(String::compareTo);
        return exportFileExtensions;
    }

    /**
     * Returns null when neither routes nor waypoints are exported. Otherwise the singular or
     * plural label is chosen by the number of extensions, and the coordinate-system name is
     * appended only when a chosen format supports one and a description exists.
     */
    private String getGeoDataDescription() {
        FList<String> exportFileExtensions = getFilenameExtensionsOfExportedFiles();
        if (exportFileExtensions.size() == 0) {
            return null;
        } else {
            // e.g. "GPX, KML"
            String formatDescription = exportFileExtensions.collapse(", ");
            if (exportFileExtensions.size() == 1) {
                formatDescription = r.getString(R.string.settings_File_format) + ": " + formatDescription;
            } else {
                formatDescription = r.getString(R.string.settings_File_formats) + ": " + formatDescription;
            }

            if (canHaveCustomSRS()) {
                // add proj. coord. sys., example output "rijksdriehoek"
                String prefProjection = getSRSDescription(exportParameters.preferredSRS_ID);
                if (prefProjection != null) {
                    formatDescription = formatDescription + ", " + prefProjection;
                }
            }
            return formatDescription;
        }
    }

    /**
     * The three WGS84 variants map to fixed strings. Any other ID asks ProjectionSelector for a
     * description and returns null when there is none, in which case the geodata subtitle omits
     * it.
     */
    private String getSRSDescription(ProjectionID projectionID) {
        switch (projectionID) {
            case WGS84:
                return r.getString(R.string.addCoordinate_wgsD);
            case WGS84_DEGREE_MINUTES:
                return r.getString(R.string.addCoordinate_wgsDM);
            case WGS84_DEGREE_MINUTES_SECONDS:
                return r.getString(R.string.addCoordinate_wgsDMS);
            default:
                ProjectionDescription projectionDescription = ProjectionSelector.getProjection(projectionID).getProjectionDescription();
                if (projectionDescription == null) {
                    return null;
                } else {
                    return projectionDescription.veryLongDescription(r);
                }
        }
    }

    /**
     * The photo subtitle only appears while geodata is checked. The extension comes from the
     * compression method, and null is returned when that method gives none.
     */
    private String getPhotosDescription() {
        if (!dataRow.getChecked()) {
            return null;
        }
        FileExportCompressionMethod compression = exportParameters.compressionMethod;
        String extension = compression.filenameExtension();
        if (compression==FileExportCompressionMethod.ZIP) {
            String collapsedFilenameExtensons = getFilenameExtensionsOfExportedFiles().collapse(" ");
            // The extensions are joined with spaces, so this only matches when "kmz" is the single
            // extension. For example, ["gpx", "kmz"] collapses to "gpx kmz" and keeps the
            // compression extension.
            if (collapsedFilenameExtensons.equals("kmz")) {
                extension = "kmz";
            }
        }
        if (extension != null) {
            return String.format(Locale.US, r.getString(R.string.export_included), extension);
        }
        return null;
    }

    /**
     * Example: a width of 1024 and a height of 768 give "<Size>: 1024 x 768 px - <File format>: "
     * followed by the screenshot image type's extension.
     */
    private String getMapDescription() {
        int mapScreenshotHeight = exportParameters.mapScreenshotParameters.preferredPixelHeight;
        int mapScreenshotWidth  = exportParameters.mapScreenshotParameters.preferredPixelWidth;
        String sizeDescription = String.format( Locale.getDefault(), ": %s x %s px",
                mapScreenshotWidth,
                mapScreenshotHeight);
        return r.getString(R.string.general_Size) + sizeDescription + " - " + r.getString(R.string.settings_File_format) + ": " + exportParameters.mapScreenshotParameters.imageType.getFilenameExtension();
    }

    /**
     * The photo subtitle reads the current data check state, so this must run again after the data
     * box changes.
     */
    private void updateSubTitles() {
        dataRow.setSubtTitle(getGeoDataDescription());
        mapRow.setSubtTitle(getMapDescription());
        photoRow.setSubtTitle(getPhotosDescription());
    }

}
