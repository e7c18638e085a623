/*
 * Decides whether a mixed collection of shared items has any photo attached. For each Waypoint or
 * Route it first looks at the image items held in memory. It then opens the matching database
 * caches by LID and asks the images cache for images by parent unique ID. A folder counts as
 * having photos when any non-folder item below it has one. A MapElement is judged only by its LID
 * and element type.
 */
package nl.teltevex.topogps.dataimpexp.share;

import android.content.Context;

import java.util.Collection;

import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElement;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * Tells whether any of the items to share (routes, waypoints, their folders or map elements) has
 * photos, so the share dialog offers the photo row only when there is something to send.
 */
public class HasPhotos {
    private final UserData userData;

    public HasPhotos(UserData userData, Context context) {
        this.userData = userData;
    }

    /**
     * Stops at the first item with a photo; an empty collection gives false.
     */
    public boolean hasPhotos(Collection<Object> items) {
        for (Object item : items) {
            if (hasPhotos(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPhotos(Object item) {
        if (item instanceof Waypoint) {
            Waypoint waypoint = (Waypoint) item;
            // In-memory images are checked first, so an unsaved waypoint with photos counts
            // without a database lookup.
            if (waypoint.getImageItems() != null && !waypoint.getImageItems().isEmpty()) {
                return true;
            }
            // Only an LID above 0 is looked up in the database. A waypoint whose type is the route
            // type is looked up in the route waypoint cache instead of the normal one.
            return waypoint.getLID() > 0 && waypointHasPhotos(waypoint.getLID(), true, waypoint.getType() == WaypointType.ROUTE.getRawValue());
        }
        if (item instanceof Route) {
            Route route = (Route) item;
            // If any of the route's loaded waypoints holds images, the answer is true without
            // opening a cache.
            for (Waypoint waypoint : route.getWaypoints()) {
                if (waypoint.getImageItems() != null && !waypoint.getImageItems().isEmpty()) {
                    return true;
                }
            }
            return route.getLID() > 0 && routeHasPhotos(route.getLID());
        }
        // Map elements of any other type, and objects of any other class, give false.
        if (item instanceof MapElement) {
            MapElement element = (MapElement) item;
            if (element.getMapElementType() == MapElementType.ROUTE) {
                return routeHasPhotos(element.getLID());
            }
            if (element.getMapElementType() == MapElementType.NORMAL_WAYPOINT) {
                return waypointHasPhotos(element.getLID(), true, false);
            }
            if (element.getMapElementType() == MapElementType.ROUTE_WAYPOINT) {
                return waypointHasPhotos(element.getLID(), true, true);
            }
        }
        return false;
    }

    /** The LID may be a route folder: then each route below it counts. */
    private boolean routeHasPhotos(int LID) {
        // Try-with-resources closes both caches on every path, including the early return true.
        try (RouteMetadataCache routes = userData.createRouteMetadataCache();
             WaypointCache waypoints = userData.createRouteWaypointCache()) {
            // Images of route waypoints come from the route waypoint cache's images cache.
            ImagesCache images = waypoints.getImagesCache();
            // For example, a folder LID expands to the LIDs of all non-folder routes below it,
            // while a plain route LID is checked alone.
            for (int routeLID : routeLIDs(routes, LID)) {
                Route route = routes.fetchItemWithLID(routeLID);
                // An LID with no stored route is skipped rather than ending the search.
                if (route == null) {
                    continue;
                }
                // A route's waypoints are found by using the route's unique ID as their parent ID,
                // and each waypoint's images by the waypoint's own unique ID.
                for (Waypoint waypoint : waypoints.loadItemsWithUniqueParentID(route.getUniqueID())) {
                    if (images.getAllImageItemsOfParentWithUniqueID(waypoint.getUniqueID()).size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static Iterable<Integer> routeLIDs(RouteMetadataCache routes, int LID) {
        // An LID that matches no route is returned unchanged, and routeHasPhotos then skips it.
        Route route = routes.fetchItemWithLID(LID);
        if (route != null && route.isFolder()) {
            return routes.getDescendantNonFolderLIDs(LID);
        }
        return java.util.Collections.singletonList(LID);
    }

    private boolean waypointHasPhotos(int LID, boolean mayBeFolder, boolean routeWaypoint) {
        // The routeWaypoint flag selects which cache is opened; the images cache is taken from
        // that same cache.
        try (WaypointCache waypoints = routeWaypoint ? userData.createRouteWaypointCache() : userData.createWaypointCache()) {
            ImagesCache images = waypoints.getImagesCache();
            Waypoint waypoint = waypoints.fetchItemWithLID(LID);
            if (waypoint == null) {
                return false;
            }
            // A plain waypoint is answered by its own images alone.
            if (!waypoint.isFolder()) {
                return images.getAllImageItemsOfParentWithUniqueID(waypoint.getUniqueID()).size() > 0;
            }
            // A folder counts as having no photos unless mayBeFolder allows looking inside it.
            if (!mayBeFolder) {
                return false;
            }
            for (int childLID : waypoints.getDescendantNonFolderLIDs(LID)) {
                Waypoint child = waypoints.fetchItemWithLID(childLID);
                // Descendants that can no longer be fetched are skipped.
                if (child != null && images.getAllImageItemsOfParentWithUniqueID(child.getUniqueID()).size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
