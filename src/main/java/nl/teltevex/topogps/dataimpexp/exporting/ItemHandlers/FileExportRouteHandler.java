/*
 * Exports routes to GPX or KML files through a FileExportDataWriter, descending recursively into
 * route folders. export() walks the given items, resolves each Route or route MapElement, expands
 * folders (their routes first, then subfolders), and writes each route with non-empty tracks in
 * the chosen format. When KML goes into a ZIP, every file is nested under a "routes" folder, and
 * afterwards a doc.kml is written that replays folderSummary, the recorded sequence of folder
 * pushes, pops and written KML files, as nested folders of network links. exportedRoutes collects
 * each route handled, and it feeds the suggested archive title and getExportedRoutes().
 */
package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

import android.content.res.Resources;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExportParameters;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExporter;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLExporter;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLLineStyle;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLNetworkLink;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportError;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTask;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTaskList;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElement;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteStyle;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolverData;

/**
 * Exports routes, by recursively exporting route-folder by route-folder.
 */
public class FileExportRouteHandler extends FileExportItemHandler {

    /**
     * One unit of work per route; estimateWorkLoad and didPerformWork both use this value, so the
     * estimated total and the reported progress count the same units.
     */
    private final double defaultRouteLoad = 1;
    /**
     * Routes in the order they were handled; a route is added only after the format switch, so a
     * route skipped by the default branch is not recorded.
     */
    private final FList<Route> exportedRoutes = new FList<>();

    /**
     * Read only in exportGPX, so a replacement from setGpxExportParameters affects only routes
     * exported after that call.
     */
    private GPXExportParameters gpxExportParameters = new GPXExportParameters();

    private final FileExportRouteDataFormat dataFormat;
    private final ProjectionID preferredSRSID;
    private final RouteStyle style;
    private final WaypointStyleResolverData waypointStyleResolverData;
    private final UserData userData;
    private final Resources r;

    /**
     * Used as the GPX or KML file name when a route has no title.
     */
    private final String localized_name_route = "route";
    /**
     * Serves both as the top KMZ folder name in prepareKMZ and as the prefix of the multi-route
     * archive title.
     */
    private final String localized_name_routes = "routes";

    /**
     * Mirrors the folder pushes and pops of exportFolder plus each written KML file, in export
     * order, so finishKMZ can rebuild the same nesting in doc.kml.
     */
    private final FolderItemTaskList<FileReference> folderSummary = new FolderItemTaskList<>();


    public FileExportRouteHandler(FileExportDataWriter     routeDataWriter,
                                  FileExportRouteDataFormat dataFormat,
                                  ProjectionID             preferredSRSID,
                                  FileExportImageParameters imageParameters,
                                  RouteStyle                style,
                                  WaypointStyleResolverData waypointStyleResolverData,
                                  UserData                  userData,
                                  Resources                 r) {
        super(routeDataWriter, imageParameters);
        this.userData  = userData;
        this.r = r;
        this.dataFormat = dataFormat;
        this.preferredSRSID = preferredSRSID;
        this.style = style;
        this.waypointStyleResolverData = waypointStyleResolverData;
    }


    public void setGpxExportParameters(GPXExportParameters gpxExportParameters) {
        this.gpxExportParameters = gpxExportParameters;
    }



    @Override
    public void export(FList<Object> itemsToExport) throws FileExportException {

        // KML written into a ZIP is treated as a KMZ; prepareKMZ must run before any item so every
        // route file lands inside its folder.
        if (dataFormat != null && dataFormat == FileExportRouteDataFormat.KML && dataWriter.getCompressionMethod() == FileExportCompressionMethod.ZIP) {
            prepareKMZ();
        }

        for (Object itemObj: itemsToExport)  {
            exportItem(itemObj);
        }

        // If the items produced exactly one base folder name, the archive is named after it;
        // otherwise the title comes from the routes actually exported.
        if (getBaseFolderNames().size() == 1) {
            suggestedArchiveTitle = getBaseFolderNames().getFirst();
        } else {
            suggestedArchiveTitle = getSuggestedTitle(this.exportedRoutes);
        }

        // Runs only after every item, because doc.kml must link to every KML file that was
        // written.
        if (dataFormat != null && dataFormat == FileExportRouteDataFormat.KML && dataWriter.getCompressionMethod() == FileExportCompressionMethod.ZIP) {
            finishKMZ();
        }
    }


    /*
     * Returns a suggested title for the archive, based on given exported routes
     */
    private String getSuggestedTitle(FList<Route> exportedRoutes) {

        // No exported routes gives a null title.
        if (exportedRoutes.size() == 0) {
            return null;
        }
        else if (exportedRoutes.size() == 1) {
            return exportedRoutes.get(0).getTitle();
        }
        else {
            // Locale.US keeps the digits ASCII and the default time zone gives the local date, so
            // three routes yield "routes_<yyyy-MM-dd>_3".
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String dateString = dateFormat.format(new Date());

            return String.format(Locale.US, "%s_%s_%d",
                    localized_name_routes,
                    dateString,
                    exportedRoutes.size()
            );
        }
    }


    //
    // export item
    //
    private void exportItem(Object item) throws FileExportException {

        // check if cancelled
        shouldContinue();

        // Items of any other type are ignored without error.
        if (item instanceof Route) {
            Route route = (Route)item;
            export(route);
        }
        else if (item instanceof MapElement) {
            MapElement mapElement = (MapElement)item;
            export(mapElement);
        }
    }


    //
    // export MapElement
    //
    private void export(MapElement mapElement) throws FileExportException {
        // Map elements of other types and negative LIDs are skipped silently.
        if (mapElement.getMapElementType() != MapElementType.ROUTE) {
            return;
        }

        int routeLID = mapElement.getLID();
        if (routeLID < 0) {
            return;
        }

        // A database failure here throws DATABASE_READ_ERROR and aborts the whole export, unlike
        // estimateWorkLoad, which turns the same failure into 0.
        Route route = loadRouteWithLID(routeLID);

        if (route == null) {
            return;
        }

        export(route);
    }


    //
    // export item in folder
    //
    private void export(Route route) throws FileExportException {

        // A folder is expanded first and then falls through to the same track check as any route,
        // so it is also written if it has non-empty tracks itself.
        if (route.isFolder()) {
            exportFolder(route);
        }

        // Routes without non-empty tracks are neither written nor counted nor recorded.
        if (!route.getTracks().containsNonEmptyTracks()) {
            return;
        }

        if (imageParameters.includeImagesSeparately) {
            exportImagesSeparately(route);
        }

        // With a null format no file is written, but the route is still counted and recorded
        // below.
        if (dataFormat != null) {
            switch (dataFormat) {
                case GPX:
                    exportGPX(route);
                    break;
                case KML:
                    exportKML(route);
                    break;
                // An unhandled format returns before didPerformWork, so such routes add no
                // progress.
                default:
                    return;
            }
        }

        didPerformWork(defaultRouteLoad);
        exportedRoutes.add(route);
    }


    //
    // export folder
    //
    private void exportFolder(Route folder)  throws FileExportException {

        if (!folder.isFolder()) {
            return;
        }

        // An untitled folder is named "folder".
        String folderTitle = StringTools.nonNull(folder.getTitle(), "folder");

        FList<Route> routes = new FList<>();
        // The cache is closed by try-with-resources; any failure while fetching the folder
        // contents becomes DATABASE_READ_ERROR.
        try (RouteCache routeCache = userData.createRouteCache()) {
            routes = routeCache.getMetadataCache().fetchContentsOfFolderWithLID(folder.getLID());
        } catch (Exception e) {
            throw new FileExportException(FileExportError.DATABASE_READ_ERROR);
        }

        // The writer's folder and the summary task are pushed together so file paths and doc.kml
        // nesting stay in step; popFolder below must balance this.
        pushFolder(folderTitle);
        folderSummary.addTask(FolderItemTask.pushFolder(folderTitle));

        FList<Route> nonFolders = routes.filter(f -> !f.isFolder());
        FList<Route> folders = routes.filter(FolderItem::isFolder);

        // export items (non-folders) in folder
        for (Route route: nonFolders.reversed()) {
            export(new MapItem(route.getLID(), MapElementType.ROUTE));
        }

        // export folders
        for (Route childFolder: folders) {
            // Subfolders follow the folder's own routes; recursion depth equals folder nesting
            // depth.
            exportFolder(childFolder);
        }

        popFolder();
        folderSummary.addTask(FolderItemTask.popFolder());
    }


    //
    // work estimation
    //
    @Override
    public double estimateWorkLoad(Object item) {

        // A folder is weighted by its number of descendant non-folder routes, matching the one
        // unit each of those routes reports when exported.
        if (item instanceof Route) {
            Route route = (Route)item;
            if (route.isFolder()) {
                // a route folder
                return estimateWorkloadFolder(route.getLID());
            }
            else {
                // a route
                return defaultRouteLoad;
            }
        }
        else if (item instanceof MapElement) {
            MapElement mapElement = (MapElement)item;
            if (mapElement.getMapElementType() == MapElementType.ROUTE) {
                // Any failure while loading yields 0 instead of throwing, so estimation never
                // aborts the export.
                try {
                    Route route = loadRouteWithLID(mapElement.getLID());
                    if (route == null) {
                        return 0;
                    }
                    else if (route.isFolder()) {
                        // a route folder
                        return estimateWorkloadFolder(route.getLID());
                    }
                    else {
                        // a route
                        return defaultRouteLoad;
                    }
                }
                catch (Exception e) {
                    return 0;
                }
            }
            else {
                return 0;
            }
        }
        else {
            return 0;
        }
    }


    //
    // work estimation for folder
    //
    private double estimateWorkloadFolder(int folderLID) {
        try {
            try (RouteCache routeCache = userData.createRouteCache()) {
                FList<Integer> folderContentLIDs = routeCache.getMetadataCache()
                        .getDescendantNonFolderLIDs(folderLID);
                // For example, 12 descendant routes give 12 × 1 = 12.0.
                return defaultRouteLoad * folderContentLIDs.size();
            }
        }
        catch (Exception e) {
            return 0;
        }
    }


    //
    // getExportedRoutes
    //
    public FList<Route> getExportedRoutes() {
        // Callers get the result of shallowCopy, not the field itself.
        return exportedRoutes.shallowCopy();
    }


    // helper method
    private Route loadRouteWithLID(int routeLID) throws FileExportException {
        try {
            try (RouteCache routeCache = userData.createRouteCache()) {
                // The cache is closed when this returns; the loaded route is used after that.
                return routeCache.loadItemWithLID(routeLID);
            }
        }
        catch (Exception e) {
            throw new FileExportException(FileExportError.DATABASE_READ_ERROR);
        }
    }


    //
    // export images that are attached to a route separately
    //
    private void exportImagesSeparately(Route route) {
        // Only collects the waypoint image files into exportedImagePaths; no file is written here.
        FList<File> imageFilePaths = imageFilePaths(route.getWaypoints());

        // add file 'paths' to exportedImagePaths
        exportedImagePaths.addAll(imageFilePaths);
    }


    //
    // exportGPX
    //
    private void exportGPX(Route route) throws FileExportException {
        GPXExporter<Route> routeGPXExporter = null;
        try {
            // The exporter reports its output to dataWriter, which must have the GPX file created
            // before exportRoute runs.
            routeGPXExporter = new GPXExporter<>(gpxExportParameters);
            routeGPXExporter.setListener(dataWriter);

            // create route data file
            String bareFileName = StringTools.nonNull(route.getTitle(), localized_name_route);

            // export images, if applicable
            FMap<File, String> relativeImagePaths = new FMap<>();
            // Images go into the archive only when the writer compresses; the returned map from
            // image file to relative path lets the GPX reference them, and otherwise it stays
            // empty.
            if (imageParameters.includeImagesInCompressedFile && dataWriter.writesToCompressedFile()) {

                FList<File> imageFilePaths = imageFilePaths(route.getWaypoints());

                relativeImagePaths = dataWriter.export(imageFilePaths, bareFileName, null, false);
            }

            dataWriter.createFile(bareFileName, "gpx");
            routeGPXExporter.exportRoute(route, waypointStyleResolverData, relativeImagePaths);

        } finally {
            // The null check covers a failing constructor; otherwise the exporter is destroyed on
            // success and on failure alike.
            if (routeGPXExporter != null) {
                routeGPXExporter.destroy();
            }
        }
    }


    //
    // exportKML
    //
    private void exportKML(Route route) throws FileExportException {

        // Destroyed in the finally block whether or not writing succeeds.
        KMLExporter<Route> routeKMLExporter = new KMLExporter<>();

        try {
            routeKMLExporter.setDataWriter(dataWriter);

            String bareFileName = StringTools.nonNull(route.getTitle(), localized_name_route);

            // Images are stored under the route's file name and their relative paths are handed to
            // the exporter before it writes.
            if (imageParameters.includeImagesInCompressedFile &&
                    dataWriter.writesToCompressedFile()) {
                FList<File> imageFilePaths = imageFilePaths(route.getWaypoints());

                // export images, if applicable
                FMap<File, String> relativeImagePaths =
                        dataWriter.export(imageFilePaths, bareFileName, null, true);

                routeKMLExporter.setRelativeImagePaths(relativeImagePaths);
            }

            // The name returned by createFile, not bareFileName, is what the doc.kml network link
            // refers to.
            String exportFileName = dataWriter.createFile(bareFileName, "kml");
            // The link's display name is the route title as it stands, which may be null, unlike
            // the file name.
            folderSummary.addTask(FolderItemTask.item(new FileReference(exportFileName, route.getTitle())));

            // The route's line is drawn with the RouteStyle colour and width in points.
            routeKMLExporter.export(route, new KMLLineStyle(style.lineColor, style.lineWidthInPoints), waypointStyleResolverData, r);

        } finally {
            routeKMLExporter.destroy();
        }
    }



    /**
     * Pushes the "routes" folder on the writer only, not in folderSummary, so doc.kml starts at
     * the first exported folder rather than at "routes".
     */
    private void prepareKMZ() throws FileExportException {

        if (dataWriter.getCompressionMethod() != FileExportCompressionMethod.ZIP) {
            return;
        }

        setBaseFolderLevel(2);

        pushFolder(localized_name_routes);
    }


    private void finishKMZ() throws FileExportException {

        if (dataWriter.getCompressionMethod() != FileExportCompressionMethod.ZIP) {
            return;
        }

        // Closes the folder opened in prepareKMZ before doc.kml is created.
        popFolder();

        // add doc.kml
        if (folderSummary.getAllItems().size() == 0) {
            // If no KML file was recorded, no doc.kml is written.
            return;
        }

        dataWriter.createFile("doc", "kml");
        KMLExporter<Object> itemKMLExporter = new KMLExporter<>();
        try {
            itemKMLExporter.setDataWriter(dataWriter);

            itemKMLExporter.getBuilder().appendHeader();
            // Replays the tasks in order: each push opens a KML folder, each pop closes it, and
            // each item becomes a network link, so the nesting matches the exported folder tree.
            for (FolderItemTask<FileReference> folderItemTask: folderSummary.getTasks()) {
                switch (folderItemTask.getType()) {
                    case PUSH_FOLDER:
                        // A null folder name becomes an empty string.
                        itemKMLExporter.getBuilder().pushFolder(NT.nonNull(folderItemTask.getFolderName(), ""));
                        break;
                    case POP_FOLDER:
                        itemKMLExporter.getBuilder().popFolder();
                        break;
                    case ADD_ITEM:
                        FileReference kmlFileRef = folderItemTask.getItem();
                        // Links the path returned by createFile, labelled with the route title.
                        KMLNetworkLink kmlNetworkLink = new KMLNetworkLink(kmlFileRef.path, kmlFileRef.name);
                        itemKMLExporter.getBuilder().append(kmlNetworkLink);
                        break;
                }
            }
            itemKMLExporter.getBuilder().appendFooter();
        } finally {
            itemKMLExporter.destroy();
        }
    }


}
