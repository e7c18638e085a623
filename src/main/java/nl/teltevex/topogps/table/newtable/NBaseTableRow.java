/*
 * Base class for table rows. It inflates the given layout resource once in the constructor and
 * keeps the result together with the row ID; both are exposed through final getters. Subclasses
 * look up their child views inside that view and can use pointsPixels, which is built from the
 * screen density.
 */
package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import nl.teltevex.topogps.misc.PointsPixels;

public abstract class NBaseTableRow implements NTableRow {

    private final long ID;
    protected final PointsPixels pointsPixels;
    private boolean isSelectable = false;
    private final View rowView;

    public NBaseTableRow(Context context, int resourceID, long rowID){

        this.ID = rowID;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns the layout's root view without attaching it to any
        // parent.
        this.rowView = inflater.inflate(resourceID, null);
        this.pointsPixels = new PointsPixels(context.getResources().getDisplayMetrics().density);
    }

    public void destroy(){}

    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }
    public boolean isSelectable() {
        return this.isSelectable;
    }

    @Override
    public final View getView(){
        return this.rowView;
    }
    @Override
    public final long getID() {
        return ID;
    }
}
