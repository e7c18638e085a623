/*
 * Presents a spinner for choosing a route type. The first entry means any type, and it is followed
 * by one entry per RouteType in declaration order, so a spinner position equals the ordinal plus
 * one. The constructor and getRouteType both depend on that offset.
 */
package nl.teltevex.topogps.folder.filter.edit.rows;

import android.content.Context;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The route type a route filter keeps: any (null) or one RouteType.
 */
public class FilterEditRouteTypeSection {
    private final FilterEditSpinnerRow row;

    public FilterEditRouteTypeSection(Context context, RouteType routeType) {
        ArrayList<String> choices = new ArrayList<>();
        choices.add(context.getString(R.string.filter_anyRouteType));
        String[] titles = context.getResources().getStringArray(R.array.filter_routeTypes);
        for (RouteType type : RouteType.values()) {
            // Titles come from a resource array indexed by ordinal. If the array is shorter than
            // the enum, the constant's name is shown instead.
            choices.add(type.ordinal() < titles.length ? titles[type.ordinal()] : type.name());
        }
        // The initial selection is 0 for null, otherwise ordinal + 1; for example, the third
        // constant (ordinal 2) selects position 3.
        row = new FilterEditSpinnerRow(context, context.getString(R.string.filter_routeType), choices, routeType == null ? 0 : routeType.ordinal() + 1, 0);
    }

    public FList<NTableRow> getRows() {
        FList<NTableRow> rows = new FList<>();
        rows.add(row);
        return rows;
    }

    /** Null for any type. */
    public RouteType getRouteType() {
        int selection = row.getSpinner().getSelectedItemPosition();
        // This reverses the offset: position 3 gives values()[2]. Position 0, or a negative
        // "nothing selected" position, gives null.
        return selection <= 0 ? null : RouteType.values()[selection - 1];
    }
}
