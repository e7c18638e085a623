/*
 * Builds a scroll view holding one image view and loads the map's legend picture into it from the
 * assets. The picture name is found from the host activity's intent: first the map ID, then the
 * map from MapSelector, then its legend file for the zoom level. When any step yields nothing, the
 * view stays empty.
 */
package nl.teltevex.topogps.mapinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;

/**
 * Shows a map's legend picture (asset legends/<legendFilename>) in a scroll view. The map and zoom
 * level come from the host activity's intent extras "mapID" and "zoomLevel".
 */
public class LegendFragment extends Fragment {

    public static final String EXTRA_MAP_ID = "mapID";
    public static final String EXTRA_ZOOM_LEVEL = "zoomLevel";

    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new ScrollView(inflater.getContext());
        ImageView imageView = new ImageView(inflater.getContext());
        // Lets the view's bounds follow the picture's aspect ratio.
        imageView.setAdjustViewBounds(true);
        scrollView.addView(imageView);

        String filename = legendFilename();
        if (filename != null) {
            try (InputStream is = inflater.getContext().getAssets().open("legends/" + filename)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // No picture: the legend stays empty.
            }
        }
        return scrollView;
    }

    /**
     * Null until onCreateView has run.
     */
    public ScrollView getScrollView() {
        return scrollView;
    }

    private String legendFilename() {
        // Null without a host activity, as when the fragment is not attached.
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent == null) {
            return null;
        }
        // The ID is -1 when the extra is missing; a null MapID ends the lookup.
        MapID mapID = MapID.createWithInt(intent.getIntExtra(EXTRA_MAP_ID, -1));
        if (mapID == null) {
            return null;
        }
        BaseMap map = MapSelector.getMapWithID(mapID);
        // The zoom level is 0 when its extra is missing.
        return map == null ? null : map.legendFilename(intent.getIntExtra(EXTRA_ZOOM_LEVEL, 0));
    }
}
