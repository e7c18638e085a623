/*
 * Builds one equally weighted cell per title. The title and value TextViews of each cell are kept
 * in two parallel lists indexed by cell. setTitle and setValue address a cell by that index, so
 * the index must be below the number of titles passed to the constructor.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * One dashboard panel: a row of cells, each a title above (TALL) or before (LONG) a value.
 */
public class DashboardPanel extends LinearLayout {

    /**
     * TALL for narrow (portrait) screens, LONG for wide ones.
     */
    public enum Modus {
        TALL, LONG
    }

    private final FList<TextView> titleViews = new FList<>();
    private final FList<TextView> valueViews = new FList<>();

    public DashboardPanel(Context context, Modus modus, String... titles) {
        super(context);
        setOrientation(HORIZONTAL);
        for (String title : titles) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(modus == Modus.TALL ? VERTICAL : HORIZONTAL);
            cell.setGravity(Gravity.CENTER);
            TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            titleView.setTextColor(0xffb0b0b0);
            TextView valueView = new TextView(context);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, modus == Modus.TALL ? 20 : 16);
            valueView.setTextColor(0xffffffff);
            // In LONG modus the title and value sit side by side, so 12 pixels of left padding
            // separate the value from its title.
            valueView.setPadding(modus == Modus.LONG ? 12 : 0, 0, 0, 0);
            cell.addView(titleView);
            cell.addView(valueView);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            titleViews.add(titleView);
            valueViews.add(valueView);
            titleView.setText(title);
            // Every value starts as the same dash that setValue shows for null.
            valueView.setText("-");
        }
    }

    public void setTitle(int cellIndex, String title) {
        titleViews.get(cellIndex).setText(title);
    }

    /**
     * A null value shows a dash.
     */
    public void setValue(int cellIndex, String value) {
        valueViews.get(cellIndex).setText(value == null ? "-" : value);
    }
}
