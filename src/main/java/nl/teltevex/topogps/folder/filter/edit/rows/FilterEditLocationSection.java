/*
 * Builds the table rows for editing a filter's location and keeps the edits on a private copy of
 * the properties. The from row is selectable and the radius row is shown only while a location
 * type other than NONE is chosen. setFromPosition changes the copy and the from row's text.
 * Because the radius row comes and goes with the type, callers should ask getRows again after each
 * change. getLocationFilterProperties returns another copy, with the typed radius converted back
 * to kilometres.
 */
package nl.teltevex.topogps.folder.filter.edit.rows;

import android.content.Context;
import android.text.InputType;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.folder.filter.base.LocationFilterProperties;
import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.table.newtable.NKeyValueRow;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTitleEditRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Where a filter measures from (nowhere, here, the map shown or a chosen position; the row with
 * fromRowID opens the position search) and, unless nowhere, the radius in the main length unit.
 */
public class FilterEditLocationSection {
    private final Context context;
    private final SystemOfMeasurementFormatter formatter;
    private final LocationFilterProperties properties;
    private final NKeyValueRow fromRow;
    private final NTitleEditRow radiusRow;

    public FilterEditLocationSection(Context context, String title, LocationFilterProperties properties, SystemOfMeasurementFormatter formatter, int fromRowID) {
        this.context = context;
        this.formatter = formatter;
        // The copy keeps edits off the caller's object until getLocationFilterProperties hands
        // back a new one. A null argument starts from default properties.
        this.properties = new LocationFilterProperties(properties != null ? properties : new LocationFilterProperties());
        fromRow = new NKeyValueRow(context, title, "", fromRowID);
        fromRow.setSelectable(true);
        radiusRow = new NTitleEditRow(context, context.getString(R.string.filter_radius) + " (" + formatter.getMainLengthUnit() + ")", 0);
        radiusRow.getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The stored kilometres are shown in the main unit, rounded to two decimals. For example,
        // 10 km shown in miles is 6.2137…; that becomes 621.37, rounds to 621 and is shown as
        // 6.21.
        double radius = Math.round(formatter.lengthInMainUnit(this.properties.radiusInKM) * 100) / 100.0;
        // A whole number is shown without a trailing ".0", so 5.0 appears as "5" while 6.21 stays
        // "6.21".
        radiusRow.setInput(radius == Math.rint(radius) ? String.valueOf((long) radius) : String.valueOf(radius));
        updateFromRow();
    }

    public FList<NTableRow> getRows() {
        FList<NTableRow> rows = new FList<>();
        rows.add(fromRow);
        // A radius means nothing without a point to measure from, so NONE hides the radius row.
        if (properties.type != LocationFilterType.NONE) {
            rows.add(radiusRow);
        }
        return rows;
    }

    public void setFromPosition(LocationFilterType type, DBPoint positionWGS, String name) {
        properties.type = type;
        // Only a fixed position keeps a point and a name. Any other type clears both, so a stale
        // position is not carried into the result.
        properties.positionWGS = type == LocationFilterType.FIXED_POSITION ? positionWGS : null;
        properties.fixedPositionName = type == LocationFilterType.FIXED_POSITION ? name : null;
        updateFromRow();
    }

    /** A copy with the entered radius; an empty, unreadable or non-positive radius keeps the old one. */
    public LocationFilterProperties getLocationFilterProperties() {
        LocationFilterProperties result = new LocationFilterProperties(properties);
        try {
            // Surrounding spaces are trimmed and a decimal comma is accepted, so " 2,5 " reads as
            // 2.5.
            double radius = Double.parseDouble(radiusRow.getInput().trim().replace(',', '.'));
            if (radius > 0) {
                // The value is converted back from the main unit to kilometres, which is the unit
                // the properties store.
                result.radiusInKM = formatter.lengthInKM(radius);
            }
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        return result;
    }

    /**
     * Sets the from row's text from the current type. A fixed position with no name shows an empty
     * value, and NONE or any unlisted type falls to the default text.
     */
    private void updateFromRow() {
        switch (properties.type) {
            case CURRENT_POSITION:
                fromRow.setValue(context.getString(R.string.folderItem_from_here));
                break;
            case CURRENT_MAP:
                fromRow.setValue(context.getString(R.string.filter_locationMap));
                break;
            case FIXED_POSITION:
                fromRow.setValue(properties.fixedPositionName != null ? properties.fixedPositionName : "");
                break;
            default:
                fromRow.setValue(context.getString(R.string.filter_locationNone));
        }
    }
}
