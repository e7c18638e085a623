/*
 * Loads and stores complete routes by combining a RouteMetadataCache with a WaypointCache of route
 * waypoints. Loading reads the metadata row, then decodes the tracks blob kept in that same row's
 * tracks column, then attaches the waypoints whose parent ID is the route's unique ID. Saving runs
 * in the opposite order. The metadata row is written first, so the route has a LID and unique ID.
 * The tracks blob is then written into that row. Each waypoint is saved under the route's unique
 * ID, and the stored waypoints the route no longer holds are removed.
 */
package nl.teltevex.topogps.database.newfolder;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * Whole routes: the metadata row, its tracks (a blob in the same row) and the route's waypoints
 * in the route waypoint database.
 */
public class RouteCache implements AutoCloseable {

    /**
     * Written first in every tracks blob, and decodeTracks rejects any other value, so a change to
     * the layout written by encodeTracks needs a new value here.
     */
    private static final int TRACKS_FORMAT_VERSION = 1;

    private final RouteMetadataCache metadataCache;
    private final WaypointCache routeWaypointCache;

    /**
     * The cache closes both caches when it is closed.
     */
    public RouteCache(RouteMetadataCache metadataCache, WaypointCache routeWaypointCache) {
        this.metadataCache = metadataCache;
        this.routeWaypointCache = routeWaypointCache;
    }

    public RouteMetadataCache getMetadataCache() {
        return metadataCache;
    }

    /**
     * The route with tracks and waypoints, or null when there is none.
     */
    public Route loadItemWithLID(int LID) throws IOException {
        // fetchItemWithLID reads only RouteMetadataCache's COLUMNS, which leave out the tracks
        // column, so the tracks are read separately below; a folder is returned as it is, without
        // tracks or waypoints.
        Route route = metadataCache.fetchItemWithLID(LID);
        if (route == null || route.isFolder()) {
            return route;
        }
        // Reads only the tracks column of the same row; when it is NULL the route's tracks are
        // left untouched.
        try (Cursor cursor = metadataCache.getDatabase().query(metadataCache.tableName,
                new String[]{RouteMetadataCache.COLUMN_TRACKS}, FolderDatabase.COLUMN_LID + " = ?",
                new String[]{String.valueOf(LID)}, null, null, null)) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                route.setTracks(decodeTracks(cursor.getBlob(0)));
            }
        }
        // Waypoints point at their route by its unique ID, so a route without one cannot have any
        // to load.
        if (route.getUniqueID() != null) {
            route.setWaypoints(routeWaypointCache.loadItemsWithUniqueParentID(route.getUniqueID()));
        }
        return route;
    }

    /**
     * Stores the route's metadata, tracks and waypoints; the route (and each waypoint) gets its
     * LID and unique ID. Stored waypoints of the route that it no longer holds are removed.
     */
    public void save(Route route) throws Exception {
        // Must run first: for a new route it inserts the row and sets the LID used by the update
        // below and the unique ID that becomes each waypoint's parent ID.
        metadataCache.saveItem(route);
        ContentValues cv = new ContentValues();
        cv.put(RouteMetadataCache.COLUMN_TRACKS, encodeTracks(route.getTracks()));
        // The metadata content values never include the tracks column, so the blob is written
        // here, into the row keyed by the LID saveItem just set.
        metadataCache.getDatabase().update(metadataCache.tableName, cv, FolderDatabase.COLUMN_LID + " = ?",
                new String[]{String.valueOf(route.getLID())});
        FList<Integer> waypointLIDs = new FList<>();
        // Each waypoint is tied to the route and marked as a route waypoint before saving;
        // saveItem gives a new waypoint its LID, which is then collected as one to keep.
        for (Waypoint waypoint : route.getWaypoints()) {
            waypoint.setUniqueParentID(route.getUniqueID());
            waypoint.waypointType = WaypointType.ROUTE;
            routeWaypointCache.saveItem(waypoint);
            waypointLIDs.add(waypoint.getLID());
        }
        // Deletes the route's stored waypoints whose LIDs are not in waypointLIDs; with no
        // waypoints on the route, all of its stored ones go.
        routeWaypointCache.removeItemsWithUniqueParentID(route.getUniqueID(), waypointLIDs);
    }

    public void removeItemWithLID(int LID, boolean forceDeletion) throws Exception {
        // The metadata cache's didRemoveItem deletes the route's waypoints through a cache it
        // creates itself, not through routeWaypointCache.
        metadataCache.removeItemWithLID(LID, forceDeletion);
    }

    @Override
    public void close() {
        // Closing the waypoint cache also closes its ImagesCache.
        metadataCache.close();
        routeWaypointCache.close();
    }

    // Tracks blob: version, number of tracks, then per track the number of points and per point
    // latitude, longitude, altitude, elevation (NaN when unknown) and time (Long.MIN_VALUE when none).

    static byte[] encodeTracks(RouteTracks tracks) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Example: one track of two points takes 4 + 4 + 4 + 2 × (4 × 8 + 8) = 92 bytes.
        out.writeInt(TRACKS_FORMAT_VERSION);
        out.writeInt(tracks.getTracks().size());
        for (RouteTrack track : tracks.getTracks()) {
            out.writeInt(track.getTrackPoints().size());
            for (RouteItem item : track.getTrackPoints()) {
                // x is written before y, and decodeTracks passes them back to RouteItem in that
                // same order.
                DBPoint p = item.getPositionWGS();
                out.writeDouble(p.x);
                out.writeDouble(p.y);
                out.writeDouble(item.getAltitude());
                out.writeDouble(item.getElevation());
                // Long.MIN_VALUE marks a missing time stamp, so a real time at exactly that
                // millisecond would read back as null.
                out.writeLong(item.getTimeStamp() != null ? item.getTimeStamp().getTime() : Long.MIN_VALUE);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    static RouteTracks decodeTracks(byte[] blob) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
        // The version is checked before anything else; a blob cut short makes a later read throw
        // EOFException, an IOException.
        int version = in.readInt();
        if (version != TRACKS_FORMAT_VERSION) {
            throw new IOException("Unknown tracks format " + version);
        }
        RouteTracks tracks = new RouteTracks();
        int numberOfTracks = in.readInt();
        for (int t = 0; t < numberOfTracks; t++) {
            int numberOfPoints = in.readInt();
            RouteTrack track = new RouteTrack(numberOfPoints);
            for (int i = 0; i < numberOfPoints; i++) {
                // Java evaluates arguments left to right, so the first readDouble gives x and the
                // second gives y, matching the write order.
                RouteItem item = new RouteItem(in.readDouble(), in.readDouble());
                item.setAltitude(in.readDouble());
                item.setElevation(in.readDouble());
                long time = in.readLong();
                // Turns the Long.MIN_VALUE marker back into a missing time stamp.
                item.setTimeStamp(time != Long.MIN_VALUE ? new Date(time) : null);
                track.getTrackPoints().add(item);
            }
            tracks.addTrack(track);
        }
        return tracks;
    }
}
