package nl.teltevex.topogps.mapaddons;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/** A small text label over the map (copyright, cache percentage, planner copyright). */
public class MapLabel extends TextView {
    public MapLabel(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setPadding(6, 2, 6, 2);
    }

    /** Reports clicks with the label's view id as button ID; null stops reporting. */
    public void setTopoButtonListener(TopoButtonListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onTopoButtonClicked(v, getId()));
    }
}
