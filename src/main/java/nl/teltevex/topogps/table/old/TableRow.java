package nl.teltevex.topogps.table.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a TableAdapter list. Rows are made without a Context; the view is inflated the first
 * time the list shows the row and is then kept, so that setters update what is on screen.
 */
public abstract class TableRow {

    private final long ID;
    private int layoutResourceID;
    private View view;

    protected TableRow(int layoutResourceID, long ID) {
        this.layoutResourceID = layoutResourceID;
        this.ID = ID;
    }

    public long getID() {
        return ID;
    }

    /**
     * Replaces the layout; it must hold the views the row looks up. Takes effect for a view not
     * yet made.
     */
    public void setLayoutResourceID(int layoutResourceID) {
        this.layoutResourceID = layoutResourceID;
        this.view = null;
    }

    /**
     * Whether the row can be tapped when its adapter has all rows enabled.
     */
    public boolean isSelectable() {
        return true;
    }

    public View getView(Context context) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResourceID, null);
            bind(view);
        }
        return view;
    }

    /**
     * Shows the row's values in its view.
     */
    protected abstract void bind(View view);

    /**
     * Re-shows the values after a setter, if the view exists.
     */
    protected void update() {
        if (view != null) {
            bind(view);
        }
    }
}
