/*
 * Binds FilterListItem rows to the filter_list_row layout and owns the list that the key provider,
 * the details lookup and the activation tracker read through getItems. Each row's background is
 * chosen from two optional collaborators checked in order: the selection tracker, then the
 * activation tracker. A row that is both selected and loaded therefore shows the selected colour.
 * A tap on a row's info button reaches the about listener with that row's MapItem. setItems
 * replaces the list and redraws every row, and destroy drops the listener and both trackers so
 * that bound rows stop calling them.
 */
package nl.teltevex.topogps.folder.filterlistactivity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Performer;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolver;

/**
 * The rows of a folder list: title, subtitle and an info button; selected rows and rows loaded on
 * the map get their own background, folders end in "›".
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ViewHolder> {
    private final WaypointStyleResolver waypointStyleResolver;
    private FList<FilterListItem> items = new FList<>();
    /**
     * These defaults hold until the setters are called. With a transparent loaded colour, a loaded
     * row looks like a plain one.
     */
    private int selectedBackgroundColor = Color.LTGRAY;
    private int loadedBackgroundColor = Color.TRANSPARENT;
    private SelectionTracker<MapItem> selectionTracker;
    private FilterListActivationTracker activationTracker;
    private Performer<MapItem> aboutListener;

    public FilterListAdapter(WaypointStyleResolver waypointStyleResolver) {
        this.waypointStyleResolver = waypointStyleResolver;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subTitle;
        final View info;
        /**
         * Set on every bind, so the info click reports the row this recycled holder shows now. It
         * is null before the first bind.
         */
        FilterListItem item;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.filter_list_row_title);
            subTitle = view.findViewById(R.id.filter_list_row_subtitle);
            info = view.findViewById(R.id.filter_list_row_info);
            // The listener field is read at click time, so it may be set or cleared after the
            // holders exist. After destroy, a click does nothing.
            info.setOnClickListener(v -> {
                if (item != null && aboutListener != null) {
                    aboutListener.perform(item.getMapItem());
                }
            });
        }

        ItemDetailsLookup.ItemDetails<MapItem> getItemDetails() {
            // The position and key are captured when the selection library asks about a touch, not
            // read again later. A holder that was never bound gives a null key.
            final int position = getAdapterPosition();
            final MapItem key = item != null ? item.getMapItem() : null;
            return new ItemDetailsLookup.ItemDetails<MapItem>() {
                @Override
                public int getPosition() {
                    return position;
                }

                @Override
                public MapItem getSelectionKey() {
                    return key;
                }
            };
        }
    }

    public void setItems(FList<FilterListItem> items) {
        // Null becomes an empty list, so getItemCount and the key provider can read the size
        // without checking for null.
        this.items = items != null ? items : new FList<>();
        notifyDataSetChanged();
    }

    public FList<FilterListItem> getItems() {
        return items;
    }

    public void setSelectedBackgroundColor(int color) {
        selectedBackgroundColor = color;
    }

    public void setLoadedBackgroundColor(int color) {
        loadedBackgroundColor = color;
    }

    public void setSelectionTracker(SelectionTracker<MapItem> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    public void setActivationTracker(FilterListActivationTracker activationTracker) {
        this.activationTracker = activationTracker;
    }

    public void setAboutListener(Performer<MapItem> aboutListener) {
        this.aboutListener = aboutListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FilterListItem item = items.get(position);
        holder.item = item;
        // Folders get a space and "›" after the title: "Walks" is shown as "Walks ›".
        holder.title.setText(item.isFolder ? item.title + " \u203A" : item.title);
        holder.subTitle.setText(item.subTitle);
        // A null or empty subtitle is taken out of the layout instead of being left as a blank
        // line.
        holder.subTitle.setVisibility(item.subTitle == null || item.subTitle.isEmpty() ? View.GONE : View.VISIBLE);
        holder.info.setVisibility(item.hasInfo ? View.VISIBLE : View.GONE);
        MapItem key = item.getMapItem();
        // Every branch sets a colour because holders are reused. Without the transparent case, a
        // recycled row would keep the background of the row it showed before.
        if (selectionTracker != null && selectionTracker.isSelected(key)) {
            holder.itemView.setBackgroundColor(selectedBackgroundColor);
        } else if (!item.isFolder && activationTracker != null && activationTracker.isActivated(key)) {
            holder.itemView.setBackgroundColor(loadedBackgroundColor);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void destroy() {
        aboutListener = null;
        activationTracker = null;
        selectionTracker = null;
    }
}
