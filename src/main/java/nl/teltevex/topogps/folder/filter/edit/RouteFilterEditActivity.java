/*
 * Route filter editor built from three sections: route type, start/finish location and length
 * range. onCreate seeds the sections from saved state, then from the launch intent's preset, then
 * from a default RouteFilterParameters. setupRows lists the sections' rows in that order.
 * getCurrentParameters reads the sections back into a fresh RouteFilterParameters, which becomes
 * the activity's result. Callers open it with startFromActivity and read the result under
 * INTENT_KEY_RESULT.
 */
package nl.teltevex.topogps.folder.filter.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.folder.filter.edit.rows.FilterEditLengthSection;
import nl.teltevex.topogps.folder.filter.edit.rows.FilterEditLocationSection;
import nl.teltevex.topogps.folder.filter.edit.rows.FilterEditRouteTypeSection;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.tools.functional.FList;

public class RouteFilterEditActivity extends FilterEditActivity {

	private FilterEditRouteTypeSection typeSection;
	private FilterEditLocationSection locationSection;
	private FilterEditLengthSection lengthSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, which has already replaced the formatter with the preferred
		// one used by the location and length sections.
		RouteFilterParameters routeFilterParameters = getInitialParameters(savedInstanceState);

		String locationFilterTitle = getResources().getString(R.string.filter_startfinish);

		typeSection = new FilterEditRouteTypeSection(this, routeFilterParameters.routeType);
		// Giving FROM_ROW_ID to the location section means tapping its row triggers the base
		// class's position search.
		locationSection = new FilterEditLocationSection(this, locationFilterTitle, routeFilterParameters.locationFilterProperties, formatter, FROM_ROW_ID);
		lengthSection = new FilterEditLengthSection(this, formatter);
		lengthSection.setMinimumLengthInKM(routeFilterParameters.minimumLengthInKm);
		lengthSection.setMaximumLengthInKM(routeFilterParameters.maximumLengthInKm);
	}

	@Override
	protected void setupRows(){
		FList<NTableRow> items = new FList<>();
		if (typeSection != null){
			items.addAll(typeSection.getRows());
		}
		if (locationSection != null){
			items.addAll(locationSection.getRows());
		}
		if (lengthSection != null){
			items.addAll(lengthSection.getRows());
		}
		adapter.setItems(items);
	}

	@Override
	protected void didUpdateFromPosition(LocationFilterType type, @Nullable DBPoint positionWGS, @Nullable String name) {
		// Forwards the picked position to the location section; the base class rebuilds the rows
		// afterwards.
		if (locationSection != null){
			locationSection.setFromPosition(type, positionWGS, name);
		}
	}

	@NonNull
	public RouteFilterParameters getInitialParameters(@Nullable Bundle savedInstanceState){
		// Saved state is checked before the intent, so after recreation the user's unsaved edits
		// win over the launch preset.
		if (savedInstanceState != null){
			RouteFilterParameters savedParameters = savedInstanceState.getParcelable(INTENT_KEY_PARAMETERS);
			if (savedParameters != null){
				return savedParameters;
			}
		}
		Intent intent = getIntent();
		if (intent != null){
			RouteFilterParameters intentParameters = intent.getParcelableExtra(INTENT_KEY_PARAMETERS);
			if (intentParameters != null){
				return intentParameters;
			}
		}
		// Used when neither saved state nor intent held parameters.
		return new RouteFilterParameters();
	}

	@NonNull
	public RouteFilterParameters getCurrentParameters(){
		// Any field not set below keeps RouteFilterParameters' default.
		RouteFilterParameters parameters = new RouteFilterParameters();
		if (locationSection != null){
			parameters.locationFilterProperties = locationSection.getLocationFilterProperties();
		}
		if (typeSection != null){
			parameters.routeType = typeSection.getRouteType();
		}
		// If the section reports its bounds are not correctly ordered, neither bound is copied,
		// and both keep their defaults.
		if (lengthSection != null && lengthSection.isCorrectlyOrdered()){
			parameters.minimumLengthInKm = lengthSection.getMinimumLengthInKM();
			parameters.maximumLengthInKm = lengthSection.getMaximumLengthInKM();
		}
		return parameters;
	}

	@Override
	protected Parcelable getResult() {
		return getCurrentParameters();
	}

	/**
	 * The preset goes under INTENT_KEY_PARAMETERS, which getInitialParameters reads when there is
	 * no saved state. The edited parameters come back to the caller's onActivityResult with this
	 * requestCode.
	 */
	public static void startFromActivity(Activity activity, int requestCode, RouteFilterParameters preset){
		Intent intent = new Intent(activity, RouteFilterEditActivity.class);
		intent.putExtra(INTENT_KEY_PARAMETERS, preset);
		activity.startActivityForResult(intent, requestCode);
	}
}
