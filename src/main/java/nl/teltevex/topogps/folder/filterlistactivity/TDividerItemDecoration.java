package nl.teltevex.topogps.folder.filterlistactivity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;

import nl.teltevex.topo.gps.R;

/**
 * The thin line between the rows of the app's lists, in the app's divider colour, one pixel thick
 * (whatever the theme's list divider is).
 */
public class TDividerItemDecoration extends DividerItemDecoration {

    public TDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        GradientDrawable line = new GradientDrawable();
        line.setColor(context.getResources().getColor(R.color.list_divider));
        line.setSize(1, 1);
        setDrawable(line);
    }
}
