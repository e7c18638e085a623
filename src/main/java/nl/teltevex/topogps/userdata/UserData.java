/*
 * Builds storage objects for the user's data from the file names in UserDataFilenames. Every call
 * creates new instances, and the combined caches build their parts through the other create
 * methods. createRouteCache thus produces a route metadata cache and a route waypoint cache with
 * its own images cache. Normal waypoints and route waypoints use separate databases and image
 * directories, and both image caches use the same temporary directory.
 */
package nl.teltevex.topogps.userdata;

import android.content.Context;

import java.io.File;

import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * The user's routes, waypoints, waypoint styles and photos. Each create method opens a new cache
 * that the caller must close.
 */
public class UserData {

    private final Context context;
    private final UserDataFilenames filenames;

    public UserData(Context context, UserDataFilenames filenames) {
        this.context = context;
        this.filenames = filenames;
    }

    public RouteCache createRouteCache() {
        // The two inner caches are created fresh for this call and are not shared with caches from
        // other calls.
        return new RouteCache(createRouteMetadataCache(), createRouteWaypointCache());
    }

    public RouteMetadataCache createRouteMetadataCache() {
        return new RouteMetadataCache(context, filenames.routesDatabase, this);
    }

    public WaypointCache createWaypointCache() {
        // NORMAL marks these as the user's own waypoints; route waypoints use ROUTE and a separate
        // database.
        return new WaypointCache(context, filenames.waypointsDatabase, WaypointType.NORMAL, createWaypointImagesCache());
    }

    public WaypointCache createRouteWaypointCache() {
        return new WaypointCache(context, filenames.routeWaypointsDatabase, WaypointType.ROUTE, createRouteWaypointImagesCache());
    }

    public WaypointStylesCache createWaypointStylesCache() {
        return new WaypointStylesCache(context, filenames.waypointStylesDatabase);
    }

    public ImagesCache createWaypointImagesCache() {
        // Both directories are resolved under the app's files directory; the temporary directory
        // is the same one used by the route waypoint images cache.
        return new ImagesCache(context, filenames.waypointImagesDatabase,
                new File(context.getFilesDir(), filenames.waypointImagesDirectory),
                new File(context.getFilesDir(), filenames.temporaryImagesDirectory));
    }

    public ImagesCache createRouteWaypointImagesCache() {
        // It differs from createWaypointImagesCache only in its database and image directory.
        return new ImagesCache(context, filenames.routeWaypointImagesDatabase,
                new File(context.getFilesDir(), filenames.routeWaypointImagesDirectory),
                new File(context.getFilesDir(), filenames.temporaryImagesDirectory));
    }
}
