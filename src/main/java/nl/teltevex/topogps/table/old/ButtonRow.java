/*
 * Shows a single button with a title; a press hands the row ID, cast to int, to the listener given
 * at construction.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.Button;

import nl.teltevex.topo.gps.R;

/**
 * A single button; a press tells the listener the row ID.
 */
public class ButtonRow extends TableRow {
    private final String title;
    private final ButtonRowListener listener;

    public ButtonRow(ButtonType type, String title, long ID, ButtonRowListener listener) {
        super(R.layout.row_button, ID);
        this.title = title;
        this.listener = listener;
    }

    @Override
    public boolean isSelectable() {
        // The row itself never takes list taps; only the button reacts.
        return false;
    }

    @Override
    protected void bind(View view) {
        Button button = view.findViewById(R.id.row_button_button);
        button.setText(title);
        button.setOnClickListener(v -> {
            // A null listener leaves the button inert.
            if (listener != null) {
                listener.onButtonClick((int) getID());
            }
        });
    }
}
