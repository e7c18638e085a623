package nl.teltevex.topogps.table.old;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a list of TableRows. The list is kept by reference, so rows added to it show after
 * notifyDataSetChanged. Rows take taps only when all are enabled, and then only selectable ones.
 */
public class TableAdapter extends BaseAdapter {

    private final Context context;
    private final List<? extends TableRow> items;
    private boolean allEnabled = false;

    public TableAdapter(Context context, List<? extends TableRow> items) {
        this.context = context;
        this.items = items;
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
    public TableRow getItem(int position) {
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
        return allEnabled && items.get(position).isSelectable();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row keeps a view of its own, so none is recycled for another row.
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(context);
    }
}
