package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.content.Context;
import android.widget.Button;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;

/**
 * Makes the dashboard's buttons: a word on a plain background that reports clicks and long clicks
 * with its button ID to the listener of the moment.
 */
class DashboardButtons {

    interface ListenerSource {
        TopoButtonListener get();
    }

    static Button create(Context context, int titleRes, int buttonID, ListenerSource listenerSource) {
        Button button = new Button(context);
        button.setText(titleRes);
        button.setTextColor(0xffffffff);
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.dashboard_button);
        button.setOnClickListener(v -> {
            TopoButtonListener listener = listenerSource.get();
            if (listener != null) {
                listener.onTopoButtonClicked(v, buttonID);
            }
        });
        button.setOnLongClickListener(v -> {
            TopoButtonListener listener = listenerSource.get();
            if (listener != null) {
                listener.onTopoButtonLongClicked(v, buttonID);
            }
            return listener != null;
        });
        return button;
    }
}
