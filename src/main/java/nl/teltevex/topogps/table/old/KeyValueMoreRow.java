package nl.teltevex.topogps.table.old;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A KeyValueRow with a "more" mark on the right, for a row that opens another screen.
 */
public class KeyValueMoreRow extends KeyValueRow {

    public KeyValueMoreRow(DisplayProperties displayProperties, String key, String value, long ID) {
        super(R.layout.row_key_value_more, displayProperties, key, value, 0, ID);
    }
}
