package androidx.recyclerview.selection;

/**
 * STAND-IN for androidx.recyclerview.selection.ItemKeyProvider (not served by Maven Central):
 * maps adapter positions to selection keys and back. Only the members the app calls.
 */
public abstract class ItemKeyProvider<K> {
    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    protected ItemKeyProvider(int scope) {
    }

    /** Null when the position has no key. */
    public abstract K getKey(int position);

    /** RecyclerView.NO_POSITION when the key is not shown. */
    public abstract int getPosition(K key);
}
