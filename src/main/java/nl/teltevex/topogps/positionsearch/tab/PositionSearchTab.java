/*
 * Base of the search tabs. Subclasses supply the title and build their view in createView, which
 * getView calls on first use and then caches. They assemble the view from the helpers here, which
 * all use the activity as context. onSaveInstanceState and destroy do nothing unless a tab
 * overrides them.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.BasePositionSearchActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * One tab of a position-search screen: a title and a view, made when first shown. Found places
 * go to the activity's didSelectResults.
 */
public abstract class PositionSearchTab {

    protected final BasePositionSearchActivity activity;
    protected final DisplayProperties displayProperties;
    /**
     * Null until getView first runs.
     */
    private View view;

    protected PositionSearchTab(BasePositionSearchActivity activity, DisplayProperties displayProperties) {
        this.activity = activity;
        this.displayProperties = displayProperties;
    }

    public abstract String getTitle();

    protected abstract View createView();

    public View getView() {
        if (view == null) view = createView();
        return view;
    }

    public void onSaveInstanceState(Bundle outState) {}

    public void destroy() {}

    // view helpers for the tabs

    protected LinearLayout verticalLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 12 points in pixels, from displayProperties, on all four sides.
        int padding = displayProperties.pointsToPixels(12);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    protected EditText editText(int hintID, int inputType) {
        EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setHint(hintID);
        editText.setInputType(inputType);
        return editText;
    }

    protected Button button(int titleID, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(titleID);
        button.setOnClickListener(listener);
        return button;
    }

    /** A list of result titles; a tap on one selects it alone. */
    protected ListView resultList(FList<PositionSearchResultItem> results, ArrayAdapter<String> adapter, boolean saveAsWaypoint) {
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Rows and results must be added in the same order, since the row's position is used
            // as the index into results. A position for which getSafe finds nothing ends here with
            // nothing selected.
            PositionSearchResultItem item = results.getSafe(position);
            if (item == null) return;
            FList<PositionSearchResultItem> selected = new FList<>();
            selected.add(item);
            // Only the tapped item is sent, with the tab's saveAsWaypoint choice.
            activity.didSelectResults(selected, saveAsWaypoint);
        });
        return listView;
    }

    protected static String titleOf(PositionSearchResultItem item) {
        String subtitle = item.getSubtitle();
        // A non-empty subtitle goes on a second line under the title.
        return subtitle == null || subtitle.isEmpty() ? item.getTitle() : item.getTitle() + "\n" + subtitle;
    }
}
