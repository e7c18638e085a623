/*
 * Finds a least-weight path between two locations in three steps. Each location is snapped to its
 * nearest loaded line string. A fresh adjacency map is then built: every loaded line string gives
 * one directed edge each way, and the snapped start and finish join it as extra vertices through
 * partial edges to the ends of their line strings. Dijkstra runs from START to FINISH, and the
 * edge geometries are chained back from FINISH into a ShortestPath.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network.planner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;

import androidx.core.util.Pair;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.DimensionalLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkLineStringDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPointType;
import nl.teltevex.topogps.mapviewmanager.geometry.network.PointLocation;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NetworkNodeFinder;
import nl.teltevex.topogps.routeplanner.transportation.EdgeWeights;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Plans shortest paths over the network of one app layer. The graph (vertices joined by line
 * strings) is read from the layer's database once; start and finish snap to the nearest line
 * string, which is split there.
 */
public class AppLayerPlanner {

    /**
     * Graph keys of the two extra vertices that the snapped start and finish become; they must not
     * equal any fromVertexIndex or toVertexIndex used by the line strings.
     */
    private static final int START = -1;
    private static final int FINISH = -2;

    /**
     * A directed edge in the adjacency map. Its geometry runs from the source vertex to the
     * target. An infinite weight makes dijkstra ignore the edge, which is how a blocked travel
     * direction is left out.
     */
    private static final class Edge {
        final int to;
        final LineString geometry;
        final double weight;

        Edge(int to, LineString geometry, double weight) {
            this.to = to;
            this.geometry = geometry;
            this.weight = weight;
        }
    }

    /** Where a point lies on a line string: the snapped point and the segment it lies on. */
    private static final class Snap {
        final NetworkLineString lineString;
        final DBPoint point;
        final int segment;

        Snap(NetworkLineString lineString, DBPoint point, int segment) {
            this.lineString = lineString;
            this.point = point;
            this.segment = segment;
        }

        /**
         * The part of the line string before the snap: its points from the first one up to the
         * segment's first point, then the snapped point. With points P0..P3 and segment 1 this
         * gives P0, P1, snap.
         */
        FList<DBPoint> head() {
            FList<DBPoint> points = new FList<>(lineString.getLineString().getPoints().subList(0, segment + 1));
            points.add(point);
            return points.removeConsecutiveSames();
        }

        /**
         * The part after the snap: the snapped point, then the points after the segment, so points
         * P0..P3 with segment 1 give snap, P2, P3. Math.min keeps the subList start within the
         * list.
         */
        FList<DBPoint> tail() {
            FList<DBPoint> all = lineString.getLineString().getPoints();
            FList<DBPoint> points = new FList<>();
            points.add(point);
            points.addAll(all.subList(Math.min(segment + 1, all.size()), all.size()));
            return points.removeConsecutiveSames();
        }
    }

    private final AppLayerID appLayerID;
    private final NetworkDatabase database;
    /**
     * Only line strings that have geometry; every graph is built from these, so findShortestPath
     * can read each geometry without a null check.
     */
    private final FList<NetworkLineString> lineStrings;
    private final NetworkNodeFinder networkNodeFinder;

    public AppLayerPlanner(AppLayerID appLayerID, NetworkDatabase database) {
        this.appLayerID = appLayerID;
        this.database = database;
        this.lineStrings = database.getNetworkLineStringDAO().getAll().filter(ls -> ls.getLineString() != null);
        // Only NODE points go to the node finder; FERRY points are left out.
        FList<NetworkPoint> nodes = database.getNetworkPointDAO().getAll().filter(p -> p.getNetworkPointType() == NetworkPointType.NODE);
        this.networkNodeFinder = new NetworkNodeFinder(nodes);
    }

    public AppLayerID getAppLayerID() {
        return appLayerID;
    }

    public NetworkDatabase getDatabase() {
        return database;
    }

    public NetworkNodeFinder getNetworkNodeFinder() {
        return networkNodeFinder;
    }

    /** The shortest path from one location to the other, or null when either is off the network or no path joins them. */
    public ShortestPath findShortestPath(PointLocation from, PointLocation to, EdgeWeights edgeWeights) {
        Snap start = snap(from);
        Snap finish = snap(to);
        if (start == null || finish == null) return null;

        // Rebuilt on every call because the weights depend on the edgeWeights argument. The
        // reverse edge carries the reversed geometry and the backward weight.
        Map<Integer, FList<Edge>> graph = new HashMap<>();
        for (NetworkLineString lineString : lineStrings) {
            LineString geometry = lineString.getLineString();
            addEdge(graph, lineString.fromVertexIndex, new Edge(lineString.toVertexIndex, geometry, edgeWeights.getWeight(lineString, true)));
            addEdge(graph, lineString.toVertexIndex, new Edge(lineString.fromVertexIndex, geometry.getReversed(), edgeWeights.getWeight(lineString, false)));
        }
        // The start leaves its line string both ways: back to the from-vertex along the reversed
        // head, against the line string's direction (forward false), and on to the to-vertex along
        // the tail, with it.
        addPiece(graph, START, start.lineString.fromVertexIndex, start.head().reversed(), start.lineString, edgeWeights, false);
        addPiece(graph, START, start.lineString.toVertexIndex, start.tail(), start.lineString, edgeWeights, true);
        // The finish is reached from both ends: from the from-vertex along the head, with the line
        // string, and from the to-vertex along the reversed tail, against it.
        addPiece(graph, finish.lineString.fromVertexIndex, FINISH, finish.head(), finish.lineString, edgeWeights, true);
        addPiece(graph, finish.lineString.toVertexIndex, FINISH, finish.tail().reversed(), finish.lineString, edgeWeights, false);
        // When both points snap onto the same line string, a direct START to FINISH edge over the
        // part between them is added; otherwise every path would have to pass through an end
        // vertex. The == test works because snap returns objects taken from lineStrings. The start
        // lies first if its segment is earlier, or, on the same segment, if it is no farther from
        // that segment's first point than the finish. For example, both on segment 2, with the
        // start 1 unit and the finish 3 units from point 2, gives forward.
        if (start.lineString == finish.lineString) {
            boolean forward = start.segment < finish.segment || (start.segment == finish.segment
                    && distanceSQ(start.lineString.getLineString().getPoints().get(start.segment), start.point)
                    <= distanceSQ(start.lineString.getLineString().getPoints().get(start.segment), finish.point));
            Snap first = forward ? start : finish;
            Snap last = forward ? finish : start;
            FList<DBPoint> points = new FList<>();
            points.add(first.point);
            FList<DBPoint> all = first.lineString.getLineString().getPoints();
            // The interior points from segment first.segment + 1 through last.segment; this range
            // is empty when both snaps lie on the same segment.
            points.addAll(all.subList(first.segment + 1, last.segment + 1));
            points.add(last.point);
            points = points.removeConsecutiveSames();
            // The points run in line-string order, so for a backward trip they are reversed to run
            // from start to finish, and the weight is taken for the backward direction.
            addPiece(graph, START, FINISH, forward ? points : points.reversed(), start.lineString, edgeWeights, forward);
        }
        return dijkstra(graph);
    }

    /**
     * Dijkstra without decrease-key: a vertex may be queued more than once, and the done set skips
     * every entry after its first, cheapest poll. The search stops once FINISH is polled. A later
     * route replaces a known one only when strictly shorter, so ties keep the first found.
     */
    private ShortestPath dijkstra(Map<Integer, FList<Edge>> graph) {
        Map<Integer, Double> distances = new HashMap<>();
        Map<Integer, Pair<Integer, Edge>> previous = new HashMap<>();
        HashSet<Integer> done = new HashSet<>();
        PriorityQueue<Pair<Double, Integer>> queue = new PriorityQueue<>((a, b) -> Double.compare(a.first, b.first));
        distances.put(START, 0.0);
        queue.add(new Pair<>(0.0, START));
        while (!queue.isEmpty()) {
            Pair<Double, Integer> current = queue.poll();
            int vertex = current.second;
            if (!done.add(vertex)) continue;
            if (vertex == FINISH) break;
            FList<Edge> edges = graph.get(vertex);
            if (edges == null) continue;
            for (Edge edge : edges) {
                if (Double.isInfinite(edge.weight)) continue;
                double distance = current.first + edge.weight;
                Double known = distances.get(edge.to);
                if (known == null || distance < known) {
                    distances.put(edge.to, distance);
                    previous.put(edge.to, new Pair<>(vertex, edge));
                    queue.add(new Pair<>(distance, edge.to));
                }
            }
        }
        // FINISH never polled means no finite-weight path reaches it.
        if (!done.contains(FINISH)) return null;
        FList<DimensionalLineString> path = new FList<>();
        double length = 0;
        int vertex = FINISH;
        // Walks the previous links back from FINISH, inserting each edge at the front, so path
        // ends up in travel order. Pieces with fewer than two points, such as a zero-length part
        // left when a snap lies on an end vertex, are skipped. The length adds geometric
        // kilometres, not edge weights.
        while (vertex != START) {
            Pair<Integer, Edge> step = previous.get(vertex);
            if (step.second.geometry.getPoints().size() >= 2) {
                path.add(0, new DimensionalLineString(step.second.geometry));
                length += step.second.geometry.computeLengthInKM();
            }
            vertex = step.first;
        }
        return new ShortestPath(path, length);
    }

    private Snap snap(PointLocation location) {
        // Null when no line string lies within the location's search radius and maximum distance.
        NetworkLineString nearest = database.getNetworkLineStringDAO().findNearestLineString(location.getWGS(), location.searchRadiusInKM, location.maximumDistanceInKM);
        if (nearest == null) return null;
        // The loaded line string with the same index, so that both ends join the graph.
        NetworkLineString lineString = lineStrings.filter(ls -> ls.index == nearest.index).getFirst();
        // Null when the nearest line string is not among the loaded ones, for instance when it was
        // dropped for lacking geometry.
        if (lineString == null) return null;
        Pair<DBPoint, Integer> closest = NetworkLineStringDAO.closestPointOnLine(lineString.getLineString().getPoints(), location.getWGS());
        return new Snap(lineString, closest.first, closest.second);
    }

    /**
     * Gives a partial line string the share of the full weight that matches its share of the
     * length. For a full weight of 10 over 2 km, a 0.5 km piece weighs 2.5. An infinite weight
     * stays infinite so the piece stays blocked, and a full length of zero gives weight 0 rather
     * than dividing by zero.
     */
    private static void addPiece(Map<Integer, FList<Edge>> graph, int from, int to, FList<DBPoint> points, NetworkLineString lineString, EdgeWeights edgeWeights, boolean forward) {
        LineString geometry = new LineString(points, ProjectionID.WGS84, false);
        double fullWeight = edgeWeights.getWeight(lineString, forward);
        double fullLength = lineString.getLineString().computeLengthInKM();
        double weight = Double.isInfinite(fullWeight) ? fullWeight
                : (fullLength > 0 ? fullWeight * geometry.computeLengthInKM() / fullLength : 0.0);
        addEdge(graph, from, new Edge(to, geometry, weight));
    }

    /**
     * Creates the edge list of a vertex on its first outgoing edge.
     */
    private static void addEdge(Map<Integer, FList<Edge>> graph, int from, Edge edge) {
        FList<Edge> edges = graph.get(from);
        if (edges == null) {
            edges = new FList<>();
            graph.put(from, edges);
        }
        edges.add(edge);
    }

    /**
     * Squared planar distance on raw coordinates; it only decides which snap is closer, so no
     * square root is needed.
     */
    private static double distanceSQ(DBPoint a, DBPoint b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }
}
