/*
 * Base screen for editing a filter. It shows a Cancel/Apply action bar, and on every start it asks
 * the subclass to build its table rows through setupRows. When Apply is pressed, it returns the
 * subclass's getResult parcelable under INTENT_KEY_RESULT. Tapping the row whose id is FROM_ROW_ID
 * opens a position search screen; that screen's result is mapped to a LocationFilterType and
 * passed to didUpdateFromPosition, and then the table is rebuilt. The same getResult value is
 * written to saved state, so a recreated screen restores the edit in progress. Subclasses build
 * their sections after calling super.onCreate, because that is where the formatter is set from
 * preferences.
 */
package nl.teltevex.topogps.folder.filter.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.positionsearch.FilterPositionSearchActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.waypoint.Waypoint;

public abstract class FilterEditActivity extends NTableRowActivity implements CancelOkActionBarListener {

	public final static String INTENT_KEY_RESULT = "result";

	/**
	 * This key serves as both the subclasses' launch extra for their preset parameters and the
	 * saved-state key under which getResult() is kept, read back in getInitialParameters.
	 */
	protected final static String INTENT_KEY_PARAMETERS = "pars";

	/**
	 * Row id that subclasses give to their location section's row. onListItemClick compares the
	 * clicked id with it to open the position search.
	 */
	protected final static int FROM_ROW_ID = 234;

	/**
	 * Starts as a metric formatter so it is never null. onCreate replaces it with one for the
	 * user's preferred system, so anything built before super.onCreate finishes would still get
	 * metric.
	 */
	protected SystemOfMeasurementFormatter formatter = Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cancelString = getResources().getString(R.string.general_Cancel);
		String okString = getResources().getString(R.string.general_Apply);
		CancelOkActionBar actionBarCreator = new CancelOkActionBar(this);
		ActionBar actionBar = getDelegate().getSupportActionBar();
		// This activity is passed as the listener, so it receives didPressCancel and didPressOk.
		actionBarCreator.setup(actionBar,this, cancelString, okString);
		Preferences preferences = new Preferences(this);
		formatter = Formatter.createSystemOfMeasureFormatter(preferences.getSystemOfMeasurement());
		adapter.setAllEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rows are rebuilt on every start, so they reflect section state that changed while
		// another screen, such as the position search, was in front.
		rebuildTable();
	}

	/**
	 * Called on start and again after a position result; here it only delegates to setupRows.
	 */
	protected void rebuildTable() {
		setupRows();
	}

	protected abstract void setupRows();

	@Override
	public void didPressCancel(){
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void didPressOk() {
		Intent intentResult = new Intent();
		// getResult is read at the moment Apply is pressed, so the returned parcelable holds the
		// sections' current values.
		Parcelable parcelable = getResult();
		intentResult.putExtra(INTENT_KEY_RESULT,parcelable);
		setResult(RESULT_OK,intentResult);
		finish();
	}

	protected abstract Parcelable getResult();

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under INTENT_KEY_PARAMETERS, the key that subclasses check first in
		// getInitialParameters, so a recreated activity resumes the user's edits instead of the
		// launch preset.
		outState.putParcelable(INTENT_KEY_PARAMETERS, getResult());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (id == FROM_ROW_ID) {
			changeFromPosition();
		}
	}

	/**
	 * Uses request code 0. onActivityResult does not check the code; it recognises the answer by
	 * the type of the "postabres" extra.
	 */
	protected void changeFromPosition(){
		Intent intent = new Intent(this, FilterPositionSearchActivity.class);
		startActivityForResult(intent, 0);
	}

	protected abstract void didUpdateFromPosition(LocationFilterType toPositionType, @Nullable DBPoint positionWGS, @Nullable String positionName);

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultIntent){
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// A result other than RESULT_OK leaves the filter unchanged and skips the rebuild.
		if (resultCode != Activity.RESULT_OK){
			return;
		}
		Parcelable parcelable = resultIntent.getParcelableExtra("postabres");
		// Only a PositionSearchResultItem is handled. Any other value, including an absent extra,
		// is ignored and the table is not rebuilt.
		if (parcelable instanceof PositionSearchResultItem) {
			PositionSearchResultItem positionSearchResultItem = (PositionSearchResultItem) parcelable;
			// Result item types: 0 waypoint, 2 my location, 3 none, 4 current map
			switch (positionSearchResultItem.getType()) {
				// A waypoint becomes a FIXED_POSITION filter, using its WGS point and the result's
				// title as the name. If the waypoint or its point is missing, nothing changes, but
				// the table is still rebuilt.
				case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_WAYPOINT: {
					Waypoint waypoint = positionSearchResultItem.getWaypoint();
					if (waypoint != null){
						DBPoint positionWGS = waypoint.getPositionWGS();
						if (positionWGS != null){
							didUpdateFromPosition(LocationFilterType.FIXED_POSITION, positionWGS, positionSearchResultItem.getTitle());
						}
					}
				} break;
				// The remaining types carry no point or name, so both are passed as null.
				case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION: {
					didUpdateFromPosition(LocationFilterType.CURRENT_POSITION, null, null);
				} break;
				case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_EVERYWHERE: {
					didUpdateFromPosition(LocationFilterType.NONE, null, null);
				} break;
				case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_MAP: {
					didUpdateFromPosition(LocationFilterType.CURRENT_MAP, null, null);
				} break;
			}
			// Runs after any PositionSearchResultItem, including types that match no case.
			rebuildTable();
		}
	}
}
