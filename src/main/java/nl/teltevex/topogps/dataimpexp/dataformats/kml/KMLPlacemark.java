package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteAuthor;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * A KML Placemark with its geometries. Its Points become waypoints; its tracks, or else its
 * LineStrings and polygon outlines, become a route.
 */
public class KMLPlacemark {

    private static final Pattern IMAGE_TAG = Pattern.compile("<img\\s[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);

    public final FList<KMLPoint> points = new FList<>();
    public final FList<KMLLineString> lineStrings = new FList<>();
    public final FList<KMLPolygon> polygons = new FList<>();
    public final RouteTracks routeTracks = new RouteTracks();
    public String name = null;
    public String phoneNumber = null;
    public Date timeStamp = null;
    public String url = null;
    /** For example "#style1". */
    public String styleURL = null;
    public KMLAuthor author = null;
    public KMLExtendedData extendedData = null;

    private String description = null;
    private final FList<String> imageSources = new FList<>();

    /**
     * Keeps the description without its &lt;img&gt; tags; their sources become the photos of the
     * placemark's waypoints. For example "Hut &lt;img src="files/a.jpg"&gt;" gives "Hut" and
     * "files/a.jpg".
     */
    public void setDescriptionWithImageTags(String html) {
        imageSources.clear();
        if (html == null) {
            description = null;
            return;
        }
        Matcher matcher = IMAGE_TAG.matcher(html);
        while (matcher.find()) {
            imageSources.add(matcher.group(1));
        }
        description = matcher.replaceAll("").trim();
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the route with its tracks mode, or null when the placemark has no line
     */
    public FPair<Route, KMLRouteTracksMode> makeRoute() {
        KMLRouteTracksMode mode;
        RouteTracks tracks = new RouteTracks();
        if (!routeTracks.getTracks().isEmpty()) {
            mode = KMLRouteTracksMode.TRACKS;
            for (RouteTrack track : routeTracks.getTracks()) {
                tracks.addTrack(new RouteTrack(track));
            }
        } else {
            mode = KMLRouteTracksMode.LINESTRINGS;
            FList<KMLLineString> lines = new FList<>(lineStrings);
            for (KMLPolygon polygon : polygons) {
                lines.add(polygon.outerRing);
            }
            for (KMLLineString line : lines) {
                if (line.points.size() > 1) tracks.addTrack(new RouteTrack(line.points.map(WGSPoint3D::getRouteItem)));
            }
            if (tracks.getTracks().isEmpty()) return null;
        }

        Route route = new Route(true);
        route.setTitle(name);
        route.setDescription(description);
        if (timeStamp != null) route.setCreationDate(timeStamp);
        route.setUrl(url);
        if (author != null) route.author = new RouteAuthor(author.name, author.emailAddress, author.url);
        route.setTracks(tracks);
        route.setMetadataTrackInfo();
        return new FPair<>(route, mode);
    }

    public FList<Waypoint> makeWaypointsWithKMLFilePath(File kmlFilePath, FMap<String, String> styles) {
        return makeWaypoints(kmlFilePath != null ? kmlFilePath.getAbsolutePath() : null, styles);
    }

    /**
     * One waypoint per Point, with the placemark's texts. Photos are looked up relative to the
     * KML file and must lie in its folder; web addresses are skipped.
     *
     * @param styles KML style id (without "#") to the style id waypoints must use
     */
    public FList<Waypoint> makeWaypoints(String kmlFilePath, FMap<String, String> styles) {
        FList<Waypoint> waypoints = new FList<>();
        String styleID = null;
        if (styleURL != null && styleURL.startsWith("#")) {
            styleID = styles.get(styleURL.substring(1));
        }
        for (KMLPoint point : points) {
            WGSPoint3D position = point.point;
            Waypoint waypoint = new Waypoint(new DBPoint(position.latitude, position.longitude), name, description, true);
            if (point.altitudeMode == KMLAltitudeMode.ABSOLUTE && !Double.isNaN(position.altitude)) {
                waypoint.setAltitude(position.altitude);
            }
            if (timeStamp != null) waypoint.setCreationDate(timeStamp);
            waypoint.setPhoneNumber(phoneNumber);
            waypoint.setURL(url);
            waypoint.styleID = styleID;
            for (String source : imageSources) {
                File imageFile = kmlFilePath == null ? null : BaseParser.fileInFolder(new File(kmlFilePath).getParentFile(), source);
                if (imageFile != null) {
                    ImageItem image = new ImageItem();
                    image.setPath(imageFile.getPath());
                    waypoint.getImageItems().add(image);
                }
            }
            waypoints.add(waypoint);
        }
        return waypoints;
    }
}
