/*
 * Shows an icon beside a title that may carry link spans. Links react to taps only after
 * makeLinksClickable(true), which re-binds the view with a link movement method.
 */
package nl.teltevex.topogps.table.old;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * An icon with a title; the title may hold links, which open on a tap once made clickable.
 */
public class IconTitleRow extends TableRow {
    /**
     * A CharSequence, so spans such as links in the text survive to the view.
     */
    private final CharSequence title;
    private final int iconResourceID;
    private boolean linksClickable = false;

    public IconTitleRow(CharSequence title, int iconResourceID, long ID) {
        super(R.layout.row_icon_title, ID);
        this.title = title;
        this.iconResourceID = iconResourceID;
    }

    public void makeLinksClickable(boolean linksClickable) {
        this.linksClickable = linksClickable;
        update();
    }

    @Override
    protected void bind(View view) {
        ((ImageView) view.findViewById(R.id.row_icon_title_icon)).setImageResource(iconResourceID);
        TextView titleView = view.findViewById(R.id.row_icon_title_title);
        titleView.setText(title);
        // Null removes link handling, so a tap on a link does nothing while links are off.
        titleView.setMovementMethod(linksClickable ? LinkMovementMethod.getInstance() : null);
    }
}
