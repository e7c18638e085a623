/*
 * Shows a title with a switch whose state is kept in switchState. bind pushes that state into the
 * CompoundButton. The change listener writes the user's choice back before telling
 * switchRowListener, so getSwitchState gives the latest state.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A title with a switch. Flipping the switch tells the listener the new state and the row ID.
 */
public class TitleSwitchRow extends TableRow {
    private final String title;
    private boolean switchState;
    private SwitchRowListener switchRowListener;

    public TitleSwitchRow(String title, boolean switchState, long ID) {
        super(R.layout.row_title_switch, ID);
        this.title = title;
        this.switchState = switchState;
    }

    public void setSwitchRowListener(SwitchRowListener switchRowListener) {
        // No update() is needed, because the listener field is read only when the switch changes.
        this.switchRowListener = switchRowListener;
    }

    public boolean getSwitchState() {
        return switchState;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_title_switch_title)).setText(title);
        CompoundButton switchView = view.findViewById(R.id.row_title_switch_switch);
        // Clearing the listener first keeps setChecked from reporting the restored state to
        // switchRowListener as if the user had flipped the switch.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(switchState);
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            switchState = isChecked;
            // The listener may be null; the new state is still recorded.
            if (switchRowListener != null) {
                switchRowListener.didChangeSwitchState(isChecked, getID());
            }
        });
    }
}
