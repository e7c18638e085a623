/*
 * Builds a scrolling legend view in code. onCreateView wraps a vertical list in a ScrollView,
 * legend() looks up the map and zoom level from the activity's intent, and fill() adds a bold
 * title for each section followed by one horizontal row for each item. When no legend can be
 * found, the scroll view is returned empty instead of failing. The scroll view is kept in a field
 * so the host can read or restore its position through getScrollView, which returns null until
 * onCreateView has run.
 */
package nl.teltevex.topogps.mapinfo.legend;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.teltevex.topogps.mapinfo.LegendFragment;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;

/**
 * Shows a map's Legend: per section a title, then rows of symbol and label in the device
 * language, followed by the official wording when the legend asks for it. Sizes are in points
 * (dp). The map and zoom level come from the host activity's intent extras "mapID" and "zoomLevel".
 */
public class LocalizedLegendFragment extends Fragment {

    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        Legend legend = legend();
        if (legend != null) {
            fill(context, list, legend);
        }
        return scrollView;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    private Legend legend() {
        // Returns null when the fragment has no activity, when the map ID extra is absent (read as
        // -1) or gives no MapID, or when no map has that ID. The zoom level falls back to 0 when
        // its extra is absent.
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent == null) {
            return null;
        }
        MapID mapID = MapID.createWithInt(intent.getIntExtra(LegendFragment.EXTRA_MAP_ID, -1));
        if (mapID == null) {
            return null;
        }
        BaseMap map = MapSelector.getMapWithID(mapID);
        return map == null ? null : map.getLegend(intent.getIntExtra(LegendFragment.EXTRA_ZOOM_LEVEL, 0));
    }

    private static void fill(Context context, LinearLayout list, Legend legend) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // Decided once for the whole legend. It is true when the device language is not among the
        // legend's official languages, and that includes languages LanguageCode does not list.
        boolean official = legend.showsOfficialLabels();
        for (Legend.Section section : legend.getSections()) {
            TextView title = new TextView(context);
            title.setText(section.titleResourceID);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(px(8, density), px(12, density), px(8, density), px(4, density));
            list.addView(title);
            for (Legend.Item item : section.items) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // Point sizes become pixels through px. For example, a row height of 30 at density
                // 2.0 gives a minimum of 60 px.
                row.setMinimumHeight(px(item.rowHeight, density));
                ImageView symbol = new ImageView(context);
                symbol.setImageResource(item.symbolResourceID);
                row.addView(symbol, new LinearLayout.LayoutParams(px(item.symbolWidth, density), LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView label = new TextView(context);
                String text = item.getLabel(res);
                // The official wording goes on a second line. On an English device, a NO50 row
                // shows the translated motorway label, then a line break, then Motorveg.
                if (official && item.officialLabel != null) {
                    text = text + "\n" + item.officialLabel;
                }
                label.setText(text);
                label.setPadding(px(8, density), 0, 0, 0);
                // A width of 0 with weight 1 lets the label take whatever width the symbol leaves
                // in the row.
                row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                list.addView(row);
            }
        }
    }

    /**
     * Math.round rounds halves up, so 115 points at density 1.5 (172.5) gives 173 px.
     */
    private static int px(int points, float density) {
        return Math.round(points * density);
    }
}
