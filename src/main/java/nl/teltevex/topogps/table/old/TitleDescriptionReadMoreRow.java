/*
 * Builds a description row with a button. The parent TitleDescriptionRow binds the title and the
 * description, capped at four lines through SHOWN_LINES and its package-private constructor. This
 * class then labels the button and wires its click to readMore.
 */
package nl.teltevex.topogps.table.old;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import nl.teltevex.topo.gps.R;

/**
 * A title and a description of a few lines, with a "read more" button that runs readMore.
 */
public class TitleDescriptionReadMoreRow extends TitleDescriptionRow {
    private static final int SHOWN_LINES = 4;
    private final Runnable readMore;
    private final String readMoreTitle;

    public TitleDescriptionReadMoreRow(String title, String description, Runnable readMore, Resources resources, long ID) {
        super(R.layout.row_title_description_read_more, title, description, SHOWN_LINES, ID);
        this.readMore = readMore;
        // The label is read once here, so bind needs no Resources.
        this.readMoreTitle = resources.getString(R.string.table_read_more);
    }

    @Override
    protected void bind(View view) {
        super.bind(view);
        Button button = view.findViewById(R.id.row_title_description_read_more);
        button.setText(readMoreTitle);
        button.setOnClickListener(v -> readMore.run());
    }
}
