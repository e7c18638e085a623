/*
 * Shows a title, an optional subtitle and a button. The setters for subtitle, button text and
 * enabled state each store a value and call update(), and bind copies all of them into the views.
 * The row ID is also the button ID handed to the listener. setButtonRowListener needs no update(),
 * because the click lambda reads the listener field when the button is pressed, not at bind time.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A title and subtitle with a button on the right; a press tells the listener the button ID.
 */
public class TitleSubTitleButtonRow extends TableRow {
    private final String title;
    private String subTitle;
    private String buttonTitle;
    private ButtonRowListener listener;
    private boolean buttonEnabled = true;

    public TitleSubTitleButtonRow(String title, String subTitle, String buttonTitle, ButtonRowListener listener, long buttonID) {
        super(R.layout.row_title_subtitle_button, buttonID);
        this.title = title;
        this.subTitle = subTitle;
        this.buttonTitle = buttonTitle;
        this.listener = listener;
    }

    public void setButtonRowListener(ButtonRowListener listener) {
        this.listener = listener;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        update();
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
        update();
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
        TextView titleView = view.findViewById(R.id.row_tsb_title);
        titleView.setText(title);
        // Null and empty strings both hide their view with GONE, so a row without a subtitle shows
        // only the title and the button.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        TextView subTitleView = view.findViewById(R.id.row_tsb_subtitle);
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(subTitle == null || subTitle.isEmpty() ? View.GONE : View.VISIBLE);
        Button button = view.findViewById(R.id.row_tsb_button);
        button.setText(buttonTitle);
        button.setEnabled(buttonEnabled);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // The long ID is cast to int: an ID within int range passes unchanged, while a
                // larger one keeps only its low 32 bits.
                listener.onButtonClick((int) getID());
            }
        });
    }
}
