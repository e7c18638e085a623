/*
 * Holds one title string and writes it into the layout's title view on bind; setTitle replaces the
 * title and calls update().
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

public class TitleRow extends TableRow {
    private String title;

    public TitleRow(String title, long ID) {
        super(R.layout.row_title, ID);
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
        update();
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_title_title)).setText(title);
    }
}
