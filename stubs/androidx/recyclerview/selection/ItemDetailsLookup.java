package androidx.recyclerview.selection;

import android.view.MotionEvent;

/**
 * STAND-IN for androidx.recyclerview.selection.ItemDetailsLookup (not served by Maven Central):
 * finds the item under a touch. Only the members the app calls.
 */
public abstract class ItemDetailsLookup<K> {

    /** Null when no item is under the event. */
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
