/*
 * Shows the allowed sort orders, passed in as raw int values, as checkable rows with the current
 * one checked. Each row id is that row's index in sortTypes, and a tap maps it back to a sort type
 * whose raw value is returned. processResultIntent turns that result back into a FilterSortType
 * for the caller.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Picks one of the allowed sort orders of a list; the current one is checked. The chosen order
 * comes back through processResultIntent.
 */
public class SortMethodPickerActivity extends NTableRowActivity {
    private static final String KEY_CURRENT = "sortType";
    private static final String KEY_ALLOWED = "sortTypes";

    private final FList<FilterSortType> sortTypes = new FList<>();

    public static void startFromActivity(Activity activity, FilterSortType current, FList<FilterSortType> allowed, int requestCode) {
        Intent intent = new Intent(activity, SortMethodPickerActivity.class);
        // -1 stands for no current order, so no row is checked.
        intent.putExtra(KEY_CURRENT, current != null ? current.getRawValue() : -1);
        ArrayList<Integer> raw = new ArrayList<>();
        for (FilterSortType type : allowed) {
            raw.add(type.getRawValue());
        }
        intent.putIntegerArrayListExtra(KEY_ALLOWED, raw);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Null when nothing was picked. */
    public static FilterSortType processResultIntent(Intent data) {
        // A cancelled picker gives no data, or data without the key, and so returns null.
        if (data == null || !data.hasExtra(KEY_CURRENT)) {
            return null;
        }
        // The result reuses KEY_CURRENT as its key.
        return FilterSortType.createWithRawValue(data.getIntExtra(KEY_CURRENT, -1), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int current = getIntent().getIntExtra(KEY_CURRENT, -1);
        ArrayList<Integer> allowed = getIntent().getIntegerArrayListExtra(KEY_ALLOWED);
        FList<NTableRow> rows = new FList<>();
        if (allowed != null) {
            for (int raw : allowed) {
                FilterSortType type = FilterSortType.createWithRawValue(raw, null);
                // Raw values that create no type get neither a row nor a list entry, so row ids
                // stay equal to list indexes; for example, allowed 3, 99, 5 with 99 unknown gives
                // ids 0 and 1 for 3 and 5.
                if (type != null) {
                    rows.add(new NTitleRow(this, type.getDescription(getResources()), true, raw == current, sortTypes.size()));
                    sortTypes.add(type);
                }
            }
        }
        adapter.setItems(rows);
        adapter.setAllEnabled(true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        // id is the index given when the row was made.
        result.putExtra(KEY_CURRENT, sortTypes.get((int) id).getRawValue());
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
