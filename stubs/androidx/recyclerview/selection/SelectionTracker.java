/*
 * The Builder hooks a GestureDetector into the RecyclerView through a touch listener that only
 * watches events and never consumes them. Taps and long presses go through select and deselect, so
 * the predicate and the observers apply to gestures as well.
 */
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for androidx.recyclerview.selection.SelectionTracker (not served by Maven Central),
 * with only the members the app calls. A long press selects the item under it; while something
 * is selected a tap toggles an item, otherwise a tap activates it. The predicate decides which
 * keys may change; observers hear of each change; the selection survives in a saved-state Bundle.
 */
public class SelectionTracker<K> {

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }

    public static final class Builder<K> {
        private final String id;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private SelectionPredicate<K> predicate;
        private OnItemActivatedListener<K> activatedListener;

        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.id = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<K> withOnItemActivatedListener(OnItemActivatedListener<K> listener) {
            this.activatedListener = listener;
            return this;
        }

        public SelectionTracker<K> build() {
            SelectionTracker<K> tracker = new SelectionTracker<>(id, storage, predicate);
            GestureDetector detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                    if (details == null || details.getSelectionKey() == null) {
                        return false;
                    }
                    if (tracker.hasSelection()) {
                        K key = details.getSelectionKey();
                        if (tracker.isSelected(key)) {
                            tracker.deselect(key);
                        } else {
                            tracker.select(key);
                        }
                        return true;
                    }
                    return activatedListener != null && activatedListener.onItemActivated(details, e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                    if (details != null && details.getSelectionKey() != null) {
                        tracker.select(details.getSelectionKey());
                    }
                }
            });
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    detector.onTouchEvent(e);
                    return false;
                }
            });
            return tracker;
        }
    }

    private final String id;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    private SelectionTracker(String id, StorageStrategy<K> storage, SelectionPredicate<K> predicate) {
        this.id = id;
        this.storage = storage;
        this.predicate = predicate;
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key) || (predicate != null && !predicate.canSetStateForKey(key, true))) {
            return false;
        }
        if (predicate != null && !predicate.canSelectMultiple()) {
            selection.keys.clear();
        }
        selection.keys.add(key);
        notifyObservers();
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || (predicate != null && !predicate.canSetStateForKey(key, false))) {
            return false;
        }
        selection.keys.remove(key);
        notifyObservers();
        return true;
    }

    /**
     * Deselecting here skips the predicate, unlike the library, whose setItemsSelected asks
     * canSetStateForKey for both states.
     */
    public boolean setItemsSelected(Iterable<K> keys, boolean selected) {
        boolean changed = false;
        for (K key : keys) {
            if (selected ? !selection.contains(key) && (predicate == null || predicate.canSetStateForKey(key, true))
                    : selection.contains(key)) {
                changed = true;
                if (selected) {
                    selection.keys.add(key);
                } else {
                    selection.keys.remove(key);
                }
            }
        }
        if (changed) {
            notifyObservers();
        }
        return changed;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        selection.keys.clear();
        notifyObservers();
        return true;
    }

    public void onSaveInstanceState(@NonNull Bundle state) {
        storage.save(id, selection, state);
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state == null) {
            return;
        }
        ArrayList<K> keys = storage.restore(id, state);
        if (!keys.isEmpty()) {
            selection.keys.addAll(keys);
            notifyObservers();
        }
    }

    private void notifyObservers() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }
}
