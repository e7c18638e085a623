package nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements;

import java.io.File;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.dataimpexp.dataformats.RouteWaypointDistributionMethod;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPSMedia;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPS_GPXMetadataExtension_WaypointStyle;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteAuthor;
import nl.teltevex.topogps.route.RouteCopyright;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * A parsed GPX file, turned into the app's routes, waypoints and waypoint styles.
 */
public class GPXDocument {
    public String version = null;
    public String creator = null;
    /** Never null: a file without &lt;metadata&gt; has an empty one. */
    public GPXMetadata metadata = new GPXMetadata();
    /**
     * Filled by the parser; the lists themselves are never replaced.
     */
    public final FList<GPXRoute> routes = new FList<>();
    public final FList<GPXTrack> tracks = new FList<>();
    public final FList<GPXWaypoint> waypoints = new FList<>();

    public FList<WaypointStyle> makeWaypointStyles() {
        FList<WaypointStyle> styles = new FList<>();
        // Keeps the metadata order; a file without styles gives an empty list.
        for (TopoGPS_GPXMetadataExtension_WaypointStyle style : metadata.extensions.topoGPS.waypointStyles) {
            styles.add(style.makeWaypointStyle());
        }
        return styles;
    }

    /**
     * One route per trk (a track per non-empty trkseg) and per rte, in that order; a trk or rte
     * without points gives none. Each route carries the file's metadata.
     *
     * @param styles             file style id to the style id waypoints must use
     * @param baseImageFilePath  folder against which photo file names are resolved
     */
    public FList<Route> makeRoutes(FMap<String, String> styles, File baseImageFilePath, RouteWaypointDistributionMethod method) {
        FList<Route> result = new FList<>();
        for (GPXTrack track : tracks) {
            // The description falls back to the comment, and after that to the metadata
            // description in makeRoute.
            Route route = makeRoute(track.name, track.description != null ? track.description : track.comment, track.url);
            for (GPXTrackSegment segment : track.segments) {
                // Empty segments add no track, so a trk whose segments are all empty yields no
                // route.
                if (!segment.points.isEmpty()) route.getTracks().addTrack(makeTrack(segment.points));
            }
            if (!route.getTracks().getTracks().isEmpty()) result.add(route);
        }
        for (GPXRoute gpxRoute : routes) {
            Route route = makeRoute(gpxRoute.name, gpxRoute.description != null ? gpxRoute.description : gpxRoute.comment, gpxRoute.url);
            // An rte becomes a route with one track, but only when it has points.
            if (!gpxRoute.routePoints.isEmpty()) {
                route.getTracks().addTrack(makeTrack(gpxRoute.routePoints));
                result.add(route);
            }
        }
        // Runs on every route after all of its tracks have been added.
        for (Route route : result) {
            route.setMetadataTrackInfo();
        }
        // Waypoints are attached only with COPY_EACH_WAYPOINT_TO_NEAREST_ROUTE and at least one
        // route. Otherwise the routes carry no waypoints, and makeWaypoints must be called
        // separately. The non-empty check also keeps nearestRoute from reading index 0 of an empty
        // list.
        if (!result.isEmpty() && method == RouteWaypointDistributionMethod.COPY_EACH_WAYPOINT_TO_NEAREST_ROUTE) {
            for (Waypoint waypoint : makeWaypoints(styles, baseImageFilePath)) {
                nearestRoute(result, waypoint).addWaypoint(waypoint);
            }
        }
        return result;
    }

    public FList<Waypoint> makeWaypoints(FMap<String, String> styles, File baseImageFilePath) {
        FList<Waypoint> result = new FList<>();
        for (GPXWaypoint gpxWaypoint : waypoints) {
            Waypoint waypoint = new Waypoint(gpxWaypoint.wgs, gpxWaypoint.name, gpxWaypoint.description, true);
            if (gpxWaypoint.elevation != null) waypoint.setAltitude(gpxWaypoint.elevation);
            if (gpxWaypoint.time != null) waypoint.setCreationDate(gpxWaypoint.time);
            // Only the first link of a waypoint is kept.
            if (!gpxWaypoint.urls.isEmpty()) waypoint.setURL(gpxWaypoint.urls.get(0).href);
            String styleID = gpxWaypoint.extensions.topoGPS.styleID;
            // Example: with the map {"s1" to "a7"}, the id "s1" becomes "a7", while "s9" stays
            // "s9".
            if (styleID != null) {
                // An id the file does not define may be one of the app's own styles.
                waypoint.styleID = styles.containsKey(styleID) ? styles.get(styleID) : styleID;
            }
            for (TopoGPSMedia media : gpxWaypoint.extensions.topoGPS.media) {
                File imageFile = BaseParser.fileInFolder(baseImageFilePath, media.filename);
                // When fileInFolder returns null, that photo is dropped and the waypoint is kept.
                if (imageFile != null) {
                    ImageItem image = new ImageItem();
                    image.setPath(imageFile.getPath());
                    waypoint.getImageItems().add(image);
                }
            }
            result.add(waypoint);
        }
        return result;
    }

    private Route makeRoute(String name, String description, GPXURL url) {
        Route route = new Route(true);
        // An empty name counts as missing; the metadata name used instead may itself be null.
        route.setTitle(name != null && !name.isEmpty() ? name : metadata.name);
        route.setDescription(description != null ? description : metadata.desc);
        // The href and text always come from the same link; they are never mixed between the
        // route's link and the metadata link.
        GPXURL link = url != null ? url : metadata.url;
        if (link != null) {
            route.setUrl(link.href);
            route.setUrlName(link.text);
        }
        if (metadata.time != null) route.setCreationDate(metadata.time);
        GPXAuthor author = metadata.author;
        if (author != null) {
            // Only the href of the author link is kept; its text is dropped.
            route.author = new RouteAuthor(author.name, author.email, author.url != null ? author.url.href : null);
        }
        GPXCopyright copyright = metadata.copyright;
        if (copyright != null) {
            route.copyright = new RouteCopyright(copyright.author, copyright.license, copyright.year);
        }
        GPXMetadata.TopoGPS topoGPS = metadata.extensions.topoGPS;
        // A missing routetype becomes UNKNOWN, never null.
        route.type = topoGPS.routeType != null ? topoGPS.routeType : RouteType.UNKNOWN;
        route.setTopoGPSversion(topoGPS.topoGPSVersion);
        // The uid and version are set only when present, so the Route keeps its own values
        // otherwise. UID sources are set even when they are null.
        if (topoGPS.uid != null) route.setUID(topoGPS.uid);
        route.setUIDSources(topoGPS.uidSources);
        if (topoGPS.uidVersion != null) route.setVersion(topoGPS.uidVersion);
        return route;
    }

    private static RouteTrack makeTrack(FList<GPXPoint> points) {
        FList<RouteItem> items = new FList<>(points.size());
        for (GPXPoint point : points) {
            RouteItem item = new RouteItem(point.wgs);
            if (point.elevation != null) item.setAltitude(point.elevation);
            // As the older GPXImporter: geoidheight carries the terrain height.
            if (point.geoidHeight != null) item.setElevation(point.geoidHeight);
            // Set even when the time is null.
            item.setTimeStamp(point.time);
            items.add(item);
        }
        return new RouteTrack(items);
    }

    /** The route with a track point closest to the waypoint; the first route on a tie. */
    private static Route nearestRoute(FList<Route> routes, Waypoint waypoint) {
        // Starting with the first route means some route is always returned; the list must not be
        // empty.
        Route nearest = routes.get(0);
        double nearestDistance = Double.MAX_VALUE;
        for (Route route : routes) {
            for (RouteTrack track : route.getTracks().getTracks()) {
                for (RouteItem item : track.getTrackPoints()) {
                    double distance = Distance.wgs(waypoint.getPositionWGS(), item.getPositionWGS());
                    // A strict < keeps the earlier route on equal distances. Every track point of
                    // every route is measured, so the cost grows with the number of waypoints
                    // times the number of points.
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = route;
                    }
                }
            }
        }
        return nearest;
    }
}
