/*
 * Copies a GPX asset to a temporary file, runs GPXParser over it with this object as listener, and
 * collects the routes the parser reports; waypoints and waypoint styles are ignored. Call
 * importRouteWithFilename first, then getFirstRoute for the result of that import.
 */
package nl.teltevex.topogps.main.screenshotmaker;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserListener;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXParser;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * Reads the routes of a GPX file in the app's assets (e.g. "gpx/nl/route.gpx").
 */
public class AssetGPXRouteReader implements ParserListener {

    private final AssetManager assetManager;
    /**
     * Routes of the last import only; cleared at the start of each import.
     */
    private final FList<Route> routes = new FList<>();

    public AssetGPXRouteReader(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * @return false when the asset is missing or is no readable GPX file
     */
    public boolean importRouteWithFilename(String fileName) {
        routes.clear();
        File file = null;
        try {
            // GPXParser is handed a File, so the asset stream is copied to a temporary file before
            // parsing.
            file = File.createTempFile("asset", ".gpx");
            try (InputStream in = assetManager.open(fileName); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read reports the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            GPXParser parser = new GPXParser();
            parser.setListener(this);
            parser.parse(file);
            // True once parsing ends without an exception, whether or not a route was reported.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The temporary file is removed after success and failure alike.
            if (file != null) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /** The first route read, or null. */
    public Route getFirstRoute() {
        return routes.getFirst();
    }

    @Override
    public void parserDidReadRoute(Route route) {
        routes.add(route);
    }

    @Override
    public void parserDidReadWaypoints(FList<Waypoint> waypoints, String title) {
    }

    @Override
    public FMap<String, String> parserDidReadWaypointStyles(FList<WaypointStyle> waypointStyles) {
        // Waypoint styles are not kept; an empty map is returned.
        return new FMap<>();
    }
}
