/*
 * Summarises the height profile of a set of route tracks from either the elevation or the altitude
 * of each track point; the caller picks which by passing the matching RouteItem getter as a
 * mapper. Every pass walks the tracks in order and skips points whose height is null or NaN. A
 * first pass fits straight lines through stretches of about 0.1 km to measure noise in the
 * heights. That noise sets the tolerance the ascent and descent state machines use to ignore small
 * wiggles, and each machine runs at three tolerances to derive an error margin. The
 * distance-weighted average height and the highest and lowest points go into the same
 * RouteHeightSummary.
 */
package nl.teltevex.topogps.route.track.height;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Mapper;

/**
 * Compute elevation/altitude summary for RouteTracks.
 */
public class RouteTracksHeightSummaryComputer {

    /**
     * Source of every pass; each method rereads its tracks and points, so results follow the
     * tracks' state at call time.
     */
    private final RouteTracks routeTracks;

    public RouteTracksHeightSummaryComputer(RouteTracks routeTracks) {
        this.routeTracks = routeTracks;
    }

    /**
     * Summary built from the mapped elevation of each track point.
     */
    public RouteHeightSummary computeElevationSummary() {
        return computeHeightSummary(RouteHeightSource.ELEVATION, RouteItem::getElevation);
    }

    /**
     * Same computation as computeElevationSummary, fed with the recorded altitude instead.
     */
    public RouteHeightSummary computeAltitudeSummary() {
        return computeHeightSummary(RouteHeightSource.ALTITUDE, RouteItem::getAltitude);
    }

    private RouteHeightSummary computeHeightSummary(RouteHeightSource routeHeightSource, Mapper<RouteItem, Double> routeItemHeightMapper) {

        // The source is stored so callers can tell which height the numbers came from.
        RouteHeightSummary heightSummary = new RouteHeightSummary(routeHeightSource);

        // Step 1: find height variation in measurements
        // This will help setting a reasonable fluctuation threshold/tolerance for further computations.
        double heightVariation = computeHeightVariation(0.100, routeItemHeightMapper);  // computed over 0.100 km intervals

        // Step 2: compute ascent and descent
        double amountOfFluctuationAllowed = Math.max((4 * heightVariation), 5);
        // The tolerance is four times the measured noise but never below 5 m: a variation of 0.8
        // gives max(3.2, 5) = 5, while a variation of 2 gives 8. Ascent and descent stay null when
        // fewer than two points have a valid height.
        heightSummary.ascent = computeTotalAscentInMetersWithEstimatedError(routeItemHeightMapper, amountOfFluctuationAllowed);
        heightSummary.descent = computeTotalDescentInMetersWithEstimatedError(routeItemHeightMapper, amountOfFluctuationAllowed);

        // Step 3: compute average height;
        heightSummary.averageHeightInMeters = computeAverageHeightInMeters(routeItemHeightMapper);

        // Step 4: get highest and lowest point
        for (RouteTrack track : routeTracks.getTracks()) {
            for (RouteItem routeItem : track.getTrackPoints()) {
                // The mapper picks elevation or altitude, so this loop serves both summaries.
                Double height = routeItemHeightMapper.map(routeItem);
                // Points without a usable height are left out of the extremes, as in every other
                // pass.
                if (height != null && !height.isNaN()) {
                    DBPoint positionInDegrees = routeItem.getPositionWGS();
                    heightSummary.updateMinMaxHeight(height, positionInDegrees);
                }
            }
        }

        // Done!
        return heightSummary;

    }


    /**
     * Estimate the height variation in the measurements.
     *
     * The measurement points are split into groups covering slightly more than the given distance.
     * A straight line is fitted through each group, and the standard error of this fit is
     * averaged over all groups.
     *
     * @param groupDistanceInKM Minimal distance covered by a group of measurements.
     * @return Average standard error over all groups, or 0 if there are no groups.
     */
    private double computeHeightVariation(final double groupDistanceInKM, Mapper<RouteItem, Double> routeItemHeightMapper) {

        double totalHeightError = 0;
        int numberOfGroups = 0;

        // Groups never span two tracks: the running distance and point list start fresh for each
        // track.
        for (RouteTrack track : routeTracks.getTracks()) {

            // An empty track has no first point and is skipped; for the others, the first
            // iteration measures the first point against itself.
            RouteItem previousRouteItem = track.getTrackPoints().getFirst();
            if (previousRouteItem == null) {
                continue;
            }

            double totalDistanceOfGroup = 0.0;
            FList<DBPoint> distHeightPoints = new FList<>();

            for (RouteItem nextRouteItem : track.getTrackPoints()) {

                Double nextHeight = routeItemHeightMapper.map(nextRouteItem);
                // A skipped point does not become previousRouteItem, so the next distance spans
                // from the last valid point across the gap.
                if (nextHeight == null || nextHeight.isNaN()) continue;

                // Distances are in km, matching the 0.100 km group size passed in.
                double distance = Distance.wgs(previousRouteItem.getPositionWGS(), nextRouteItem.getPositionWGS());

                totalDistanceOfGroup += distance;

                // Add point at the total distance from the start point of the group of routeItems;
                // the y-coordinate (height) is in absolute meters from 0
                DBPoint point = new DBPoint(totalDistanceOfGroup, nextHeight);
                // The x value restarts from zero in each group; only differences in x matter for
                // the fit, so the restart is harmless.
                distHeightPoints.add(point);

                // Group complete: add the error of the fit through it
                if (totalDistanceOfGroup > groupDistanceInKM) {

                    // A group closes as soon as its length exceeds the limit, so a single step
                    // longer than 0.1 km makes a one-point group with error 0.
                    double standardErrorOfGroup = computeStandardError(distHeightPoints);

                    totalHeightError += standardErrorOfGroup;
                    numberOfGroups++;

                    // Reset
                    totalDistanceOfGroup = 0;
                    // Points left in an unfinished group at the end of a track are dropped without
                    // adding to the average.
                    distHeightPoints.clear();
                }

                previousRouteItem = nextRouteItem;
            }

        }

        // Tracks too short to fill any group give 0, so the tolerance falls back to its 5 m floor.
        return numberOfGroups > 0 ? totalHeightError / numberOfGroups : 0;
    }

    /**
     * Fits a least-squares line height = beta0 + beta1 × distance and returns the root mean square
     * of the residuals, dividing by n. Example: (0,0), (1,2), (2,0) give a slope of 0 and an
     * offset of 2/3, residuals −2/3, 4/3 and −2/3, S = 8/3 and a result of sqrt(8/9) ≈ 0.94.
     */
    private double computeStandardError(FList<DBPoint> distHeightPoints) {

        if (distHeightPoints.size() == 0) return 0;

        final int n = distHeightPoints.size();

        // Get average

        double totalX = 0;
        double totalY = 0;

        for (DBPoint pt : distHeightPoints) {
            totalX += pt.x;
            totalY += pt.y;
        }

        double aveX = totalX / n;
        double aveY = totalY / n;

        // Get cov and var

        double covXY = 0;
        double varX  = 0;

        for (DBPoint pt : distHeightPoints) {
            double dX = pt.x - aveX;
            double dY = pt.y - aveY;
            covXY += dX * dY;
            varX  += dX * dX;
        }

        // All points share one x (for example a single point), so no slope exists and no error is
        // reported.
        if (varX == 0) return 0;

        // Get slope (beta1) and offset (beta0)

        double beta1 = covXY/varX;
        // The fitted line passes through the mean point, which fixes the offset once the slope is
        // known.
        double beta0 = aveY - beta1*aveX;

        // Get sum of squares

        double S = 0;

        for (DBPoint pt : distHeightPoints) {
            double x = pt.x;
            double y = pt.y;
            double fit_y = beta0 + (beta1 * x);
            double dy = y - fit_y;
            S += Math.pow(dy, 2);
        }

        // Get standard error of estimate (sigma)

        double s = Math.sqrt(S / n);

        // Return result

        return s;
    }

    /**
     * Compute height gain
     */
    private HeightMovement computeTotalAscentInMetersWithEstimatedError(Mapper<RouteItem, Double> routeItemHeightMapper, double amountOfFluctuationAllowed) {

        // Runs the same ascent count at two-thirds, one and one-and-a-half times the tolerance; a
        // null from any run (fewer than two valid heights) makes the whole result null.
        final HeightMovement mildest = computeTotalAscentInMeters(routeItemHeightMapper, amountOfFluctuationAllowed / 1.5);
        if (mildest == null) return null;

        // Average estimate
        final HeightMovement average = computeTotalAscentInMeters(routeItemHeightMapper, amountOfFluctuationAllowed);
        if (average == null) return null;

        final HeightMovement moreExtreme = computeTotalAscentInMeters(routeItemHeightMapper, amountOfFluctuationAllowed * 1.5);
        if (moreExtreme == null) return null;

        // The error is the larger deviation of the other runs from the middle one, but at least
        // half the tolerance. Example: tolerance 6 gives runs at 4, 6 and 9 with totals 320, 300
        // and 285, so the deviations are 20 and 15, the floor is 3 and the error is 20.
        double errorInMeters = Math.max(
                Math.max(
                        Math.abs(average.totalInMeters - moreExtreme.totalInMeters),
                        Math.abs(average.totalInMeters - mildest.totalInMeters)),
                amountOfFluctuationAllowed / 2.0);

        HeightMovement heightMovement = new HeightMovement();
        heightMovement.direction = HeightDirection.ASCENDING;
        heightMovement.totalInMeters = average.totalInMeters;
        // Example: a total of 2 m with an error of 3 reports an error of 2.
        heightMovement.estimatedErrorInMeters = Math.min(errorInMeters, average.totalInMeters); // The error cannot be larger than the total itself
        heightMovement.steepestGradeInPercentage = average.steepestGradeInPercentage;
        heightMovement.aveageGradeInPercentage   = average.aveageGradeInPercentage;

        return heightMovement;

    }

    /**
     * Compute height loss
     */
    private HeightMovement computeTotalDescentInMetersWithEstimatedError(Mapper<RouteItem, Double> routeItemHeightMapper, double amountOfFluctuationAllowed) {

        // Unlike the ascent, the descent brackets the tolerance with half and double its value, so
        // its spread of runs is wider.
        final HeightMovement mildest = computeTotalDescentInMeters(routeItemHeightMapper, amountOfFluctuationAllowed / 2.0);
        if (mildest == null) return null;

        // Average estimate
        final HeightMovement average = computeTotalDescentInMeters(routeItemHeightMapper, amountOfFluctuationAllowed);
        if (average == null) return null;

        final HeightMovement moreExtreme = computeTotalDescentInMeters(routeItemHeightMapper, amountOfFluctuationAllowed * 2.0);
        if (moreExtreme == null) return null;

        // Same rule as for the ascent: the larger deviation from the middle run, with half the
        // tolerance as a floor.
        double errorInMeters = Math.max(
                Math.max(
                        Math.abs(average.totalInMeters - moreExtreme.totalInMeters),
                        Math.abs(average.totalInMeters - mildest.totalInMeters)),
                amountOfFluctuationAllowed / 2);

        HeightMovement heightMovement = new HeightMovement();
        heightMovement.direction = HeightDirection.DESCENDING;
        heightMovement.totalInMeters = average.totalInMeters;
        heightMovement.estimatedErrorInMeters = Math.min(errorInMeters, average.totalInMeters); // The error cannot be larger than the total itself
        heightMovement.steepestGradeInPercentage = average.steepestGradeInPercentage;
        heightMovement.aveageGradeInPercentage   = average.aveageGradeInPercentage;

        return heightMovement;
    }

    /**
     * Distance-weighted mean height: each valid point weighs half the distance to each neighbour.
     * Example: points at 0, 1 and 3 km with heights 100, 200 and 300 get weights 0.5, 1.5 and 1,
     * so the mean is 650 / 3 ≈ 216.7. Returns null when the tracks cover no distance.
     */
    public Double computeAverageHeightInMeters(Mapper<RouteItem, Double> routeItemHeightMapper) {


        double totalVolume = 0;
        double totalDistance = 0;

        for (RouteTrack track : routeTracks.getTracks()) {
            {
                RouteItem previousRouteItem = track.getTrackPoints().getFirst();
                if (previousRouteItem == null) continue;

                // Carries the width already owed to the current previous point: its left
                // half-distance plus any widths passed on by invalid points before it.
                double totalDistanceOfRectangle = 0;

                for (int i = 1; i < track.getTrackPoints().size(); i++) {

                    final RouteItem currentRouteItem = track.getTrackPoints().get(i);

                    // Compute distance [km]
                    double distance = Distance.wgs(previousRouteItem.getPositionWGS(),
                            currentRouteItem.getPositionWGS());
                    // Every step counts towards the divisor, including steps next to invalid
                    // heights and a trailing invalid point whose width is never added, so gaps
                    // pull the mean towards zero.
                    totalDistance += distance;

                    // Each item covers half of the distance to its neighbours
                    double halfDistance = distance / 2.0;
                    double widthOfRectangle = totalDistanceOfRectangle + halfDistance;

                    Double previousHeight = routeItemHeightMapper.map(previousRouteItem);
                    if (previousHeight != null && !previousHeight.isNaN()) {

                        // Update volume
                        totalVolume += widthOfRectangle * previousHeight;
                        // Once spent, the width is cleared so that only the next half-distance
                        // moves on.
                        widthOfRectangle = 0;
                    }

                    // Without a valid height, the width is passed on to the next item
                    totalDistanceOfRectangle = widthOfRectangle + halfDistance;

                    // Next adjacent item
                    previousRouteItem = currentRouteItem;
                }
                // The last point gets only its left half, since it has no right neighbour; a
                // single-point track adds nothing.
                Double lastHeight = routeItemHeightMapper.map(previousRouteItem);
                if (lastHeight != null && !lastHeight.isNaN()) totalVolume += totalDistanceOfRectangle * lastHeight;
            }
        }
        // Tracks with no distance at all (only single points, or none) give null rather than a
        // division by zero.
        if (totalDistance > 0) {
            return totalVolume / totalDistance;
        } else {
            return null;
        }
    }


    /**
     * Compute total height gained on this route
     *
     * @param fluctuationAllowed Tolerance for height fluctuation: a change of direction is only
     *                           registered once the height differs more than this amount from
     *                           the last extreme.
     * @return HeightMovement or null, if total height could not be estimated.
     */
    private HeightMovement computeTotalAscentInMeters(Mapper<RouteItem, Double> routeItemHeightMapper,
                                                      final double fluctuationAllowed) {

        // The walk starts with both valley (prevHeight) and peak (currentWave) at the first valid
        // height.
        final Double firstHeight = getFirstHeight(routeItemHeightMapper);
        if (firstHeight == null) return null;

        double prevHeight = firstHeight;
        double currentWave = firstHeight;
        double totalAscent = 0;
        // The first two valid heights set the start direction; with fewer than two there is no
        // ascent to report.
        HeightDirection initialDirection = getInitialDirection(routeItemHeightMapper);
        if (initialDirection == null) return null;
        HeightDirection direction = initialDirection;
        double totalDistanceTravelled = 0;
        DBPoint lastMeasurement = null;

        for (RouteTrack track : routeTracks.getTracks()) {
            // Clearing the last position at each track start keeps the jump between tracks out of
            // the distance, though the height state carries on across tracks.
            lastMeasurement = null;
            for (RouteItem routeItem : track.getTrackPoints()) {

                Double height = routeItemHeightMapper.map(routeItem);
                if (height == null || height.isNaN()) continue;

                // Hysteresis walk: a climb is counted only when the height falls more than the
                // tolerance below its peak. Example with tolerance 5 on heights 100, 103, 101,
                // 110, 104, 108: the peak rises to 110, 104 is below 105, so 110 − 100 = 10 is
                // added and the valley becomes 104; 108 does not exceed 109, so the total stays
                // 10.
                switch (direction) {

                    case ASCENDING: {
                        // Distance for the grade is gathered only between points reached while
                        // ascending.
                        if (lastMeasurement != null) {
                            totalDistanceTravelled += Distance.wgs(lastMeasurement, routeItem.getPositionWGS());
                        }
                        if (height > currentWave) {
                            // ASCENDING >> go on
                            currentWave = height;
                        } else if (height < currentWave - fluctuationAllowed) {
                            // ASCENDING >> DESCENDING!
                            direction = HeightDirection.DESCENDING;

                            // Sum previous wave
                            if (currentWave > prevHeight) {
                                totalAscent += (currentWave - prevHeight);
                            }
                            // The point that triggered the turn becomes the new valley; a later
                            // drop moves it lower.
                            prevHeight = height;
                        }
                    }
                    break;

                    case DESCENDING: {
                        if (height < prevHeight) {
                            // DESCENDING >> continue
                            prevHeight = height;
                        } else if (height > prevHeight + fluctuationAllowed) {
                            // DESCENDING >> ASCENDING!
                            direction = HeightDirection.ASCENDING;

                            // Set max
                            currentWave = height;
                        }
                    }
                    break;

                    default:
                        break;
                }

                // Updated for every valid point regardless of direction, so the next ascending
                // step measures from the immediately preceding valid point.
                lastMeasurement = routeItem.getPositionWGS();
            }
        }

        // A climb still open at the end has no confirming drop, so it is added here.
        if (direction == HeightDirection.ASCENDING) {
            if (currentWave > prevHeight) {
                totalAscent += (currentWave - prevHeight);
            }
        }

        // Meters over km × 10 gives a percentage: 50 m over 2 km is 50 / 20 = 2.5 %.
        double averageGradeInPercentage = totalDistanceTravelled > 0 ? totalAscent / (totalDistanceTravelled * 10) : 0.0;

        HeightMovement heightMovement = new HeightMovement();
        heightMovement.direction = HeightDirection.ASCENDING;
        heightMovement.totalInMeters = totalAscent;
        // −1 and 0 mark values this pass does not estimate; the wrapper builds a new movement with
        // the real error.
        heightMovement.estimatedErrorInMeters = -1;
        heightMovement.aveageGradeInPercentage = averageGradeInPercentage;
        heightMovement.steepestGradeInPercentage = 0;

        return heightMovement;

    }

    /**
     * Compute total height lost on this route.
     *
     * @param fluctuationAllowed See definition in computeTotalAscentInMeters.
     * @return HeightMovement or null, if total height could not be estimated.
     */
    private HeightMovement computeTotalDescentInMeters(Mapper<RouteItem, Double> routeItemHeightMapper,
                                                       final double fluctuationAllowed) {

        // Mirrors computeTotalAscentInMeters: currentWave holds the last peak and prevHeight the
        // lowest point since it.
        final Double firstHeight = getFirstHeight(routeItemHeightMapper);
        if (firstHeight == null) return null;

        // If the start direction is descending, the first height serves as the peak of the first
        // drop.
        double prevHeight = firstHeight;
        double currentWave = firstHeight;
        double totalDescent = 0;
        HeightDirection initialDirection = getInitialDirection(routeItemHeightMapper);
        if (initialDirection == null) return null;
        HeightDirection direction = initialDirection;
        double totalDistanceTravelled = 0;
        DBPoint lastMeasurement = null;

        for (RouteTrack track : routeTracks.getTracks()) {
            lastMeasurement = null;

            for (RouteItem routeItem : track.getTrackPoints()) {

                Double height = routeItemHeightMapper.map(routeItem);
                if (height == null || height.isNaN()) continue;

                switch (direction) {

                    case ASCENDING: {

                        if (height > currentWave) {
                            // ASCENDING >> go on
                            currentWave = height;
                        } else if (height < currentWave - fluctuationAllowed) {
                            // ASCENDING >> DESCENDING
                            direction = HeightDirection.DESCENDING;
                            // The peak stays in currentWave; only the start of the valley moves.
                            prevHeight = height;
                        }

                    }
                    break;

                    case DESCENDING: {

                        // Distance for the grade is gathered only while descending, the opposite
                        // of the ascent pass.
                        if (lastMeasurement != null) {
                            totalDistanceTravelled += Distance.wgs(lastMeasurement, routeItem.getPositionWGS());
                        }

                        if (height < prevHeight) {
                            // DESCENDING >> continue
                            prevHeight = height;
                        } else if (height > prevHeight + fluctuationAllowed) {
                            // DESCENDING >> ASCENDING!
                            direction = HeightDirection.ASCENDING;

                            // Sum previous wave and reset max
                            double collect = currentWave - prevHeight;
                            if (collect > 0) {
                                totalDescent += collect;
                            }
                            currentWave = height;
                        }
                    }
                    break;

                    default:
                        break;
                }

                lastMeasurement = routeItem.getPositionWGS();
            }
        }

        // Example with tolerance 5 on heights 100, 95, 90, 97: the walk starts descending, the
        // valley sinks to 90, and 97 does not exceed 95, so the drop still open here adds 100 − 90
        // = 10.
        if (direction == HeightDirection.DESCENDING) {
            if (currentWave > prevHeight) {
                totalDescent += (currentWave - prevHeight);
            }
        }

        double averageGradeInPercentage = totalDistanceTravelled > 0 ? totalDescent / (totalDistanceTravelled * 10) : 0.0;

        HeightMovement heightMovement = new HeightMovement();
        heightMovement.direction = HeightDirection.DESCENDING;
        heightMovement.totalInMeters = totalDescent;
        heightMovement.estimatedErrorInMeters = -1;
        heightMovement.aveageGradeInPercentage = averageGradeInPercentage;
        heightMovement.steepestGradeInPercentage = 0;

        return heightMovement;
    }

    /**
     * The first valid height in track order, or null when no point has one.
     */
    private Double getFirstHeight(Mapper<RouteItem, Double> routeItemHeightMapper) {
        for (RouteTrack track : routeTracks.getTracks()) {

            for (RouteItem routeItem : track.getTrackPoints()) {

                Double height = routeItemHeightMapper.map(routeItem);
                if (height != null && ! height.isNaN()) {
                    return height;
                }
            }
        }
        return null;
    }

    /**
     * Compares the first two valid heights across all tracks; null when fewer than two exist.
     */
    private HeightDirection getInitialDirection(Mapper<RouteItem, Double> routeItemHeightMapper) {
        Double prevHeight = null;
        for (RouteTrack track : routeTracks.getTracks()) {
            for (RouteItem routeItem : track.getTrackPoints()) {

                Double height = routeItemHeightMapper.map(routeItem);
                if (height == null || height.isNaN()) continue;

                if (prevHeight != null) {
                    // Equal heights count as descending.
                    return height > prevHeight ? HeightDirection.ASCENDING : HeightDirection.DESCENDING;
                }

                prevHeight = height;
            }
        }
        return null;
    }


}
