/*
 * Gives the selection library the row under a touch. It finds the child view at the event's
 * coordinates and asks that row's holder for its adapter position and MapItem key. It returns null
 * when the touch hits no row, or hits a view whose holder is of another type.
 */
package nl.teltevex.topogps.folder.filterlistactivity;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;

/**
 * Finds the folder list row under a touch.
 */
public class FilterListItemDetailsLookup extends ItemDetailsLookup<MapItem> {
    private final RecyclerView recyclerView;

    public FilterListItemDetailsLookup(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public ItemDetails<MapItem> getItemDetails(MotionEvent e) {
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof FilterListAdapter.ViewHolder) {
            return ((FilterListAdapter.ViewHolder) holder).getItemDetails();
        }
        return null;
    }
}
