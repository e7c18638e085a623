/*
 * onCreate reads lineIndex, then builds a preview row, a width slider and one colour swatch per
 * route colour slot with the slot as row id. getColor and getWidth pick the preference that
 * matches lineIndex. updatePreview combines the stored colour with the slider's current value. A
 * tap stores the colour and then refreshes the preview; onPause stores the width.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.table.old.SectionHeaderRow;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitleLineViewHorizontalRow;
import nl.teltevex.topogps.table.old.TitlePixelSliderRow;

/**
 * Edits the colour and width of one line style. The extra "lineIndexKey" tells which: -1 the
 * recording line, -2 the planned route line, 0 or more that route line slot. A tapped colour is
 * stored at once; the width is stored when the screen is left.
 */
public class RouteLineActivity extends TableRowActivity {

    public static final String INTENT_KEY_LINE_INDEX = "lineIndexKey";
    private static final int RECORD_LINE = -1;
    private static final int PLAN_LINE = -2;
    /**
     * Slider choices in points. The stored width uses the same units and is multiplied by pixel
     * density for drawing.
     */
    private static final int[] WIDTHS = {2, 3, 4, 5, 6, 8, 10, 12, 14, 16, 20};

    private int lineIndex;
    private Preferences preferences;
    private TitleLineViewHorizontalRow previewRow;
    private TitlePixelSliderRow widthRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the recording line is edited.
        lineIndex = getIntent().getIntExtra(INTENT_KEY_LINE_INDEX, RECORD_LINE);
        preferences = TopoGPSApp.getInstance(this).getPreferences();
        setActionBarTitle(gs(lineIndex == RECORD_LINE ? R.string.lineSetter_record
                : lineIndex == PLAN_LINE ? R.string.lineSetter_plan : R.string.lineSetter_route));

        // Id -1 makes onListItemClick ignore taps on the preview; the same holds for the width
        // slider.
        previewRow = new TitleLineViewHorizontalRow(displayProperties, "", -1);
        rows.add(previewRow);
        widthRow = new TitlePixelSliderRow(displayProperties, gs(R.string.general_Width), -1, WIDTHS);
        // The stored width is a float, so it is rounded to the slider's whole points, e.g. 3.6
        // becomes 4.
        widthRow.setPixels(Math.round(getWidth()));
        rows.add(widthRow);
        rows.add(new SectionHeaderRow(""));
        for (int i = 0; i < preferences.numberOfRouteLineProperties(); i++) {
            TitleLineViewHorizontalRow colorRow = new TitleLineViewHorizontalRow(displayProperties, "", i);
            colorRow.setColor(preferences.defaultRouteColor(i));
            // Swatches are drawn at a fixed 8 points so their colours can be compared, whatever
            // the edited width is.
            colorRow.setWidth(8 * displayProperties.getPixelDensity());
            rows.add(colorRow);
        }
        // Gives the preview its colour and width before the first tap.
        updatePreview();
    }

    private int getColor() {
        if (lineIndex == RECORD_LINE) return preferences.getRecordLineColor();
        if (lineIndex == PLAN_LINE) return preferences.getPlanLineColor();
        return preferences.getRouteLineColor(lineIndex);
    }

    private float getWidth() {
        if (lineIndex == RECORD_LINE) return preferences.getRecordLineWidth();
        if (lineIndex == PLAN_LINE) return preferences.getPlanLineWidth();
        return preferences.getRouteLineWidth(lineIndex);
    }

    private void updatePreview() {
        previewRow.setColor(getColor());
        // Slider points times density, e.g. 4 points at density 2 gives 8 pixels.
        previewRow.setWidth(widthRow.getPixels() * displayProperties.getPixelDensity());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative ids belong to the preview and slider rows, which are not colour choices.
        if (id < 0) return;
        // The row id is a slot index, so the line takes that slot's default colour.
        int color = preferences.defaultRouteColor((int) id);
        if (lineIndex == RECORD_LINE) preferences.setRecordLineColor(color);
        else if (lineIndex == PLAN_LINE) preferences.setPlanLineColor(color);
        else preferences.setRouteLineColor(lineIndex, color);
        // updatePreview reads the colour from the preferences, so it must run after the colour has
        // been stored.
        updatePreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs whenever the screen is left, including to the background, so the slider's
        // last value is always saved.
        float width = widthRow.getPixels();
        if (lineIndex == RECORD_LINE) preferences.setRecordLineWidth(width);
        else if (lineIndex == PLAN_LINE) preferences.setPlanLineWidth(width);
        else preferences.setRouteLineWidth(lineIndex, width);
    }
}
