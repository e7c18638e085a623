/*
 * Shows a check box with a title and a subtitle that is hidden when empty. Each setter stores its
 * value and re-binds the kept view. The check box writes user ticks back into checked, so
 * getChecked follows the screen, and then calls the listener with the row ID.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A check box with a title and a subtitle. Ticking it tells the listener the new state and the row
 * ID.
 */
public class CheckBoxTitleRow extends TableRow {
    /**
     * Starts empty, so a row shown before setTitle shows no text rather than failing.
     */
    private String title = "";
    private String subTitle = "";
    private boolean checked;
    private SwitchRowListener listener;

    public CheckBoxTitleRow(long ID) {
        super(R.layout.row_checkbox_title, ID);
    }

    public void setTitle(String title) {
        this.title = title;
        update();
    }

    public void setSubtTitle(String subTitle) {
        this.subTitle = subTitle;
        update();
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        update();
    }

    public void setListener(SwitchRowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_checkbox_title_title)).setText(title);
        TextView subTitleView = view.findViewById(R.id.row_checkbox_title_subtitle);
        subTitleView.setText(subTitle);
        // A null or empty subtitle collapses its view, so a title-only row takes no extra height.
        subTitleView.setVisibility(subTitle == null || subTitle.isEmpty() ? View.GONE : View.VISIBLE);
        CheckBox checkBox = view.findViewById(R.id.row_checkbox_title_checkbox);
        // CheckBox.setChecked fires the change listener right away, so the old listener is removed
        // first; otherwise a re-bind after setChecked would report a programmatic change as a user
        // tick.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            // Kept in step before the callback, so a listener that calls getChecked sees the new
            // state.
            checked = isChecked;
            if (listener != null) {
                listener.didChangeSwitchState(isChecked, getID());
            }
        });
    }
}
