/*
 * Shows a key and its value, drawing the key at 16 points times the display's pixel density. The
 * key column can be pinned to a width in pixels, and alignLastKeyRows measures a run of rows so
 * that their values line up. The value and the width setters re-bind the kept view.
 */
package nl.teltevex.topogps.table.old;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A key on the left and its value beside it. The key column gets a fixed width in pixels when
 * one is set (0 = as wide as the key).
 */
public class KeyValueRow extends TableRow {
    private static final float KEY_TEXT_SIZE_IN_POINTS = 16;

    private final DisplayProperties displayProperties;
    private final String key;
    private String value;
    private int keyWidth;

    public KeyValueRow(DisplayProperties displayProperties, String key, String value, long ID) {
        this(displayProperties, key, value, 0, ID);
    }

    public KeyValueRow(DisplayProperties displayProperties, String key, String value, int keyWidthInPixels, long ID) {
        this(R.layout.row_key_value, displayProperties, key, value, keyWidthInPixels, ID);
    }

    /**
     * Package-private so that KeyValueMoreRow can supply its own layout, which must hold the same
     * key and value view IDs.
     */
    KeyValueRow(int layoutResourceID, DisplayProperties displayProperties, String key, String value, int keyWidthInPixels, long ID) {
        super(layoutResourceID, ID);
        this.displayProperties = displayProperties;
        this.key = key;
        this.value = value;
        // 0 or below means no fixed width; bind then leaves the key view at its natural width.
        this.keyWidth = keyWidthInPixels;
    }

    public void setValue(String value) {
        this.value = value;
        update();
    }

    public void setKeyWidth(int keyWidthInPixels) {
        this.keyWidth = keyWidthInPixels;
        update();
    }

    /**
     * @return the width in pixels the key text needs.
     */
    public int getSuggestedKeyWidth() {
        Paint paint = new Paint();
        // Uses the same size bind sets on the key view, so the measured width matches the drawn
        // text: at density 2 the text is 32 pixels high.
        paint.setTextSize(displayProperties.getPixelDensity() * KEY_TEXT_SIZE_IN_POINTS);
        // A null key measures as an empty string, giving 0.
        return (int) Math.ceil(paint.measureText(key == null ? "" : key));
    }

    /**
     * Gives the key rows among the last count items one key width: the widest suggested width
     * plus the padding.
     */
    public static void alignLastKeyRows(List<? extends TableRow> items, int paddingInPixels, int count) {
        // A count larger than the list takes the whole list.
        List<? extends TableRow> last = items.subList(Math.max(0, items.size() - count), items.size());
        int width = 0;
        for (TableRow row : last) {
            if (row instanceof KeyValueRow) {
                // Rows of other kinds are skipped both when measuring and when setting widths.
                width = Math.max(width, ((KeyValueRow) row).getSuggestedKeyWidth());
            }
        }
        for (TableRow row : last) {
            if (row instanceof KeyValueRow) {
                ((KeyValueRow) row).setKeyWidth(width + paddingInPixels);
            }
        }
    }

    @Override
    protected void bind(View view) {
        TextView keyView = view.findViewById(R.id.row_key_value_key);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayProperties.getPixelDensity() * KEY_TEXT_SIZE_IN_POINTS);
        keyView.setText(key);
        if (keyWidth > 0) {
            // Setting both minimum and maximum width pins the key column; a longer key then wraps
            // inside it.
            keyView.setMinWidth(keyWidth);
            keyView.setMaxWidth(keyWidth);
        }
        ((TextView) view.findViewById(R.id.row_key_value_value)).setText(value);
    }
}
