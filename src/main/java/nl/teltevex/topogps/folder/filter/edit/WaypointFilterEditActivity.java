/*
 * Waypoint filter editor with a location section and an icon style section. Initial parameters
 * come from saved state, then from the launch intent, then from defaults. getCurrentParameters
 * copies the location properties, the style id and the style-filter flag into a new
 * WaypointFilterParameters, which is the result. Toggling the style section's enable switch
 * rebuilds the rows at once. Tapping the style row opens the waypoint style list, and its
 * selection updates the style id and rebuilds the rows; location picking goes through the base
 * class via FROM_ROW_ID.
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

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.folder.filter.edit.rows.FilterEditLocationSection;
import nl.teltevex.topogps.folder.filter.edit.rows.FilterEditStyleSection;
import nl.teltevex.topogps.folder.filter.impl.WaypointFilterParameters;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.style.WaypointStyleListActivity;
import nl.teltevex.topogps.waypoint.style.WaypointStyleListActivityParameters;

public class WaypointFilterEditActivity extends FilterEditActivity {

	private FilterEditLocationSection locationSection;
	private FilterEditStyleSection styleSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WaypointFilterParameters initialParameters = getInitialParameters(savedInstanceState);

		String locationFilterTitle = getResources().getString(R.string.filter_waypointLocation);

		locationSection = new FilterEditLocationSection(this, locationFilterTitle, initialParameters.locationFilterProperties, formatter, FROM_ROW_ID);
		// The section gets the app-wide style resolver, the same one onListItemClick uses to find
		// the chosen style's folder.
		styleSection = new FilterEditStyleSection(this, initialParameters.filterStyle, initialParameters.styleID, TopoGPSApp.getInstance(this).getWaypointStyleResolver());
		// Each time filtering by icon is switched on or off, the row list is rebuilt.
		styleSection.getEnableIconRow().getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> setupRows());
	}

	@Override
	protected void setupRows(){
		FList<NTableRow> items = new FList<>();
		if (locationSection != null){
			items.addAll(locationSection.getRows());
		}
		if (styleSection != null){
			items.addAll(styleSection.getRows());
		}
		// Location rows come before style rows.
		adapter.setItems(items);
	}

	@Override
	protected void didUpdateFromPosition(LocationFilterType type, @Nullable DBPoint positionWGS, @Nullable String name) {
		if (locationSection != null){
			locationSection.setFromPosition(type, positionWGS, name);
		}
	}

	@NonNull
	public WaypointFilterParameters getInitialParameters(@Nullable Bundle savedInstanceState){
		// Saved state is checked before the intent, so edits survive recreation over the launch
		// preset.
		if (savedInstanceState != null){
			WaypointFilterParameters savedParameters = savedInstanceState.getParcelable(INTENT_KEY_PARAMETERS);
			if (savedParameters != null){
				return savedParameters;
			}
		}
		Intent intent = getIntent();
		if (intent != null){
			WaypointFilterParameters intentParameters = intent.getParcelableExtra(INTENT_KEY_PARAMETERS);
			if (intentParameters != null){
				return intentParameters;
			}
		}
		return new WaypointFilterParameters();
	}

	@NonNull
	public WaypointFilterParameters getCurrentParameters(){
		// Any field not set below keeps WaypointFilterParameters' default.
		WaypointFilterParameters parameters = new WaypointFilterParameters();
		if (locationSection != null){
			parameters.locationFilterProperties = locationSection.getLocationFilterProperties();
		}
		if (styleSection != null){
			parameters.styleID = styleSection.getStyleID();
			// The style id is copied even when style filtering is off; filterStyle alone records
			// whether it applies.
			parameters.filterStyle = styleSection.isEnabled();
		}
		return parameters;
	}

	@Override
	protected Parcelable getResult() {
		return getCurrentParameters();
	}

	/**
	 * Same launch contract as the route editor: the preset goes under INTENT_KEY_PARAMETERS, and
	 * the result returns with requestCode.
	 */
	public static void startFromActivity(Activity activity, int requestCode, WaypointFilterParameters preset){
		Intent intent = new Intent(activity, WaypointFilterEditActivity.class);
		intent.putExtra(INTENT_KEY_PARAMETERS, preset);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The super call still handles FROM_ROW_ID for the location row.
		super.onListItemClick(l, v, position, id);
		// Row id of the style selection row
		if (id == FilterEditStyleSection.STYLE_ROW_ID) {
			if (styleSection == null) {
				return;
			}
			WaypointStyleListActivityParameters waypointStyleListActivityParameters = new WaypointStyleListActivityParameters();
			// Opens the list with the current style preselected, in the folder that holds that
			// style, taken from its parentLID.
			waypointStyleListActivityParameters.selectInitialStyleID = true;
			waypointStyleListActivityParameters.initiallySelectedStyleID = styleSection.getStyleID();
			waypointStyleListActivityParameters.initialFolderLID = TopoGPSApp.getInstance(this).getWaypointStyleResolver().getStyle(styleSection.getStyleID()).parentLID;
			WaypointStyleListActivity.startFromActivity(this, TopoGPSApp.getInstance(this).getMapViewManager(), waypointStyleListActivityParameters);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultIntent){
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// The base class has already run for every request. Here only the style selector's request
		// id is handled.
		if (requestCode == RequestID.WAYPOINT_STYLE_SELECTOR.ordinal()){
			// A null result leaves the style unchanged.
			WaypointStyleListActivity.Result result = WaypointStyleListActivity.processResult(requestCode,  resultCode, resultIntent);
			if (result != null){
				if (styleSection == null){
					return;
				}
				styleSection.setStyleID(result.selectedStyleID);
				// Calling setupRows directly matches rebuildTable, which only delegates to it.
				setupRows();
			}
		}
	}
}
