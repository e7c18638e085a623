/*
 * Pairs an on/off switch row with a selectable style row. The chosen style ID is kept in a field
 * of its own, apart from the row text. setStyleID both stores the ID and refreshes the shown
 * title, so the caller can set it when a style is picked and read it back later. getRows checks
 * the switch at call time, so the row list must be rebuilt after the switch changes.
 */
package nl.teltevex.topogps.folder.filter.edit.rows;

import android.content.Context;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.table.newtable.NKeyValueRow;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolver;

/**
 * Whether a waypoint filter keeps only one waypoint style, and which. The style row (ID 3342, shown
 * while the switch is on) opens the style list.
 */
public class FilterEditStyleSection {
    public static final long STYLE_ROW_ID = 3342L;

    private final Context context;
    private final WaypointStyleResolver resolver;
    private final FilterEditSwitchRow enableIconRow;
    private final NKeyValueRow styleRow;
    private String styleID;

    public FilterEditStyleSection(Context context, boolean filterStyle, String styleID, WaypointStyleResolver resolver) {
        this.context = context;
        this.resolver = resolver;
        enableIconRow = new FilterEditSwitchRow(context, context.getString(R.string.filter_waypointStyle), filterStyle, 0);
        styleRow = new NKeyValueRow(context, context.getString(R.string.waypointStyle_Icon), "", STYLE_ROW_ID);
        styleRow.setSelectable(true);
        // With no stored style, the resolver's current style is the starting choice.
        setStyleID(styleID != null ? styleID : resolver.getCurrentStyle().getUniqueID());
    }

    public FilterEditSwitchRow getEnableIconRow() {
        return enableIconRow;
    }

    public FList<NTableRow> getRows() {
        FList<NTableRow> rows = new FList<>();
        rows.add(enableIconRow);
        if (isEnabled()) {
            rows.add(styleRow);
        }
        return rows;
    }

    public boolean isEnabled() {
        return enableIconRow.getSwitch().isChecked();
    }

    public String getStyleID() {
        return styleID;
    }

    public void setStyleID(String styleID) {
        this.styleID = styleID;
        WaypointStyle style = resolver.getStyle(styleID);
        // The row shows the style's title. It falls back to the raw ID when the resolver has no
        // such style or the style has no title.
        styleRow.setValue(style != null && style.getTitle() != null ? style.getTitle() : styleID);
    }
}
