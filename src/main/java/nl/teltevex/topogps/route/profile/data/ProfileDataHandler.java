/*
 * Builds the key/value rows shown beside a profile. computeSummary does the heavy work of length
 * and height statistics and is meant to run off the main thread. update then rebuilds the row list
 * and notifies the adapter, which was built over that same list. The runtime type of the summary
 * decides which rows appear: an Object[] pair for height quantities, a LengthSummary for anything
 * else.
 */
package nl.teltevex.topogps.route.profile.data;

import android.content.Context;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.plot.data.PlotBounds;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.data.PlotVerticalData;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.route.track.height.RouteHeightSummary;
import nl.teltevex.topogps.route.track.height.RouteTracksHeightSummaryComputer;
import nl.teltevex.topogps.table.old.KeyValueRow;
import nl.teltevex.topogps.table.old.TableAdapter;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

import java.util.Locale;

/**
 * The figures under a profile: the track length, and for height profiles ascent, descent, highest,
 * lowest and average height; for other quantities the lowest and highest value shown.
 */
public class ProfileDataHandler {
    private final Context context;
    private final SystemOfMeasurementFormatter formatter;
    private final DisplayProperties displayProperties;
    /**
     * The adapter holds this very list, so each change to it is followed by notifyDataSetChanged
     * in update.
     */
    private final FList<TableRow> rows = new FList<>();
    private final TableAdapter adapter;

    /** The summary of a profile that is not of heights: the length alone. */
    public static final class LengthSummary {
        public final double lengthInKM;

        LengthSummary(double lengthInKM) {
            this.lengthInKM = lengthInKM;
        }
    }

    public ProfileDataHandler(Context context, SystemOfMeasurementFormatter formatter) {
        this.context = context;
        this.formatter = formatter;
        this.displayProperties = new DisplayProperties(context.getResources());
        this.adapter = new TableAdapter(context, rows);
    }

    public TableAdapter getTableAdapter() {
        return adapter;
    }

    /** Runs off the main thread: for heights the length and the RouteHeightSummary, else a LengthSummary. */
    public static Object computeSummary(RouteTracks tracks, PlotVerticalData verticalData) {
        RouteTracksHeightSummaryComputer computer = new RouteTracksHeightSummaryComputer(tracks);
        if (verticalData == PlotVerticalData.ALTITUDE) {
            // The result is a two-element array {Double length, RouteHeightSummary}. update
            // unpacks it by position, so the order has to stay.
            return new Object[]{tracks.computeLengthInKM(), computer.computeAltitudeSummary()};
        }
        if (verticalData == PlotVerticalData.ELEVATION) {
            return new Object[]{tracks.computeLengthInKM(), computer.computeElevationSummary()};
        }
        // Any other vertical quantity gets only the length here; its lowest and highest values
        // come later from the plot bounds.
        return new LengthSummary(tracks.computeLengthInKM());
    }

    public void update(Object summary, PlotData plotData) {
        // Old rows are dropped first, so a null summary or one of another type leaves an empty
        // table.
        rows.clear();
        if (summary instanceof Object[]) {
            Object[] parts = (Object[]) summary;
            addRow(R.string.general_Distance, formatter.formatLength((Double) parts[0]).getDescription());
            RouteHeightSummary heights = (RouteHeightSummary) parts[1];
            // Each statistic may be null, so rows are added one by one. A track without heights
            // shows just the distance row.
            if (heights != null) {
                if (heights.ascent != null) addRow(R.string.profile_ascent, formatter.formatAltitude(heights.ascent.totalInMeters).getDescription());
                if (heights.descent != null) addRow(R.string.profile_descent, formatter.formatAltitude(heights.descent.totalInMeters).getDescription());
                if (heights.highestHeightInMeters != null) addRow(R.string.profile_highest, formatter.formatAltitude(heights.highestHeightInMeters).getDescription());
                if (heights.lowestHeightInMeters != null) addRow(R.string.profile_lowest, formatter.formatAltitude(heights.lowestHeightInMeters).getDescription());
                if (heights.averageHeightInMeters != null) addRow(R.string.profile_average, formatter.formatAltitude(heights.averageHeightInMeters).getDescription());
            }
        } else if (summary instanceof LengthSummary) {
            addRow(R.string.general_Distance, formatter.formatLength(((LengthSummary) summary).lengthInKM).getDescription());
            // Without plot data or bounds, only the distance row appears.
            PlotBounds bounds = plotData != null ? plotData.getBounds() : null;
            if (bounds != null) {
                // The unit follows the number after a space. A null unit leaves the bare number,
                // rounded with DoubleTools at precision 1 in the device locale.
                String unit = plotData.getYAxisUnit() == null ? "" : " " + plotData.getYAxisUnit();
                addRow(R.string.profile_lowest, DoubleTools.roundToString(bounds.getY().min, 1, Locale.getDefault()) + unit);
                addRow(R.string.profile_highest, DoubleTools.roundToString(bounds.getY().max, 1, Locale.getDefault()) + unit);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void addRow(int keyID, String value) {
        // The row index is the list size at the moment of adding, so rows are numbered 0, 1, 2 in
        // the order added.
        rows.add(new KeyValueRow(displayProperties, context.getString(keyID), value, rows.size()));
    }
}
