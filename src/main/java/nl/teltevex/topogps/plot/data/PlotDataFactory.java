package nl.teltevex.topogps.plot.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;

/**
 * Turns route tracks into plot data, one segment per track, in the user's units:
 * - x DISTANCE: distance along the tracks (gaps between tracks not counted), in the sub length
 *   unit when the whole is shorter than one main unit, else in the main unit;
 * - x DURATION: time since the first time stamp, in "s", "min" or "h" by the total duration;
 * - x TIME: unix time in seconds;
 * - y ALTITUDE / ELEVATION: height in the altitude unit; points without that height are left out;
 * - y GRADE: height change over distance in percent, over stretches of at least 100 m, from
 *   elevations when the tracks have them, else from altitudes;
 * - y DISTANCE: distance along the tracks in the main unit;
 * - y speeds: distance over time in main unit per hour, over stretches of at least 5 s. The
 *   items hold no receiver speed, so MEASURED_SPEED is computed the same way.
 * Points lacking the x quantity (no time stamp for DURATION or TIME) are left out.
 */
public class PlotDataFactory {

    private static final double GRADE_MINIMAL_DISTANCE_IN_KM = 0.1;
    private static final double SPEED_MINIMAL_SECONDS = 5.0;

    private final RouteTracks tracks;
    private final SystemOfMeasurementFormatter formatter;

    public PlotDataFactory(RouteTracks tracks, SystemOfMeasurementFormatter formatter) {
        this.tracks = tracks;
        this.formatter = formatter;
    }

    public PlotData create(PlotHorizontalData horizontalData, PlotVerticalData verticalData) {
        return create(new PlotDataType(horizontalData, verticalData));
    }

    public PlotData create(PlotDataType dataType) {
        List<List<Sample>> sampleSegments = samples();

        // x axis unit and conversion
        double totalKM = 0;
        Double firstTime = null, lastTime = null;
        for (List<Sample> segment : sampleSegments) {
            for (Sample s : segment) {
                totalKM = Math.max(totalKM, s.distanceKM);
                if (s.time != null) {
                    firstTime = firstTime == null ? s.time : Math.min(firstTime, s.time);
                    lastTime = lastTime == null ? s.time : Math.max(lastTime, s.time);
                }
            }
        }
        final boolean useSubLengthUnit = formatter.lengthInMainUnit(totalKM) < 1.0;
        String xUnit;
        double secondsPerUnit = 1;
        switch (dataType.horizontalData) {
            case DISTANCE:
                xUnit = useSubLengthUnit ? formatter.getSubLengthUnit() : formatter.getMainLengthUnit();
                break;
            case DURATION:
                double totalSeconds = (firstTime == null) ? 0 : lastTime - firstTime;
                if (totalSeconds < 120) {
                    xUnit = "s";
                } else if (totalSeconds < 3600) {
                    xUnit = "min";
                    secondsPerUnit = 60;
                } else {
                    xUnit = "h";
                    secondsPerUnit = 3600;
                }
                break;
            default:
                xUnit = "";
                break;
        }

        String yUnit;
        switch (dataType.verticalData) {
            case ALTITUDE:
            case ELEVATION:
                yUnit = formatter.getSubLengthUnit();
                break;
            case GRADE:
                yUnit = "%";
                break;
            case DISTANCE:
                yUnit = formatter.getMainLengthUnit();
                break;
            default:
                yUnit = formatter.getMainLengthUnit() + "/h";
                break;
        }

        boolean gradeFromElevation = false;
        if (dataType.verticalData == PlotVerticalData.GRADE) {
            for (List<Sample> segment : sampleSegments) {
                for (Sample s : segment) {
                    gradeFromElevation |= valid(s.item.getElevation());
                }
            }
        }

        List<List<PlotPoint>> segments = new ArrayList<>();
        for (List<Sample> segment : sampleSegments) {
            List<PlotPoint> points = new ArrayList<>();
            Sample anchor = null;
            for (Sample s : segment) {
                Double x = x(s, dataType.horizontalData, useSubLengthUnit, firstTime, secondsPerUnit);
                if (x == null) {
                    continue;
                }
                Double y = null;
                switch (dataType.verticalData) {
                    case ALTITUDE:
                        y = valid(s.item.getAltitude()) ? formatter.altitudeInMainUnit(s.item.getAltitude()) : null;
                        break;
                    case ELEVATION:
                        y = valid(s.item.getElevation()) ? formatter.altitudeInMainUnit(s.item.getElevation()) : null;
                        break;
                    case DISTANCE:
                        y = formatter.lengthInMainUnit(s.distanceKM);
                        break;
                    case GRADE: {
                        Double height = gradeFromElevation ? s.item.getElevation() : s.item.getAltitude();
                        if (!valid(height)) {
                            break;
                        }
                        if (anchor == null) {
                            anchor = s;
                            break;
                        }
                        Double anchorHeight = gradeFromElevation ? anchor.item.getElevation() : anchor.item.getAltitude();
                        double distanceKM = s.distanceKM - anchor.distanceKM;
                        if (distanceKM >= GRADE_MINIMAL_DISTANCE_IN_KM) {
                            y = (height - anchorHeight) / (distanceKM * 1000.0) * 100.0;
                            anchor = s;
                        }
                        break;
                    }
                    case MEASURED_SPEED:
                    case COMPUTED_SPEED: {
                        if (s.time == null) {
                            break;
                        }
                        if (anchor == null) {
                            anchor = s;
                            break;
                        }
                        double seconds = s.time - anchor.time;
                        if (seconds >= SPEED_MINIMAL_SECONDS) {
                            y = formatter.lengthInMainUnit(s.distanceKM - anchor.distanceKM) / (seconds / 3600.0);
                            anchor = s;
                        }
                        break;
                    }
                }
                if (y != null) {
                    points.add(new PlotPoint(x, y));
                }
            }
            if (!points.isEmpty()) {
                segments.add(points);
            }
        }
        return new PlotData(dataType, segments, xUnit, yUnit);
    }

    private Double x(Sample s, PlotHorizontalData horizontalData, boolean useSubLengthUnit, Double firstTime, double secondsPerUnit) {
        switch (horizontalData) {
            case DISTANCE:
                return useSubLengthUnit ? formatter.lengthInSubUnit(s.distanceKM) : formatter.lengthInMainUnit(s.distanceKM);
            case DURATION:
                return (s.time == null) ? null : (s.time - firstTime) / secondsPerUnit;
            case TIME:
                return s.time;
        }
        return null;
    }

    private static boolean valid(Double value) {
        return value != null && !value.isNaN() && !value.isInfinite();
    }

    /**
     * Every track point with its distance along the tracks and its unix time in seconds.
     */
    private List<List<Sample>> samples() {
        List<List<Sample>> result = new ArrayList<>();
        double distanceKM = 0;
        for (RouteTrack track : tracks.getTracks()) {
            List<Sample> segment = new ArrayList<>();
            RouteItem previous = null;
            for (RouteItem item : track.getTrackPoints()) {
                if (previous != null) {
                    distanceKM += Distance.wgs(previous.getPositionWGS(), item.getPositionWGS());
                }
                Date date = item.getTimeStamp();
                segment.add(new Sample(item, distanceKM, date == null ? null : date.getTime() / 1000.0));
                previous = item;
            }
            result.add(segment);
        }
        return result;
    }

    private static class Sample {
        final RouteItem item;
        final double distanceKM;
        final Double time;

        Sample(RouteItem item, double distanceKM, Double time) {
            this.item = item;
            this.distanceKM = distanceKM;
            this.time = time;
        }
    }
}
