/*
 * Turns the flat list of section rows taken from a MapFolderContents into a RecyclerView list,
 * with one layout for header rows and one for item rows, and forwards row taps and info-button
 * taps to a SectionListAdapterListener. setMapFolderContents replaces the whole list and redraws
 * every row. setListener can be called at any time, because the click handlers look the listener
 * up only when a tap happens.
 */
package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.table.sectionlist.SectionListAdapterListener;
import nl.teltevex.topogps.table.sectionlist.SectionListItem;
import nl.teltevex.topogps.table.sectionlist.TextualSectionListItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Shows the contents of a map folder: section headers, and rows with a title, a subtitle and an
 * info button. A tap on a row selects it; the info button is its accessory button.
 */
public class MapFolderContentsAdapter extends RecyclerView.Adapter<MapFolderContentsAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Resources r;
    private final String packageName;
    /**
     * Starts empty, so the list shows no rows until setMapFolderContents is called.
     */
    private FList<SectionListItem<MapFolderItemID>> items = new FList<>();
    private SectionListAdapterListener<MapFolderItemID> listener;

    public MapFolderContentsAdapter(Resources r, String packageName) {
        this.r = r;
        this.packageName = packageName;
    }

    public void setMapFolderContents(MapFolderContents contents) {
        items = contents.getSectionListItems(r, null);
        notifyDataSetChanged();
    }

    public void setListener(SectionListAdapterListener<MapFolderItemID> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type decides in onCreateViewHolder which layout a holder gets, so a header
        // holder is never bound as an item row.
        return items.get(position).isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.row_map_folder_header : R.layout.row_map_folder_item;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Click handlers are set again on every bind, because a holder is reused for other
        // positions and must not keep the ID of its previous row.
        TextualSectionListItem<MapFolderItemID> item = (TextualSectionListItem<MapFolderItemID>) items.get(position);
        if (item.isHeader()) {
            ((TextView) holder.itemView.findViewById(R.id.map_folder_header_title)).setText(item.getTitle());
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.map_folder_item_title)).setText(item.getTitle());
        TextView subTitle = holder.itemView.findViewById(R.id.map_folder_item_subtitle);
        subTitle.setText(item.getSubTitle());
        // A null subtitle, as for a map with full access, collapses the subtitle view so no empty
        // line follows the title.
        subTitle.setVisibility(item.getSubTitle() == null ? View.GONE : View.VISIBLE);
        final MapFolderItemID id = item.getID();
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.didSelectItem(id);
        });
        View info = holder.itemView.findViewById(R.id.map_folder_item_info);
        // Folder rows have no info button; it shows only on rows that refer to a map.
        info.setVisibility(id.refersToMap() ? View.VISIBLE : View.GONE);
        info.setOnClickListener(v -> {
            // Passes the tapped ID with the IDs of all non-header rows, in list order, taken from
            // the list as it is at tap time.
            if (listener != null) listener.didPressAccessoryButton(id, items.filter(i -> !i.isHeader()).map(SectionListItem::getID));
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
