package nl.teltevex.topogps.tools.functional;

import java.util.HashMap;

/**
 * A HashMap with functional helpers.
 */
public class FMap<K, V> extends HashMap<K, V> {

    public FMap() {
        super();
    }
}
