/*
 * onCreate adds one row per PhotoSize and uses the raw value as the row id. A row is checked when
 * its size equals the stored preference. onListItemClick turns the id back into a PhotoSize,
 * stores it, then applies it to the camera.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.images.PhotoSize;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Lists the photo sizes with the current one checked; tapping one stores it, applies it to the
 * camera and closes.
 */
public class PhotoSizeActivity extends NTableRowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getResources().getString(R.string.settings_photoSize));
        PhotoSize selected = TopoGPSApp.getInstance(this).getPreferences().getPhotoSize();
        FList<NTableRow> rows = new FList<>();
        for (PhotoSize photoSize : PhotoSize.values()) {
            // Because the row id is the raw value, the tap handler can map it back without using
            // the row position.
            rows.add(new NTitleRow(this, photoSize.getTitle(getResources()), true, photoSize == selected, photoSize.getRawValue()));
        }
        adapter.setItems(rows);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // An id with no matching size falls back to NORMAL, so a size is always stored.
        PhotoSize photoSize = PhotoSize.createWithRawValue((int) id, PhotoSize.NORMAL);
        TopoGPSApp.getInstance(this).getPreferences().setPhotoSize(photoSize);
        // The dashboard's camera takes the next photo at this size.
        TopoGPSApp.getInstance(this).getCameraManager().setPhotoSize(photoSize);
        finish();
    }
}
