package nl.teltevex.topogps.table.newtable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * Shows the rows' own views. Rows are tappable when all are enabled or when the row is
 * selectable.
 */
public class NTableAdapter extends BaseAdapter {
    private FList<NTableRow> items = new FList<>();
    private boolean allEnabled = false;

    public FList<NTableRow> getItems() {
        return items;
    }

    public void setItems(FList<NTableRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setAllEnabled(boolean allEnabled) {
        this.allEnabled = allEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NTableRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getID();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return allEnabled || items.get(position).isSelectable();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has a view of its own, so none is recycled for another row.
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView();
    }
}
