/*
 * Shows a title beside a LineView sample. setColor and setWidth each store a value and call
 * update(), and bind hands the current title, colour and width to the views.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.miscactivity.settings.LineView;

/**
 * A title with a sample of a line (colour and width in pixels) to its right.
 */
public class TitleLineViewHorizontalRow extends TableRow {
    private final String title;
    /**
     * Stays 0 until setColor is called; as an ARGB int, 0 is fully transparent.
     */
    private int color;
    /**
     * Stays 0 until setWidth is called.
     */
    private float width;

    public TitleLineViewHorizontalRow(DisplayProperties displayProperties, String title, long ID) {
        super(R.layout.row_title_line, ID);
        this.title = title;
    }

    public void setColor(int color) {
        this.color = color;
        update();
    }

    public void setWidth(float widthInPixels) {
        this.width = widthInPixels;
        update();
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_title_line_title)).setText(title);
        LineView lineView = view.findViewById(R.id.row_title_line_line);
        lineView.setColor(color);
        lineView.setWidth(width);
    }
}
