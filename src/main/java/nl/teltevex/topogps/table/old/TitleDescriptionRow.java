/*
 * Holds a title and a description and writes them into the two text views of a layout when bind is
 * called. setTitle and setDescription store the new text and call update(). The layout ID is a
 * constructor parameter, so a subclass can supply its own layout, as long as it has the same two
 * view IDs plus its own, as the read-more row does.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A title above a description; an empty title is hidden. The description can be limited to a
 * number of lines.
 */
public class TitleDescriptionRow extends TableRow {
    private String title;
    private String description;
    private final int maximumNumberOfLines;

    public TitleDescriptionRow(String title, String description, long ID) {
        // Integer.MAX_VALUE as the line limit means the description is in effect never cut short.
        this(title, description, Integer.MAX_VALUE, ID);
    }

    public TitleDescriptionRow(String title, String description, int maximumNumberOfLines, long ID) {
        this(R.layout.row_title_description, title, description, maximumNumberOfLines, ID);
    }

    TitleDescriptionRow(int layoutResourceID, String title, String description, int maximumNumberOfLines, long ID) {
        super(layoutResourceID, ID);
        this.title = title;
        this.description = description;
        this.maximumNumberOfLines = maximumNumberOfLines;
    }

    public void setTitle(String title) {
        this.title = title;
        update();
    }

    public void setDescription(String description) {
        this.description = description;
        update();
    }

    @Override
    protected void bind(View view) {
        TextView titleView = view.findViewById(R.id.row_title_description_title);
        titleView.setText(title);
        // A null title is hidden like an empty one, and GONE rather than INVISIBLE frees the space
        // it would take.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        TextView descriptionView = view.findViewById(R.id.row_title_description_description);
        descriptionView.setText(description);
        descriptionView.setMaxLines(maximumNumberOfLines);
    }
}
