/*
 * Loads the edges of a network. Every read goes through the private query method, which parses
 * each row's ZPOINTS text in createItem. The result is either a two-dimensional LineString or,
 * when every point has a height, a LineString3D with a height profile. findNearestLineString first
 * narrows the candidates in SQL with the stored bounding boxes, then measures each one exactly
 * with closestPointOnLine, which can also be used on its own. The database handle belongs to the
 * caller.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.database.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.teltevex.topogps.mapviewmanager.dem.DEMSourceID;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.heightprofile.HeightProfile;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString3D;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.tools.CursorTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * Reads rows of ZNETWORKLINESTRINGENTITY. ZPOINTS holds the WGS84 geometry as text,
 * "lat lon[ height];lat lon[ height];..."; with heights and a ZDEMSOURCEID the line gets a height
 * profile. ZSOUTH_LAT .. ZEAST_LON bound the geometry, for searches near a point.
 */
public class NetworkLineStringDAO {

    private final SQLiteDatabase database;
    private static final String TABLE = "ZNETWORKLINESTRINGENTITY";
    /**
     * createItem reads these columns by position 0 to 8.
     */
    private static final String[] ALL_COLUMNS = new String[] {
            "Z_PK", "ZINDEX", "ZLENGTH", "ZFROMVERTEXINDEX", "ZTOVERTEXINDEX", "ZONEWAY",
            "ZDATASOURCEIDS", "ZDEMSOURCEID", "ZPOINTS"};

    /** Kilometres per degree of latitude. */
    private static final double KM_PER_DEGREE = 111.195;

    public NetworkLineStringDAO(SQLiteDatabase database) {
        this.database = database;
    }

    public FList<NetworkLineString> getAll() {
        return query(null, null);
    }

    /** The line strings with the given ZINDEX values, by index; indices not found are absent. */
    public FMap<Integer, NetworkLineString> getNetworkLineStringsWithIndices(FList<Integer> indices) {
        FMap<Integer, NetworkLineString> result = new FMap<>();
        // An empty list skips the query altogether.
        if (indices.isEmpty()) return result;
        String[] args = new String[indices.size()];
        StringBuilder marks = new StringBuilder();
        // One placeholder per index: [3, 7, 9] gives "?,?,?" with args "3", "7", "9". Duplicate
        // indices end up as a single map entry.
        for (int i = 0; i < indices.size(); i++) {
            args[i] = String.valueOf(indices.get(i));
            marks.append(i == 0 ? "?" : ",?");
        }
        for (NetworkLineString lineString : query("ZINDEX IN (" + marks + ")", args)) {
            result.put(lineString.index, lineString);
        }
        return result;
    }

    /**
     * The line string closest to wgs among those whose bounds lie within searchRadiusInKM of it,
     * or null when the closest one is further than maximumDistanceInKM.
     */
    public NetworkLineString findNearestLineString(DBPoint wgs, double searchRadiusInKM, double maximumDistanceInKM) {
        // A radius of 1 km gives dLat ≈ 0.008993°. At latitude 52 the cosine is 0.6157, so dLon ≈
        // 0.01461°. The 0.01 floor stops the division from blowing up near the poles, where dLon
        // becomes at most 100 × dLat.
        double dLat = searchRadiusInKM / KM_PER_DEGREE;
        double dLon = dLat / Math.max(0.01, Math.cos(Math.toRadians(wgs.x)));
        // Keeps rows whose stored box overlaps the search box.
        String selection = "ZNORTH_LAT >= ? AND ZSOUTH_LAT <= ? AND ZEAST_LON >= ? AND ZWEST_LON <= ?";
        String[] args = {String.valueOf(wgs.x - dLat), String.valueOf(wgs.x + dLat), String.valueOf(wgs.y - dLon), String.valueOf(wgs.y + dLon)};
        NetworkLineString nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Candidates without geometry are skipped. The distance is compared directly with
        // maximumDistanceInKM.
        for (NetworkLineString candidate : query(selection, args)) {
            LineString line = candidate.getLineString();
            if (line == null) continue;
            double distance = Distance.wgs(wgs, closestPointOnLine(line.getPoints(), wgs).first);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        // With no usable candidates, nearest is still null, so the result is null whatever the
        // maximum is.
        return nearestDistance <= maximumDistanceInKM ? nearest : null;
    }

    /**
     * The point of the polyline (WGS84) closest to wgs, with the index of the segment it lies on
     * (the segment from point i to i+1). Measured in a local flat approximation, fine at network
     * scale.
     */
    public static androidx.core.util.Pair<DBPoint, Integer> closestPointOnLine(FList<DBPoint> points, DBPoint wgs) {
        // A single point is its own closest point, on segment 0. An empty list never enters the
        // loop and gives a null point.
        if (points.size() == 1) return new androidx.core.util.Pair<>(points.get(0), 0);
        // Longitudes are scaled by the cosine of the query latitude so that steps east and north
        // count about equally. At 60°, one degree of longitude counts as 0.5.
        double cosLat = Math.cos(Math.toRadians(wgs.x));
        DBPoint best = null;
        int bestSegment = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i + 1 < points.size(); i++) {
            DBPoint a = points.get(i);
            DBPoint b = points.get(i + 1);
            // Points are (latitude, longitude), so plane x is the scaled longitude and plane y is
            // the latitude.
            double ax = a.y * cosLat, ay = a.x, bx = b.y * cosLat, by = b.x, px = wgs.y * cosLat, py = wgs.x;
            double dx = bx - ax, dy = by - ay;
            double lengthSQ = dx * dx + dy * dy;
            // t is the projection of p onto the segment, clamped to the ends. Take a = (0,0), b =
            // (2,0), p = (3,1): the dot product is 6 and the squared length is 4, so t = 1.5,
            // which is clamped to 1 and gives b. A zero-length segment takes t = 0.
            double t = lengthSQ == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / lengthSQ));
            double cx = ax + t * dx, cy = ay + t * dy;
            double distanceSQ = (px - cx) * (px - cx) + (py - cy) * (py - cy);
            // The strict comparison keeps the earlier segment on ties. A vertex shared by segments
            // i and i+1 therefore reports segment i.
            if (distanceSQ < bestDistance) {
                bestDistance = distanceSQ;
                bestSegment = i;
                // At an end of the segment the existing point object is returned. Otherwise the
                // point is converted back to (latitude, longitude) by undoing the cosine scaling.
                best = t == 0 ? a : (t == 1 ? b : new DBPoint(cy, cx / cosLat));
            }
        }
        return new androidx.core.util.Pair<>(best, bestSegment);
    }

    private FList<NetworkLineString> query(String selection, String[] args) {
        FList<NetworkLineString> result = new FList<>();
        // A malformed number in ZPOINTS throws from Double.parseDouble and ends the whole query.
        try (Cursor cursor = database.query(TABLE, ALL_COLUMNS, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                // createItem returns null for an entry with fewer than two values, and such rows
                // are left out.
                result.addIfNotNull(createItem(cursor));
            }
        }
        return result;
    }

    private NetworkLineString createItem(Cursor cursor) {
        CursorTools cursorTools = new CursorTools(cursor);
        FList<LineString3D.Point3D> points3D = new FList<>();
        FList<DBPoint> points = new FList<>();
        // One point without a third value makes the whole line two-dimensional, and all heights
        // are dropped.
        boolean hasHeights = true;
        // A NULL ZPOINTS is treated like empty text, which gives an entity without geometry.
        String text = cursor.isNull(8) ? "" : cursor.getString(8).trim();
        if (!text.isEmpty()) {
            for (String pointText : text.split(";")) {
                // "52.1 5.3 12" splits into lat, lon and height. Any run of whitespace separates
                // them.
                String[] parts = pointText.trim().split("\\s+");
                if (parts.length < 2) return null;
                double lat = Double.parseDouble(parts[0]);
                double lon = Double.parseDouble(parts[1]);
                points.add(new DBPoint(lat, lon));
                if (parts.length >= 3) {
                    points3D.add(new LineString3D.Point3D(lat, lon, Double.parseDouble(parts[2])));
                } else {
                    hasHeights = false;
                }
            }
        }
        NetworkLineString lineString;
        if (points.isEmpty()) {
            lineString = new NetworkLineString(null, null, null);
        } else if (hasHeights) {
            LineString3D lineString3D = new LineString3D(points3D, new LineString3D.SRS(ProjectionID.WGS84));
            // Column 7 holds the DEM source, which decides whether a height profile is built.
            lineString = new NetworkLineString(null, lineString3D, createHeightProfile(cursorTools.getNullableInteger(7), points3D));
        } else {
            lineString = new NetworkLineString(new LineString(points, ProjectionID.WGS84, false), null, null);
        }
        lineString.id = cursor.getInt(0);
        lineString.index = cursor.getInt(1);
        lineString.length = cursorTools.getNullableDouble(2);
        // ZLENGTH wins when present. Otherwise the length is computed from the geometry, and it
        // stays null without either.
        if (lineString.length == null && lineString.getLineString() != null) {
            lineString.length = lineString.getLineString().computeLengthInKM();
        }
        lineString.fromVertexIndex = cursor.getInt(3);
        lineString.toVertexIndex = cursor.getInt(4);
        lineString.oneWay = cursor.getInt(5);
        FList<Integer> dataSourceIDs = cursorTools.getIntArray(6);
        // When getIntArray returns null, the entity keeps its default empty list.
        if (dataSourceIDs != null) lineString.dataSourceIDs = dataSourceIDs;
        return lineString;
    }

    private static HeightProfile createHeightProfile(Integer demSourceRawValue, FList<LineString3D.Point3D> points) {
        // An absent or unrecognised DEM source gives no profile, though the 3D geometry is kept.
        if (demSourceRawValue == null) return null;
        DEMSourceID demSourceID = DEMSourceID.createWithRawValue(demSourceRawValue);
        if (demSourceID == null) return null;
        FList<Double> distances = new FList<>();
        FList<Double> elevations = new FList<>();
        double distance = 0;
        for (int i = 0; i < points.size(); i++) {
            // Distances are cumulative along the line. Legs of 0.4 and 0.6 give 0, 0.4 and 1.0,
            // each paired with that point's height.
            if (i > 0) distance += Distance.wgs(points.get(i - 1).getXY(), points.get(i).getXY());
            distances.add(distance);
            elevations.add(points.get(i).z);
        }
        FList<DEMSourceID> ids = new FList<>();
        ids.add(demSourceID);
        return new HeightProfile(ids, distances, elevations);
    }
}
