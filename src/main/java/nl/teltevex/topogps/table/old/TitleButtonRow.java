/*
 * Shows a title with a button below it. The row itself never takes list taps; a button press hands
 * the row ID, cast to int, to the listener. The listener can be swapped after binding, and
 * setButtonEnabled re-binds the kept view.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.Button;

import nl.teltevex.topo.gps.R;

/**
 * A title with a button below it carrying the button title; a press tells the listener the row
 * ID.
 */
public class TitleButtonRow extends TableRow {
    private final String title;
    private final String buttonTitle;
    private ButtonRowListener listener;
    /**
     * Starts enabled; a disabled button stays visible but takes no press.
     */
    private boolean buttonEnabled = true;

    public TitleButtonRow(String title, String buttonTitle, long ID, ButtonRowListener listener) {
        super(R.layout.row_title_button, ID);
        this.title = title;
        this.buttonTitle = buttonTitle;
        this.listener = listener;
    }

    public void setButtonRowListener(ButtonRowListener listener) {
        this.listener = listener;
    }

    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
        update();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void bind(View view) {
        ((android.widget.TextView) view.findViewById(R.id.row_title_button_title)).setText(title);
        Button button = view.findViewById(R.id.row_title_button_button);
        button.setText(buttonTitle);
        button.setEnabled(buttonEnabled);
        // The handler reads the listener field at press time, so a listener set later with
        // setButtonRowListener applies without re-binding.
        button.setOnClickListener(v -> {
            if (listener != null) {
                // A long row ID is cast to int, which the listener interface expects.
                listener.onButtonClick((int) getID());
            }
        });
    }
}
