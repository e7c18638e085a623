/*
 * Inflates a layout with two buttons, gives them the titles passed in, and forwards their taps to
 * the listener. It then sets that layout as the action bar's custom view, filling the bar.
 */
package nl.teltevex.topogps.misc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import nl.teltevex.topo.gps.R;

/**
 * Replaces an action bar's title with a cancel button on the left and an ok button on the right.
 */
public class CancelOkActionBar {
    private final Activity activity;

    public CancelOkActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setup(ActionBar actionBar, final CancelOkActionBarListener listener, String cancelTitle, String okTitle) {
        // With no action bar nothing is inflated and the listener is never called.
        if (actionBar == null) {
            return;
        }
        // Inflated without a parent, so the view gets explicit MATCH_PARENT params when it is set
        // on the bar.
        View view = LayoutInflater.from(activity).inflate(R.layout.cancel_ok_action_bar, null);
        Button cancelButton = view.findViewById(R.id.cancel_ok_action_bar_cancel);
        Button okButton = view.findViewById(R.id.cancel_ok_action_bar_ok);
        cancelButton.setText(cancelTitle);
        okButton.setText(okTitle);
        cancelButton.setOnClickListener(v -> listener.didPressCancel());
        okButton.setOnClickListener(v -> listener.didPressOk());
        // The title and the up arrow are turned off so that only the two buttons show.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }
}
