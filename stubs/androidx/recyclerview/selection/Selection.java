package androidx.recyclerview.selection;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * STAND-IN for androidx.recyclerview.selection.Selection (not served by Maven Central): the
 * selected keys in selection order.
 */
public class Selection<K> implements Iterable<K> {
    final LinkedHashSet<K> keys = new LinkedHashSet<>();

    public int size() {
        return keys.size();
    }

    public boolean contains(K key) {
        return keys.contains(key);
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    @Override
    public Iterator<K> iterator() {
        return new LinkedHashSet<>(keys).iterator();
    }
}
