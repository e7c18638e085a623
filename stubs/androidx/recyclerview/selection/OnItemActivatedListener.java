package androidx.recyclerview.selection;

import android.view.MotionEvent;

/**
 * STAND-IN for androidx.recyclerview.selection.OnItemActivatedListener (not served by Maven
 * Central): told of a tap on an item while nothing is selected.
 */
public interface OnItemActivatedListener<K> {
    boolean onItemActivated(ItemDetailsLookup.ItemDetails<K> item, MotionEvent e);
}
