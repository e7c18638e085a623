/*
 * Maps positions to selection keys and back, with each row's MapItem as its key. Every call reads
 * the adapter's current list. A lookup by key scans from the top, so it takes time in proportion
 * to the list length and returns the first row with an equal key.
 */
package nl.teltevex.topogps.folder.filterlistactivity;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.widget.RecyclerView;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;

/**
 * The selection keys of a folder list: each row's MapItem.
 */
public class FilterListKeyProvider extends ItemKeyProvider<MapItem> {
    private final FilterListAdapter adapter;

    public FilterListKeyProvider(FilterListAdapter adapter) {
        // SCOPE_MAPPED lets the selection library ask for the key of any position, not only of
        // rows currently on screen.
        super(SCOPE_MAPPED);
        this.adapter = adapter;
    }

    @Override
    public MapItem getKey(int position) {
        FilterListItem item = position >= 0 && position < adapter.getItems().size() ? adapter.getItems().get(position) : null;
        return item != null ? item.getMapItem() : null;
    }

    @Override
    public int getPosition(MapItem key) {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).getMapItem().equals(key)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /** Null when no row has this key. */
    public FilterListItem getItem(MapItem key) {
        int position = getPosition(key);
        return position == RecyclerView.NO_POSITION ? null : adapter.getItems().get(position);
    }
}
