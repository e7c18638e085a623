/*
 * Builds a horizontal strip of round dots, one per waypoint style, in the order of the styles
 * list, and keeps selectedIndex as the one chosen dot. Both setStyles and select redraw the whole
 * strip through showStyles. A tap on a dot changes the selection, redraws and then reports the
 * style to the Listener, while select changes it quietly. The optional "more" button and the style
 * taps read their listener fields only when pressed, and destroy clears both.
 */
package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * A key label with a horizontal strip of waypoint styles to pick one from, and optionally a
 * "more" button. Each style shows as a dot in its icon colours with its inscription; the selected
 * one has a thick border. Picking a style tells the listener.
 */
public class NTitleWaypointStylesRow extends NBaseTableRow implements NKeyRow {

    public interface Listener {
        void didSelectStyle(WaypointStyle style);
    }

    /**
     * Diameter of each dot in points; pointsPixels turns it into pixels when the strip is built.
     */
    private static final int DOT_SIZE_IN_POINTS = 36;

    private FList<WaypointStyle> styles = new FList<>();
    /**
     * Index into styles. It is reset to 0 whenever the list is replaced, so with an empty list it
     * points past the end until styles arrive.
     */
    private int selectedIndex = 0;
    private Listener listener;
    private Runnable moreListener;

    public NTitleWaypointStylesRow(Context context, String title, boolean showMoreButton, long rowID) {
        super(context, R.layout.nrow_title_waypoint_styles, rowID);
        getKeyTextView().setText(title);
        View moreButton = getView().findViewById(R.id.nrow_waypoint_styles_more);
        // GONE rather than INVISIBLE, so a hidden button takes no room in the row.
        moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);
        moreButton.setOnClickListener(v -> {
            if (moreListener != null) {
                moreListener.run();
            }
        });
    }

    @Override
    public TextView getKeyTextView() {
        return getView().findViewById(R.id.nrow_waypoint_styles_title);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMoreListener(Runnable moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Shows the styles; the first is selected.
     */
    public void setStyles(FList<WaypointStyle> styles) {
        this.styles = styles;
        this.selectedIndex = 0;
        showStyles();
    }

    public FList<WaypointStyle> getStyles() {
        return styles;
    }

    /**
     * @return the unique ID of the selected style, or null when there are no styles.
     */
    public String getSelectedStyleID() {
        // getSafe gives null for an index outside the list, which is how the empty-list case
        // reaches the null result.
        WaypointStyle style = styles.getSafe(selectedIndex);
        return style == null ? null : style.getUniqueID();
    }

    /**
     * Selects the style at the index without telling the listener.
     */
    public void select(int index) {
        // An out-of-range index, including any index on an empty list, leaves the selection and
        // the strip unchanged.
        if (index >= 0 && index < styles.size()) {
            selectedIndex = index;
            showStyles();
        }
    }

    public void scrollToStart() {
        ((HorizontalScrollView) getView().findViewById(R.id.nrow_waypoint_styles_scroll)).scrollTo(0, 0);
    }

    @Override
    public void destroy() {
        // Dropping both callbacks means taps after destroy reach nothing, even though the views
        // and their click handlers remain.
        listener = null;
        moreListener = null;
    }

    private void showStyles() {
        LinearLayout strip = getView().findViewById(R.id.nrow_waypoint_styles_strip);
        // Every call rebuilds all dots from scratch, so the old dots and their click handlers
        // never pile up.
        strip.removeAllViews();
        int size = pointsPixels.pixels(DOT_SIZE_IN_POINTS);
        for (int i = 0; i < styles.size(); i++) {
            final int index = i;
            WaypointStyle style = styles.get(i);
            TextView dot = new TextView(strip.getContext());
            dot.setGravity(Gravity.CENTER);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            if (style.icon != null) {
                shape.setColor(style.icon.fillColor);
                // The selected dot gets a 4-point border and the others 1 point, which is the only
                // visual mark of the selection.
                shape.setStroke(pointsPixels.pixels(i == selectedIndex ? 4 : 1), style.icon.strokeColor);
                dot.setText(style.icon.inscription);
                dot.setTextColor(style.icon.strokeColor);
            } else {
                // A style without an icon gets no fill and no inscription, only a black ring,
                // thick when selected.
                shape.setStroke(pointsPixels.pixels(i == selectedIndex ? 4 : 1), 0xff000000);
            }
            dot.setBackground(shape);
            // The style title is used as the accessibility label, because a dot's visible text is
            // only the icon inscription.
            dot.setContentDescription(style.getTitle());
            dot.setOnClickListener(v -> {
                selectedIndex = index;
                // Redrawing before the callback means the new border already shows when the
                // listener runs.
                showStyles();
                if (listener != null) {
                    // Reads from the current styles list at tap time; the dots are rebuilt
                    // whenever the list changes, so the index stays in range.
                    listener.didSelectStyle(styles.get(index));
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(pointsPixels.pixels(6));
            strip.addView(dot, params);
        }
    }
}
