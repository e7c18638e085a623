/*
 * Turns a tap on a folder-list row into one call on the ActivationSource, then redraws every row
 * through the adapter. The source holds the loaded state, and the tracker only asks it and tells
 * it what to do. Until a source is set, taps do nothing and no row counts as loaded. The adapter
 * calls isActivated while binding rows, so the row backgrounds follow this same source.
 */
package nl.teltevex.topogps.folder.filterlistactivity;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;

/**
 * What a tap on a row does: a folder opens, an item is loaded on the map or, when loaded, taken
 * off it. Unless several may be loaded, loading one takes the others off.
 */
public class FilterListActivationTracker {

    public interface ActivationSource {
        boolean isActivated(MapItem mapItem);

        void activate(MapItem mapItem);

        void deactivate(MapItem mapItem);

        void openFolder(MapItem mapItem);
    }

    private final FilterListAdapter adapter;
    private ActivationSource activationSource;
    /**
     * Starts true, so by default loading an item leaves the other loaded items on the map.
     */
    private boolean allowMultipleActivation = true;

    public FilterListActivationTracker(FilterListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setActivationSource(ActivationSource activationSource) {
        this.activationSource = activationSource;
    }

    public void setAllowMultipleActivation(boolean allowMultipleActivation) {
        this.allowMultipleActivation = allowMultipleActivation;
    }

    public boolean isActivated(MapItem mapItem) {
        return activationSource != null && activationSource.isActivated(mapItem);
    }

    public void didTap(MapItem mapItem) {
        if (activationSource == null) {
            return;
        }
        // The scan compares MapItem keys and runs over the whole list, so when two rows share a
        // key the later row decides whether the tap opens a folder. A key with no row at all is
        // handled as an item, not as a folder.
        FilterListItem item = null;
        for (FilterListItem candidate : adapter.getItems()) {
            if (candidate.getMapItem().equals(mapItem)) {
                item = candidate;
            }
        }
        if (item != null && item.isFolder) {
            activationSource.openFolder(mapItem);
        } else if (activationSource.isActivated(mapItem)) {
            activationSource.deactivate(mapItem);
        } else {
            if (!allowMultipleActivation) {
                // Folders are skipped here, so only loaded items are taken off before the tapped
                // one is loaded.
                for (FilterListItem other : adapter.getItems()) {
                    if (!other.isFolder && activationSource.isActivated(other.getMapItem())) {
                        activationSource.deactivate(other.getMapItem());
                    }
                }
            }
            activationSource.activate(mapItem);
        }
        adapter.notifyDataSetChanged();
    }
}
