package nl.teltevex.topogps.table.newtable;

import android.widget.TextView;

import java.util.List;

/**
 * A row with a key label on the left. The static helpers give the key labels of several rows one
 * common width, so that the fields to their right line up.
 */
public interface NKeyRow {
    TextView getKeyTextView();

    /**
     * Aligns every key row in the list; the width is the widest key text plus paddingInPoints.
     */
    static void alignKeyRows(List<? extends NTableRow> rows, float paddingInPoints) {
        if (rows.isEmpty()) {
            return;
        }
        float density = rows.get(0).getView().getResources().getDisplayMetrics().density;
        align(rows, Math.round(paddingInPoints * density));
    }

    /**
     * Aligns the key rows among the last count rows; the width is the widest key text plus
     * paddingInPixels.
     */
    static void alignLastKeyRows(List<? extends NTableRow> rows, int paddingInPixels, int count) {
        int from = Math.max(0, rows.size() - count);
        align(rows.subList(from, rows.size()), paddingInPixels);
    }

    static void align(List<? extends NTableRow> rows, int paddingInPixels) {
        float maximumWidth = 0;
        for (NTableRow row : rows) {
            if (row instanceof NKeyRow) {
                TextView key = ((NKeyRow) row).getKeyTextView();
                maximumWidth = Math.max(maximumWidth, key.getPaint().measureText(key.getText().toString()));
            }
        }
        int width = (int) Math.ceil(maximumWidth) + paddingInPixels;
        for (NTableRow row : rows) {
            if (row instanceof NKeyRow) {
                TextView key = ((NKeyRow) row).getKeyTextView();
                key.setMinWidth(width);
                key.setMaxWidth(width);
            }
        }
    }
}
