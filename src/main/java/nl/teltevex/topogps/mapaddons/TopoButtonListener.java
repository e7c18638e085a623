package nl.teltevex.topogps.mapaddons;

import android.view.View;

/** Hears clicks on the map's buttons, told apart by button ID. */
public interface TopoButtonListener {
    void onTopoButtonClicked(View view, int buttonID);
    void onTopoButtonLongClicked(View view, int buttonID);
}
