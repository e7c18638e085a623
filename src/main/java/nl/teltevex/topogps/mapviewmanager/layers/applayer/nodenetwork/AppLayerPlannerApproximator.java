/*
 * Replaces recorded route tracks with paths through the app layer network by chaining the
 * planner's shortest paths through survey points sampled from each track. Intermediate survey
 * points are skipped when no path reaches them or when their path is more than three times the
 * straight distance, and the last leg to the finish must succeed. The chained line strings are
 * then pruned of side excursions by walking a graph of their snapped endpoints. Each resulting
 * track becomes a list of RouteItems, and one variant also matches the line strings to
 * node-network tracks through the planner's NetworkNodeFinder and collapses them. Its results are
 * undone as a whole (null) on any failure.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import java.util.HashSet;
import java.util.Map;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.DimensionalLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.network.PointLocation;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.ShortestPath;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.routeplanner.transportation.EdgeWeights;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

public class AppLayerPlannerApproximator {

    /**
     * Supplies the network database, the shortest-path search, the node finder and the app layer
     * ID used throughout.
     */
    private final AppLayerPlanner planner;

    public AppLayerPlannerApproximator(AppLayerPlanner planner){
        this.planner = planner;


    }


    /**
     * Trims an out-and-back spur where line one ends where line two starts and both pass the same
     * point just before and after that joint. Line one reversed and line two are walked in step
     * while their points coincide, which marks the branch point. From the first differing index
     * the branch point is added to both, and the remaining paired points are kept up to the
     * shorter length. Returns null when there is no shared joint or spur, or when the projections
     * differ.
     */
    private FPair<LineString, LineString>removeForwardBackward(FPair<LineString, LineString> lineStringPair){
        DBPoint lastPointLineOne = lineStringPair.first.getEndPoint();
        DBPoint firstPointLineTwo = lineStringPair.second.getStartPoint();
        if(lastPointLineOne == null)return null;
        if(firstPointLineTwo == null)return null;
        if(!lastPointLineOne.equals(firstPointLineTwo))return null; // both lines do not share an end

        // The point before the end of line one and the point after the start of line two; a null
        // result from getSafe ends the match below.
        DBPoint secondFromLastPointLineOne = lineStringPair.first.getPoints().getSafe(lineStringPair.first.getPoints().size()-2);
        DBPoint secondPointLineTwo  = lineStringPair.second.getPoints().getSafe(1);
        if(secondFromLastPointLineOne == null)return null;
        if(secondPointLineTwo == null)return null;

        if(!secondFromLastPointLineOne.equals(secondPointLineTwo))return null; // both lines go forward before continuing back

        // Remove forward-back

        FList<DBPoint> newPointsOne = new FList<>();
        FList<DBPoint> newPointsTwo = new FList<>();

        DBPoint branchPoint = null;

        ProjectionID lineStringOneProjectionID = lineStringPair.first.getProjectionID();
        // Both results are built with line one's projection ID, so lines in different projections
        // are left alone.
        if(lineStringOneProjectionID != lineStringPair.second.getProjectionID())return null;

        FList<DBPoint> pointsOneReversed = lineStringPair.first.getPoints().reversedShallowCopy();
        FList<DBPoint>     pointsTwo     = lineStringPair.second.getPoints();
        int minSize = Math.min(pointsOneReversed.size(), pointsTwo.size());

        boolean passedBranchPoint = false;
        for(int i=0; i < minSize; i++){
            DBPoint linePointOne = pointsOneReversed.get(i);
            DBPoint linePointTwo = pointsTwo.get(i);

            if(passedBranchPoint){
                newPointsOne.add(linePointOne);
                newPointsTwo.add(linePointTwo);

            }else{
                if(linePointOne.equals(linePointTwo)){
                    branchPoint = linePointOne;
                }else{
                    if(branchPoint != null){
                        // that was the branch point
                        newPointsOne.add(branchPoint);
                        newPointsTwo.add(branchPoint);
                    }
                    // the branch has been found.
                    passedBranchPoint = true;
                }

            }
        }
        // Points for line one were gathered walking backwards from the joint, so they are reversed
        // again to restore its direction.
        LineString newLineStringOne = new LineString(newPointsOne.reversedShallowCopy(), lineStringOneProjectionID, false);
        LineString newLineStringTwo = new LineString(newPointsTwo, lineStringOneProjectionID, false);
        return new FPair<>(newLineStringOne, newLineStringTwo);
    }

    /**
     * Tracks whose approximation fails (null) are left out, and a track with fewer than two survey
     * points becomes an empty track; points of all line strings of a track are concatenated in
     * order.
     */
    public RouteTracks approximateRouteTracks(RouteTracks originalTracks, double maximumSurveyDistanceInKM){
        RouteTracks approximationTracks = new RouteTracks();
        for(RouteTrack originalTrack : originalTracks.getTracks()){
            FList<LineString> approximationLineStrings = approximateRouteTrack(originalTrack, maximumSurveyDistanceInKM);
            if(approximationLineStrings == null)continue;
            FList<RouteItem> trackPoints = new FList<>(approximationLineStrings.getCoreCount());
            for(LineString lineString : approximationLineStrings) {
                trackPoints.addAll(lineString.getPoints().map(RouteItem::new));
            }
            approximationTracks.addTrack(new RouteTrack(trackPoints));
        }
        return approximationTracks;
    }

    /**
     * Unlike approximateRouteTracks, a single failing track or a missing node finder makes the
     * whole result null.
     */
    public FPair<RouteTracks, NodeNetworkTrack>approximateRouteTracksAndComputeNodeNetworkTrack(RouteTracks originalTracks, double maximumSurveyDistanceInKM){
        NetworkNodeFinder networkNodeFinder = planner.getNetworkNodeFinder();
        if(networkNodeFinder == null)return null;

        NodeNetworkRoute nodeNetworkRoute = new NodeNetworkRoute();
        RouteTracks approximationTracks = new RouteTracks();
        for(RouteTrack originalTrack : originalTracks.getTracks()){
            FList<LineString> approximationLineStrings = approximateRouteTrack(originalTrack, maximumSurveyDistanceInKM);
            if(approximationLineStrings == null)return null;

            FList<RouteItem> routeItems = new FList<>(approximationLineStrings.getCoreCount());
            for(LineString lineString : approximationLineStrings) {
                routeItems.addAll(lineString.getPoints().map(RouteItem::new));
            }
            // Compute network track
            NodeNetworkTrack nodeNetworkTrack = networkNodeFinder.computeNodeNetworkTrack(planner, planner.getAppLayerID(), approximationLineStrings, 0.05);
            if(nodeNetworkTrack == null)return null;
            nodeNetworkRoute.add(nodeNetworkTrack);

            RouteTrack routeTrack = new RouteTrack(routeItems);
            approximationTracks.addTrack(routeTrack);
        }

        // The per-track node network tracks are collapsed and only the first collapsed track is
        // returned; an empty collapse gives null.
        NodeNetworkTrack collapsedNodeNetworkTrack = nodeNetworkRoute.collapse().getFirst();
        if(collapsedNodeNetworkTrack == null)return null;
        return new FPair<>(approximationTracks, collapsedNodeNetworkTrack);
    }

    /**
     * Returns an empty list for fewer than two survey points, and null when the start or finish is
     * not near a network line string or when the finish cannot be reached.
     */
    public FList<LineString> approximateRouteTrack(RouteTrack originalTrack, double maximumSurveyDistanceInKM){

        FList<DBPoint> surveyPoints = originalTrack.getPointsSurveyDistance(maximumSurveyDistanceInKM);
        FList<LineString> approximatedLineStrings = new FList<>();
        if(surveyPoints.size() <= 1)return approximatedLineStrings;

        // Approximate the track by following planner shortest paths as close as possible to the surveyPoints
        DBPoint  startPoint = surveyPoints.get(0);
        DBPoint finishPoint = surveyPoints.get(surveyPoints.size()-1);

        // starting from a point in the network?
        if(planner.getDatabase().getNetworkLineStringDAO().findNearestLineString(startPoint, 0.02, 0.03) == null)return null;

        // ending at a point in the network?
        if(planner.getDatabase().getNetworkLineStringDAO().findNearestLineString(finishPoint, 0.02, 0.03) == null)return null;

        // Start and finish are located with the values 0.02 and 0.03, while intermediate points
        // use values ten times smaller.
        PointLocation currentPointLocation = new PointLocation(startPoint, 0.02, 0.03);
        // The first and last survey points are excluded here; a rejected point leaves
        // currentPointLocation unchanged, so the next point is tried from the last accepted one.
        for(int i=1; i < (surveyPoints.size()-1); i++){
            DBPoint nextPoint = surveyPoints.get(i);
            PointLocation nextPointLocation = new PointLocation(nextPoint, 0.002, 0.003);
            ShortestPath shortestPath = planner.findShortestPath(currentPointLocation, nextPointLocation, new EdgeWeights());
            if(shortestPath != null){
                // It is possible to follow the original track up to 'i'.
                // First, we check if the length of the shortest path is not way longer than the direct line.
                double shortestPathLength = 0.0;
                for(DimensionalLineString dimensionalLineString : shortestPath.path)shortestPathLength += dimensionalLineString.getTwoDimensional().computeLengthInKM();
                // E.g. with a direct distance of 1.0 a path of 2.5 is accepted and becomes the new
                // start, while a path of 3.2 is dropped and the point skipped.
                if(shortestPathLength <= 3* Distance.wgs(currentPointLocation.getWGS(), nextPointLocation.getWGS())) {
                    // Add the path to the output
                    approximatedLineStrings.addAll(shortestPath.path.map(DimensionalLineString::getTwoDimensional));
                    // Go to the next point
                    currentPointLocation = nextPointLocation;
                }
            }
        }

        // Connect to the finish point
        PointLocation finishPointLocation = new PointLocation(finishPoint, 0.02, 0.03);
        // The finish leg is mandatory: if it fails, everything gathered for this track is
        // discarded.
        ShortestPath shortestPath = planner.findShortestPath(currentPointLocation, finishPointLocation, new EdgeWeights());
        if(shortestPath == null)return null;
        approximatedLineStrings.addAll(shortestPath.path.map(DimensionalLineString::getTwoDimensional));

        return removeSecondaryLoops(approximatedLineStrings);
    }

    private FList<LineString> removeSecondaryLoops(FList<LineString> approximatedLineStrings){
        // Remove secondary loops from the track.
        // A secondary loop might be for example a section of the track going from A to B and back to A before actually continueing to C
        // This method only removes starts & ends in nodes in the group around an earlier entered node.

        final double NODE_PROXIMITY  = 1e-10; // squared distance
        // Endpoints get vertex IDs in order of first appearance, snapping any endpoint within
        // squared distance 1e-10 of a known vertex onto it; e.g. endpoints A, B, B, A, A, C become
        // 0, 1, 1, 0, 0, 2. The walk below then follows these vertex edges from vertex 0.
        FMap<DBPoint, Integer> vertexIDs = new FMap<>();
        FList<VertexLine> vertexLineIDs = new FList<>();
        FMap<Integer, VertexLine> startNodes = new FMap<>(); // vertex lines by start vertex ID.
        int firstFree = 0;
        for(int i=0; i < approximatedLineStrings.size(); i++){
            LineString lineString = approximatedLineStrings.get(i);
            // Line strings with fewer than two points get no vertices and are never kept.
            if(lineString.getPoints().size() <= 1)continue;
            DBPoint startPoint  = lineString.getStartPoint();
            DBPoint finishPoint = lineString.getEndPoint();
            if(startPoint == null)continue;
            if(finishPoint == null)continue;
            // Get StartVertexID
            int startVertexID;
            Integer existingStartVertexID = findVertexIndex(startPoint, vertexIDs, NODE_PROXIMITY);
            if(existingStartVertexID != null){
                startVertexID = existingStartVertexID;
            }else{
                startVertexID = firstFree;
                vertexIDs.put(startPoint, startVertexID);
                firstFree++;
            }
            int finishVertexID;
            Integer existingFinishVertexID = findVertexIndex(finishPoint, vertexIDs, NODE_PROXIMITY);
            if(existingFinishVertexID != null){
                finishVertexID = existingFinishVertexID;
            }else{
                finishVertexID = firstFree;
                vertexIDs.put(finishPoint, finishVertexID);
                firstFree++;
            }

            // Keeps the index into approximatedLineStrings so kept edges can be mapped back to
            // their line strings.
            VertexLine vertexLineID = new VertexLine(startVertexID, finishVertexID, i);
            vertexLineIDs.add(vertexLineID);
        }

        // Follow the route as long as possible
        for(VertexLine vertexLineID : vertexLineIDs)startNodes.put(vertexLineID.startVertexIndex, vertexLineID);
        // Vertex 0 is the start of the first usable line string, so the walk begins at the track
        // start.
        int i=0;
        FList<LineString> goodLineStrings = new FList<>();
        HashSet<Integer> pastNodes = new HashSet<>();
        do{
            pastNodes.add(i);
            VertexLine vertexLineID = startNodes.get(i);
            if(vertexLineID != null){
                // An unvisited finish makes the walk jump to it, and a visited finish steps to the
                // next vertex ID; in both cases this edge's line string is kept.
                if(!pastNodes.contains(vertexLineID.finishVertexIndex)){
                    // new route!
                    i = vertexLineID.finishVertexIndex;
                }else{
                    i++;
                }
                goodLineStrings.addIfNotNull(approximatedLineStrings.getSafe(vertexLineID.lineStringIndex));
            }else{
                i++;
            }
        }while(i <= approximatedLineStrings.size());

        // If more than half of the line strings were dropped, the walk is taken as a failure and
        // the input is returned unchanged.
        if(approximatedLineStrings.size() > goodLineStrings.size()*2){
            // The filtering did not work properly. Return the original.
            return approximatedLineStrings;
        }
        return goodLineStrings;
    }

    /**
     * One line string seen as an edge between two snapped vertex IDs, plus its position in the
     * input list.
     */
    private class VertexLine{
        final int startVertexIndex;
        final int finishVertexIndex;
        final int lineStringIndex;

        VertexLine(int startVertexNodeID, int finishVertexNodeID, int lineStringIndex){
            this.startVertexIndex = startVertexNodeID;
            this.finishVertexIndex = finishVertexNodeID;
            this.lineStringIndex = lineStringIndex;
        }
    }

    /**
     * Linear scan that returns the ID of the first stored vertex closer than the limit in squared
     * Euclidean distance, or null; when several are close, the map's iteration order decides which
     * wins.
     */
    private Integer findVertexIndex(DBPoint vertexPosition, FMap<DBPoint, Integer> vertexIDPositions, double snapDistanceLimit){
        for(Map.Entry<DBPoint, Integer> vertexIDPosition : vertexIDPositions.entrySet()){
            if(Distance.euclideanSquared(vertexPosition, vertexIDPosition.getKey()) < snapDistanceLimit){
                return vertexIDPosition.getValue();
            }
        }
        return null;
    }

    /**
     * Repeats trimming passes until a pass reports no change in point counts.
     */
    private FList<LineString> removeForwardBackwards(FList<LineString> approximatedLineStrings){
        FList<LineString> goodLines = approximatedLineStrings.shallowCopy();
        FPair<FList<LineString>, Boolean>  goodResult;
        do{
            goodResult = removeForwardBackwardsStep(goodLines);
            goodLines  = goodResult.first;
        }while(goodResult.second);
        return goodLines;
    }

    /**
     * Trims each adjacent pair in place, so a line shortened as the second of one pair is the
     * first of the next. The changed flag becomes true once any trimmed pair differs in point
     * count from its input.
     */
    private FPair<FList<LineString>, Boolean> removeForwardBackwardsStep(FList<LineString> approximatedLineStrings){
        FList<LineString> goodLines = approximatedLineStrings.shallowCopy();
        boolean changed = false;
        for(int i=0; i < goodLines.size()-1; i++){
            LineString line1 = goodLines.get(i);
            LineString line2 = goodLines.get(i+1);
            if(line1 == null || line2 == null)continue;
            FPair<LineString, LineString> newLines = removeForwardBackward(new FPair<>(line1, line2));
            if(newLines != null){
                goodLines.set(i, newLines.first);
                goodLines.set(i+1, newLines.second);
                if(!changed){
                    int l1 = newLines.first.getPoints().size();
                    int l2 = newLines.second.getPoints().size();
                    if(line1.getPoints().size() == l1 && line2.getPoints().size() == l2){
                        changed = false;
                    }else{
                        changed = true;
                    }
                }
            }
        }
        goodLines = goodLines.compactMap(line -> line); // drop null entries

        return new FPair<>(goodLines, changed);
    }
}
