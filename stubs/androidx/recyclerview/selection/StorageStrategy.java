/*
 * Keeps Parcelable keys as a list in a Bundle; the key class is ignored, unlike the library, which
 * records it.
 */
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * STAND-IN for androidx.recyclerview.selection.StorageStrategy (not served by Maven Central):
 * keeps a selection of Parcelable keys in a saved-state Bundle.
 */
public class StorageStrategy<K> {
    private StorageStrategy() {
    }

    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(Class<K> type) {
        return new StorageStrategy<>();
    }

    void save(String id, Iterable<K> keys, Bundle bundle) {
        ArrayList<Parcelable> list = new ArrayList<>();
        for (K key : keys) {
            list.add((Parcelable) key);
        }
        bundle.putParcelableArrayList(id, list);
    }

    @SuppressWarnings("unchecked")
    ArrayList<K> restore(String id, Bundle bundle) {
        ArrayList<Parcelable> list = bundle.getParcelableArrayList(id);
        ArrayList<K> keys = new ArrayList<>();
        if (list != null) {
            for (Parcelable p : list) {
                keys.add((K) p);
            }
        }
        return keys;
    }
}
