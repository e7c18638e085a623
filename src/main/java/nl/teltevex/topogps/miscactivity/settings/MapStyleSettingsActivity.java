/*
 * Lets the user pick a map style from a list with one row per MapStyle value, followed by an
 * explanatory footer. The style stored in preferences starts out selected. Tapping a row saves the
 * new style, applies it to the map view manager and closes the screen.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapStyle;
import nl.teltevex.topogps.table.newtable.NSectionFooterRow;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleRow;
import nl.teltevex.topogps.tools.functional.FList;

public class MapStyleSettingsActivity extends NTableRowActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getResources().getString(R.string.settings_mapStyle));

        final TopoGPSApp app= TopoGPSApp.getInstance(this);
        adapter.setItems(getRows(app.getPreferences().getMapStyle()));
    }

    /**
     * One NTitleRow per MapStyle constant, in enum order. The fourth argument is true only for
     * selectedStyle, and each row's id is the style's raw value. The footer row is appended after
     * all style rows.
     */
    private FList<NTableRow> getRows(final MapStyle selectedStyle){
        final FList<NTableRow> rows = new FList<>();
        for(MapStyle mapStyle : MapStyle.values()){
            final NTableRow row = new NTitleRow(this,
                    mapStyle.getName(getResources()), true,mapStyle==selectedStyle, mapStyle.getRawValue());
            rows.add(row);
        }
        // The two explanation strings are joined with a blank line between them.
        final String footerText =
                getResources().getString(R.string.mapStyle_dark_explanation1) + "\n\n" +
                getResources().getString(R.string.mapStyle_dark_explanation2);
        // The footer row is given -1 where the style rows carry a raw value.
        rows.add(new NSectionFooterRow(this, footerText, -1));
        return rows;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final TopoGPSApp app = TopoGPSApp.getInstance(this);
        // The id is the raw value set in getRows. NORMAL is passed as the fallback for an id that
        // maps to no style.
        final MapStyle newStyle = MapStyle.createWithRawValue((int)id, MapStyle.NORMAL);
        // The rows are rebuilt so the new selection shows. Then the style is stored in preferences
        // and applied to the live map before the activity finishes.
        this.adapter.setItems(getRows(newStyle));
        app.getPreferences().setMapStyle(newStyle);
        app.getMapViewManager().setMapStyle(newStyle);
        this.finish();
    }
}
