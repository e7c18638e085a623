/*
 * Exports routes, waypoints and waypoint styles. process runs export on a new thread: it sorts the
 * items by type, creates a handler for each non-empty kind, estimates the total work to report
 * progress, and runs the handlers in order into one shared FileExportDataWriter. It then packs the
 * data into an archive or lists the files, collects the photos, and can draw a map picture, which
 * is made on the main thread while the export thread waits. The volatile cancelled flag and the
 * handlers list, which is guarded by its own lock, are shared between the caller's thread and the
 * export thread. Results and progress are posted to the main thread.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportItemHandler;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportRouteHandler;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportWaypointHandler;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportWaypointStyleHandler;
import nl.teltevex.topogps.dataimpexp.mapscreenshot.MapScreenShotMaker;
import nl.teltevex.topogps.dataimpexp.mapscreenshot.MapScreenshotImageType;
import nl.teltevex.topogps.dataimpexp.mapscreenshot.MapScreenshotParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElement;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.StandardWaypointStyles;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolverData;

/**
 * Exports routes, waypoints and waypoint styles on a background thread into a new folder of the
 * cache directory: each kind through its handler, into one archive or side by side, with photos
 * inside the archive or handed on separately, and a picture of them on the map when asked. The
 * result (and the progress) is reported on the main thread; a cancelled export reports nothing
 * and removes its files.
 */
public class FileExporter {

    /**
     * The fraction lies between 0 and 1 and is delivered on the main thread.
     */
    public interface ProgressListener {
        void exportProgressDidChange(double fraction);
    }

    /**
     * Called on the main thread, and not at all when the export was cancelled by the time the
     * result arrives.
     */
    public interface Listener {
        void didFinishExport(FileExportResult result);
    }

    private final Context context;
    private final UserData userData;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled under its own lock so that cancel, on another thread, reaches every handler already
     * created.
     */
    private final FList<FileExportItemHandler> handlers = new FList<>();
    private ProgressListener progressListener = null;
    /**
     * Written by cancel and read by the export thread and the main thread, hence volatile.
     */
    private volatile boolean cancelled = false;

    public FileExporter(FragmentActivity activity, UserData userData) {
        this.context = activity;
        this.userData = userData;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Each call starts its own thread; the listener may be null, in which case the result is
     * dropped.
     */
    public void process(FileExportRequest request, Listener listener) {
        new Thread(() -> {
            FileExportResult result = export(request);
            mainHandler.post(() -> {
                // Checked when the posted result runs, so a cancel that comes after the export
                // finished still discards the result and deletes its files.
                if (cancelled) {
                    result.clean();
                } else if (listener != null) {
                    listener.didFinishExport(result);
                }
            });
        }).start();
    }

    /**
     * The flag is set before the lock is taken, so handlers registered later are cancelled by the
     * check in export.
     */
    public void cancel() {
        cancelled = true;
        synchronized (handlers) {
            for (FileExportItemHandler handler : handlers) handler.cancel();
        }
    }

    private FileExportResult export(FileExportRequest request) {
        FileExportParameters parameters = request.parameters;
        FileExportResult result = new FileExportResult();
        // A random UUID folder under cache/export keeps exports apart, and clean removes only this
        // export's files.
        result.directory = new File(new File(context.getCacheDir(), "export"), UUID.randomUUID().toString());
        // The writer gets the "data" subfolder, while the archive, copied photos and map picture
        // go next to it, so compress does not pack them.
        FileExportDataWriter writer = new FileExportDataWriter(new File(result.directory, "data"), parameters.compressionMethod);

        FList<Object> routes = new FList<>(), waypoints = new FList<>(), styles = new FList<>();
        for (Object item : request.items) {
            // Route, Waypoint and WaypointStyle objects are sorted directly, a MapElement by its
            // own type, and anything else yields null and is skipped.
            MapElementType type = item instanceof Route ? MapElementType.ROUTE
                    : item instanceof Waypoint ? MapElementType.NORMAL_WAYPOINT
                    : item instanceof WaypointStyle ? MapElementType.WAYPOINT_STYLE
                    : item instanceof MapElement ? ((MapElement) item).getMapElementType() : null;
            if (type == MapElementType.ROUTE) routes.add(item);
            else if (type == MapElementType.NORMAL_WAYPOINT || type == MapElementType.ROUTE_WAYPOINT) waypoints.add(item);
            else if (type == MapElementType.WAYPOINT_STYLE) styles.add(item);
        }

        // Without data the route and waypoint handlers only collect the photos.
        WaypointStyleResolverData resolverData = createResolverData();
        // Parallel to handlers: entry i holds the items that handler i exports.
        FList<FList<Object>> itemsOfHandlers = new FList<>();
        synchronized (handlers) {
            if (!routes.isEmpty()) {
                // A null format means the handler writes no data and only collects the photos.
                FileExportRouteHandler routeHandler = new FileExportRouteHandler(writer, parameters.includeData ? parameters.routeFormat : null,
                        parameters.preferredSRS_ID, parameters.imageParameters, parameters.routeStyle, resolverData, userData, context.getResources());
                routeHandler.setGpxExportParameters(parameters.gpxExportParameters);
                handlers.add(routeHandler);
                itemsOfHandlers.add(routes);
            }
            if (!waypoints.isEmpty()) {
                handlers.add(new FileExportWaypointHandler(writer, parameters.includeData ? parameters.waypointFormat : null,
                        parameters.preferredSRS_ID, parameters.imageParameters, resolverData, userData));
                itemsOfHandlers.add(waypoints);
            }
            if (!styles.isEmpty() && parameters.includeData) {
                handlers.add(new FileExportWaypointStyleHandler(writer, parameters.imageParameters, userData));
                itemsOfHandlers.add(styles);
            }
            // cancel may have run before these handlers were in the list, so they are cancelled
            // here.
            if (cancelled) {
                for (FileExportItemHandler handler : handlers) handler.cancel();
            }
        }

        // For example, two routes estimated at 100 and 300 give a total of 400; after reported
        // work of 100 the fraction is 0.25.
        double totalWork = 0;
        for (int i = 0; i < handlers.size(); i++) {
            for (Object item : itemsOfHandlers.get(i)) totalWork += handlers.get(i).estimateWorkLoad(item);
        }
        final double total = totalWork;
        // A one-element array lets the work listener lambda keep a running total.
        final double[] done = {0};
        for (FileExportItemHandler handler : handlers) {
            handler.setWorkListener(work -> {
                done[0] += work;
                // Capped at 1 in case handlers report more work than estimated; with no estimated
                // work the fraction is 1.
                double fraction = total > 0 ? Math.min(1, done[0] / total) : 1;
                if (progressListener != null) mainHandler.post(() -> progressListener.exportProgressDidChange(fraction));
            });
        }

        // A FileExportException skips every remaining step and is returned in result.error; files
        // already written stay until clean.
        try {
            String suggestedTitle = null;
            for (int i = 0; i < handlers.size(); i++) {
                handlers.get(i).export(itemsOfHandlers.get(i));
                // The first non-null suggestion wins, in the order routes, waypoints, styles.
                if (suggestedTitle == null) suggestedTitle = handlers.get(i).getSuggestedArchiveTitle();
            }
            // Finishes the last data file before it is packed or listed.
            writer.close();
            result.title = parameters.archiveTitle != null ? parameters.archiveTitle : suggestedTitle != null ? suggestedTitle : "export";
            if (writer.writesToCompressedFile()) {
                // No archive is made when no data file was written, for example when includeData
                // is false.
                if (!writer.getWrittenFiles().isEmpty()) {
                    // For example, the title "Walk" with KML routes only gives "Walk.kmz" in the
                    // export folder.
                    File archive = new File(result.directory, FileExportDataWriter.safeName(result.title) + "." + archiveExtension(parameters, routes, waypoints, styles));
                    writer.compress(archive);
                    result.geodataFilePaths.add(archive);
                }
            } else {
                result.geodataFilePaths.addAll(writer.getWrittenFiles());
            }
            for (FileExportItemHandler handler : handlers) {
                for (File image : handler.getExportedImagePaths()) {
                    // Photos are copied into the "images" folder only when
                    // copyImagesToShareDirectory is set; otherwise their own files are handed on.
                    result.imageFilePaths.add(parameters.copyImagesToShareDirectory ? copy(image, new File(result.directory, "images")) : image);
                }
            }
            if (parameters.includeMapScreenshot && !cancelled) {
                File file = new File(new File(result.directory, "map"), FileExportDataWriter.safeName(result.title) + "." + parameters.mapScreenshotParameters.imageType.getFilenameExtension());
                // Stays null when the picture could not be made.
                result.mapScreenshotFilePath = makeMapScreenshot(parameters.mapScreenshotParameters, file) ? file : null;
            }
        } catch (FileExportException e) {
            result.error = e;
        }
        return result;
    }

    /**
     * KMZ for KML routes or KML waypoints alone (one doc.kml), ZIP otherwise.
     */
    private static String archiveExtension(FileExportParameters parameters, FList<Object> routes, FList<Object> waypoints, FList<Object> styles) {
        // Routes only or waypoints only; with any mix, or with styles, the archive is always ZIP.
        boolean routesOnly = !routes.isEmpty() && waypoints.isEmpty() && styles.isEmpty();
        boolean waypointsOnly = routes.isEmpty() && !waypoints.isEmpty() && styles.isEmpty();
        if (routesOnly && parameters.routeFormat == FileExportRouteDataFormat.KML) return "kmz";
        if (waypointsOnly && parameters.waypointFormat == FileExportWaypointDataFormat.KML) return "kmz";
        return FileExportCompressionMethod.ZIP.filenameExtension();
    }

    private WaypointStyleResolverData createResolverData() {
        WaypointStyleResolverData resolverData = new WaypointStyleResolverData(new StandardWaypointStyles().getAllStyles(), null);
        // try-with-resources closes the cache whether or not fetching succeeds.
        try (WaypointStylesCache stylesCache = userData.createWaypointStylesCache()) {
            resolverData.updateAllStyles(stylesCache.fetchAllItems());
        } catch (Exception e) {
            // Only the standard styles are then known.
        }
        return resolverData;
    }

    /**
     * Draws the exported routes and waypoints (or else the given area) on the map on the main
     * thread and writes the picture to file.
     */
    private boolean makeMapScreenshot(MapScreenshotParameters parameters, File file) {
        // Reads what the handlers exported, so this must run after every handler has finished.
        FList<Route> routes = new FList<>();
        FList<Waypoint> waypoints = new FList<>();
        for (FileExportItemHandler handler : handlers) {
            if (handler instanceof FileExportRouteHandler) routes.addAll(((FileExportRouteHandler) handler).getExportedRoutes());
            if (handler instanceof FileExportWaypointHandler) waypoints.addAll(((FileExportWaypointHandler) handler).getExportedWaypoints());
        }
        // The map work runs on the main thread, and the export thread blocks in task.get, so this
        // must not be called from the main thread.
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            MapID mapID = parameters.preferredMapID != null ? parameters.preferredMapID : App.getDefaultMapID();
            MapScreenShotMaker maker = new MapScreenShotMaker(context, mapID, TopoGPSApp.getInstance(context).getMapAccess(),
                    parameters.preferredPixelWidth, parameters.preferredPixelHeight);
            MapViewManager mapViewManager = maker.getMapViewManager();
            FList<DBPoint> points = new FList<>();
            for (Route route : routes) {
                mapViewManager.getRouteManager().addRoute(route);
                for (RouteTrack track : route.getTracks().getTracks()) {
                    for (RouteItem item : track.getTrackPoints()) points.addIfNotNull(item.getPositionWGS());
                }
            }
            mapViewManager.getWaypointManager().addWaypoints(waypoints, false);
            for (Waypoint waypoint : waypoints) points.addIfNotNull(waypoint.getPositionWGS());
            // With nothing to show, the map zooms to the given area through its north-west and
            // south-east corners.
            if (points.isEmpty() && parameters.wgsBounds != null) {
                points.add(new DBPoint(parameters.wgsBounds.north_lat, parameters.wgsBounds.west_lon));
                points.add(new DBPoint(parameters.wgsBounds.south_lat, parameters.wgsBounds.east_lon));
            }
            mapViewManager.getBaseLayerManager().getMapView().zoomToWGSPoints(points, false, parameters.singlePointZoomScale, 0.9);
            file.getParentFile().mkdirs();
            return maker.captureFile(file, parameters.imageType == MapScreenshotImageType.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, true);
        });
        mainHandler.post(task);
        try {
            // Any failure, including an exception inside the task, gives false and leaves the
            // export without a picture.
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * If "a.jpg" is taken, the copy is named "2_a.jpg", then "3_a.jpg", and so on.
     */
    private static File copy(File image, File folder) throws FileExportException {
        File destination = new File(folder, image.getName());
        for (int i = 2; destination.exists(); i++) {
            destination = new File(folder, i + "_" + image.getName());
        }
        try {
            folder.mkdirs();
            Files.copy(image.toPath(), destination.toPath());
        } catch (IOException e) {
            throw new FileExportException(FileExportError.FILE_WRITE_ERROR);
        }
        return destination;
    }
}
