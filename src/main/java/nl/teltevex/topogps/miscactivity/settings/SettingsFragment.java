/*
 * Builds the settings screen as one list of table rows grouped under section headers, created once
 * in onActivityCreated and handed to a TableAdapter. Switch rows report changes in one of two
 * ways. Some go to this fragment through didChangeSwitchState, which dispatches on the row id.
 * Others carry their own listener, which writes the preference and pushes the new value to the map
 * view manager at once. Tappable rows are matched by id in onListItemClick and open another
 * settings activity or a system settings screen, and onStart rereads what those activities may
 * have changed before refreshing the adapter.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.record.BackgroundBatteryDialogLoader;
import nl.teltevex.topogps.mapviewmanager.keys.MapViewManagerKeyProfile;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.miscactivity.CacheDirectoryActivity;
import nl.teltevex.topogps.positionsearch.DisplayCoordinateTypeSettingsActivity;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.table.old.KeyValueMoreRow;
import nl.teltevex.topogps.table.old.KeyValueRow;
import nl.teltevex.topogps.table.old.SectionFooterRow;
import nl.teltevex.topogps.table.old.SectionHeaderRow;
import nl.teltevex.topogps.table.old.SwitchRowListener;
import nl.teltevex.topogps.table.old.TableAdapter;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TitleLineViewHorizontalRow;
import nl.teltevex.topogps.table.old.TitlePositionMarkerRow;
import nl.teltevex.topogps.table.old.TitleRow;
import nl.teltevex.topogps.table.old.TitleSpinnerRow;
import nl.teltevex.topogps.table.old.TitleSwitchRow;
import nl.teltevex.topogps.tools.ResourcesTools;

/**
 * Serves as the SwitchRowListener only for rows built with one of the row id constants; rows built
 * with id -1 get their own lambda listener, and -1 matches no case in didChangeSwitchState.
 */
public class SettingsFragment extends ListFragment implements SwitchRowListener {
	/* Row ids */
	private final static int LOCK_ROW_ID = 4;
	/**
	 * Row ids must stay distinct from each other and from -1. didChangeSwitchState and
	 * onListItemClick pick the action only by comparing the id with these constants, and
	 * onListItemClick tests each constant in turn without else, so two rows sharing a value would
	 * run both actions.
	 */
	private final static int TILE_WIFI_ROW_ID = 5;
	private final static int RECORD_LINE_ROW_ID = 7;
	private final static int PLAN_LINE_ROW_ID = 8;
	private final static int ROUTE_LINE_ROW_ID = 6321;
	private final static int ADDRESS_ROW_ID = 9;
	private final static int SAVE_AS_WAYPOINT_ROW_ID = 10;
	private final static int CACHE_DIRECTORY_ROW_ID = 11;
	private final static int DISPLAY_LOCK = 12;
	private final static int UNIT_SETTINGS_ROW_ID = 13;
	private final static int DISPLAYED_COORDINATE_TYPES_ROW_ID = 14;
	private final static int ANGLE_FORMAT_ROW_ID = 15;
	private final static int ANDROID_SETTINGS_ROW_ID = 16;
	private final static int ANDROID_POWERMANAGER_SETTINGS_ROW_ID = 17;
	private final static int POSITION_MARKER_ROW_ID = 18;
	private final static int PHOTO_SIZE_ROW_ID = 19;
	private final static int SPOKEN_INSTRUCTIONS_ROW_ID = 20;
	private final static int MAP_STYLE_ROW_ID = 21;
	private final static int VOLUME_UP_ROW_ID = 22;
	private final static int VOLUME_DOWN_ROW_ID = 23;

	/**
	 * Rows in display order; the adapter is built over this same list, and alignLastKeyRows counts
	 * back from its current end, so rows must be appended in section order.
	 */
	private List<TableRow> items;
	private TableAdapter adapter;

	/* Some rows */
	private TitleLineViewHorizontalRow recordLineRow;
	private TitleLineViewHorizontalRow planLineRow;
	private TitleLineViewHorizontalRow routeLineRow;

	private KeyValueMoreRow cacheDirectoryRow;
 	private TitleRow unitSettingsRow;
 	private KeyValueRow angleFormatRow;
 	private SectionFooterRow displayInfoRow;
 	private TitlePositionMarkerRow positionMarkerRow;
 	private TitleRow androidSettingsRow;
 	private TitleRow androidPowerManagerSettingsRow;
 	private KeyValueRow photoSizeRow;
 	private KeyValueRow mapStyleRow;
 	private KeyValueRow volumeUpRow;
	private KeyValueRow volumeDownRow;

	/**
	 * Factor used in onStart to turn stored line widths into pixels, e.g. a stored width of 3 at
	 * density 2 gives 6.
	 */
	private float pixelDensity;
	private DisplayProperties displayProperties;
	/**
	 * Assigned in onActivityCreated and read later by updateDisplayInfoText and onStart.
	 */
	private Resources r;

	private TopoGPSApp app;
	private Preferences preferences;

	private TitleSwitchRow trueNorthRow;
	private TitleSwitchRow displayLockRow;
	private TitleSwitchRow lockScreenRow;
	private TitleSwitchRow tileDownloadRow;
	private TitleRow exportSettingsRow;
	private TitleSpinnerRow fileExportModusRow;
	private TitleSwitchRow automaticAddressRow;
	private TitleSwitchRow searchResultSaveAsWaypointRow;
	private TitleRow displayedCoordinateTypesRow;
    private TitleSwitchRow locationAccuracyRow;
	private TitleSwitchRow spokenInstructionsRow;

	private TitleSwitchRow routeDistanceMarkersRow;
	private TitleSwitchRow routeCourseMarkersRow;
	private TitleSwitchRow additionalMapZoomingInRow;

	/**
	 * Supplies the device settings intent and a power-manager intent; whether that power-manager
	 * intent is non-null decides if the battery row is added at all.
	 */
	private BackgroundBatteryDialogLoader backgroundBatteryDialogLoader = null;

	/**
	 * The list is created before the context check, so items is non-null even when the method
	 * returns early without adding rows.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		items = new ArrayList<TableRow>();

		Context context = getContext();
		if(context == null){
			return;
		}

		backgroundBatteryDialogLoader = new BackgroundBatteryDialogLoader(context);

		app=TopoGPSApp.getInstance(context);

		preferences = app.getPreferences();
		displayProperties = new DisplayProperties(getResources());
		pixelDensity = displayProperties.getPixelDensity();

		// create rows and sections for the items
		r=getResources();

		/* Display */
        items.add(new SectionHeaderRow(r.getString(R.string.settings_Display_orientation)));

        // The switch starts on when an orientation is already locked; toggling it runs the
        // LOCK_ROW_ID case of didChangeSwitchState.
        boolean displayOrientationLocked=preferences.isDisplayOrientationLocked();
        lockScreenRow=new TitleSwitchRow(r.getString(R.string.settings_Lock), displayOrientationLocked, LOCK_ROW_ID);
        lockScreenRow.setSwitchRowListener(this);
        items.add(lockScreenRow);

		items.add(new SectionHeaderRow(r.getString(R.string.settings_displaySwitchOff)));

		boolean shouldAutoLockDisplay=preferences.shouldAutoLockDisplay();
		displayLockRow=new TitleSwitchRow(r.getString(R.string.settings_displayAutomaticLock), shouldAutoLockDisplay,DISPLAY_LOCK);
		displayLockRow.setSwitchRowListener(this);
		items.add(displayLockRow);

		// Starts with empty text that updateDisplayInfoText fills; the same method runs again when
		// the auto-lock switch changes, so the footer follows the switch.
		displayInfoRow=new SectionFooterRow("");
		updateDisplayInfoText();
		items.add(displayInfoRow);

		/* Tiles */
		items.add(new SectionHeaderRow(r.getString(R.string.settings_Map_tiles)));

		// Toggling this row runs the TILE_WIFI_ROW_ID case, which hands the value to the app
		// rather than writing preferences here.
		boolean allowCellularTileDownload=preferences.getAllowCellularTileDownload();
		tileDownloadRow = new TitleSwitchRow(r.getString(R.string.cache_use_cellular_network), allowCellularTileDownload, TILE_WIFI_ROW_ID);
		tileDownloadRow.setSwitchRowListener(this);
		items.add(tileDownloadRow);

		/* Cache */
		items.add(new SectionHeaderRow(r.getString(R.string.cache_StorageLocationMaps)));

		// onStart reads this description again, so a directory chosen in CacheDirectoryActivity
		// shows on return.
		cacheDirectoryRow = new KeyValueMoreRow(displayProperties, r.getString(R.string.cache_StorageLocation), app.getCacheDirectoriesManager()
				.getCurrentCacheDirectoryDescription(), CACHE_DIRECTORY_ROW_ID);
		items.add(cacheDirectoryRow);

		/* Styles */
		items.add(new SectionHeaderRow(r.getString(R.string.settings_Styles)));

		String style = app.getPreferences().getMapStyle().getName(getResources());
		// Shows the name of the stored map style; onStart resets it after MapStyleSettingsActivity
		// has run.
		mapStyleRow = new KeyValueRow(displayProperties, r.getString(R.string.general_Map), style, 0, MAP_STYLE_ROW_ID);
		items.add(mapStyleRow);

		// The three line rows are created without color or width; onStart sets both from
		// preferences.
		recordLineRow = new TitleLineViewHorizontalRow(displayProperties, r.getString(R.string.lineSetter_record), RECORD_LINE_ROW_ID);
		items.add(recordLineRow);

		planLineRow = new TitleLineViewHorizontalRow(displayProperties, r.getString(R.string.lineSetter_plan), PLAN_LINE_ROW_ID);
		items.add(planLineRow);

		routeLineRow = new TitleLineViewHorizontalRow(displayProperties, r.getString(R.string.lineSetter_route), ROUTE_LINE_ROW_ID);
		items.add(routeLineRow);

		// The marker color is set here and again in onStart, so a color picked in
		// PositionMarkerPickerActivity shows on return.
		positionMarkerRow = new TitlePositionMarkerRow(displayProperties, r.getString(R.string.settings_Position), 10, POSITION_MARKER_ROW_ID);
		positionMarkerRow.setPositionMarkerColor(preferences.getPositionMarkerColor());

		items.add(positionMarkerRow);

		// The last argument counts back from the end of items: 5 covers the map style row, the
		// three line rows and the position marker row, so it must change if rows are added to or
		// removed from this section.
		KeyValueRow.alignLastKeyRows(items, displayProperties.pointsToPixels(10), 5);

		/*Route*/
		items.add(new SectionHeaderRow(r.getString(R.string.routeTable_routes_title)));

		// Route marker switches use id -1 and their own listener, which stores the preference and
		// applies it to both the route manager and the route planner.
		routeDistanceMarkersRow = new TitleSwitchRow(r.getString(R.string.settings_routeDistances),preferences.getShowRouteDistanceMarkers(), -1);
		routeDistanceMarkersRow.setSwitchRowListener((boolean switchIsOn, long id) -> {
			preferences.setShowRouteDistanceMarkers(switchIsOn);
			app.getMapViewManager().getRouteManager().setShowDistanceMarkers(switchIsOn);
			app.getMapViewManager().getRoutePlanner().setShowDistanceMarkers(switchIsOn);
		});
		items.add(routeDistanceMarkersRow);

		routeCourseMarkersRow = new TitleSwitchRow(r.getString(R.string.settings_routeCourseMarkers), preferences.getShowRouteCourseMarkers(), -1);
		routeCourseMarkersRow.setSwitchRowListener((boolean switchIsOn, long id) -> {
			preferences.setShowRouteCourseMarkers(switchIsOn);
			app.getMapViewManager().getRouteManager().setShowCourseMarkers(switchIsOn);
			app.getMapViewManager().getRoutePlanner().setShowCourseMarkers(switchIsOn);
		});
		items.add(routeCourseMarkersRow);

		/* Speech */
		MapAccess mapAccess = app.getMapAccess();
		// The speech switch and its footer are added only with access to the bicycle or the hiking
		// node network layer; otherwise spokenInstructionsRow stays null, and nothing else in this
		// fragment reads it.
		if(mapAccess.hasAccess(AppLayerID.BICYCLE_NODE_NETWORK) || mapAccess.hasAccess(AppLayerID.HIKING_NODE_NETWORK)){
			spokenInstructionsRow = new TitleSwitchRow(r.getString(R.string.settings_speech), preferences.getSpokenInstructions(), -1);
			spokenInstructionsRow.setSwitchRowListener((boolean switchIsOn, long id) -> preferences.setSpokenInstructions(switchIsOn));
			items.add(spokenInstructionsRow);
			items.add(new SectionFooterRow(r.getString(R.string.settings_speechInfo)));
		}

		/* Map views */
		items.add(new SectionHeaderRow(r.getString(R.string.settings_map_add_on_title)));

		locationAccuracyRow = new TitleSwitchRow(r.getString(R.string.settings_location_accuracy), preferences.getShowLocationAccuracy(), -1);
		// Besides storing the preference, the listener turns the accuracy view on or off in the
		// position manager right away.
		locationAccuracyRow.setSwitchRowListener((boolean switchIsOn, long id) -> {
			preferences.setShowLocationAccuracy(switchIsOn);
			app.getMapViewManager().getPositionManager().setShowAccuracyView(switchIsOn);
		});
		items.add(locationAccuracyRow);

		trueNorthRow=new TitleSwitchRow(r.getString(R.string.compass_True_North), preferences.getShowTrueNorthArrow(), -1);
		// Only the preference is written here; nothing is pushed to the map view manager.
		trueNorthRow.setSwitchRowListener((boolean switchIsOn, long id) -> preferences.setShowTrueNorthArrow(switchIsOn));
		items.add(trueNorthRow);

		/* Map */
		items.add(new SectionHeaderRow(getString(R.string.general_Map)));

		additionalMapZoomingInRow=new TitleSwitchRow(r.getString(R.string.settings_AdditionalZoom), preferences.getAllowAdditionalMapZooingIn(), -1);
		// Stores the preference and applies it to the map view manager at once.
		additionalMapZoomingInRow.setSwitchRowListener((boolean switchIsOn, long id) -> {
			preferences.setAllowAdditionalMapZoomingIn(switchIsOn);
			app.getMapViewManager().setAllowAdditionalZoomingIn(switchIsOn);
		});
		items.add(additionalMapZoomingInRow);
		items.add(new SectionFooterRow(r.getString(R.string.settings_AdditionalZoomExplanation)));

		/* Measurement system (metric, imperial etc) */
		items.add(new SectionHeaderRow(r.getString(R.string.som_title)));
		// The row title itself shows the current system with its unit description; onStart resets
		// it after UnitSettingsActivity stores a new one.
		unitSettingsRow = new TitleRow(preferences.getSystemOfMeasurement().getNameWithUnitDescription(getResources()), UNIT_SETTINGS_ROW_ID);
		items.add(unitSettingsRow);

		/* Angle format */
		angleFormatRow = new KeyValueRow(displayProperties, r.getString(R.string.general_Angle), "", ANGLE_FORMAT_ROW_ID);
		// The value starts empty and is first filled in onStart with the stored angle format
		// label; this key is widened by 10 points past its suggested width instead of going
		// through alignLastKeyRows.
		angleFormatRow.setKeyWidth(angleFormatRow.getSuggestedKeyWidth() + displayProperties.pointsToPixels(10));
		items.add(angleFormatRow);

		/* Coordinate types */
		items.add(new SectionHeaderRow(r.getString(R.string.general_Coordinates)));
		// Tapping opens the coordinate types screen, which is launched with the current map
		// bounds.
		displayedCoordinateTypesRow = new TitleRow(r.getString(R.string.settings_DisplayedCoordinateTypes), DISPLAYED_COORDINATE_TYPES_ROW_ID);
		items.add(displayedCoordinateTypesRow);

		/* Search results */
		items.add(new SectionHeaderRow(r.getString(R.string.settings_searchResults)));

		// Handled in the SAVE_AS_WAYPOINT_ROW_ID case of didChangeSwitchState.
		searchResultSaveAsWaypointRow=new TitleSwitchRow(r.getString(R.string.settings_searchSaveWaypoint), preferences.getSaveSearchResultsAsWaypoint(), SAVE_AS_WAYPOINT_ROW_ID);
		searchResultSaveAsWaypointRow.setSwitchRowListener(this);
		items.add(searchResultSaveAsWaypointRow);

		/* Nearby */
		items.add(new SectionHeaderRow(r.getString(R.string.settings_addressTitle)));

		// Handled in the ADDRESS_ROW_ID case of didChangeSwitchState.
		automaticAddressRow = new TitleSwitchRow(r.getString(R.string.settings_addressSetting), preferences.getFindAddressesAutomatically(), ADDRESS_ROW_ID);
		automaticAddressRow.setSwitchRowListener(this);
		items.add(automaticAddressRow);

		/* Camera */
		items.add(new SectionHeaderRow(r.getString(R.string.menu_camera)));

		String photoSize = preferences.getPhotoSize().getTitle(getResources());
		photoSizeRow = new KeyValueRow(displayProperties, r.getString(R.string.settings_photoSize), photoSize, PHOTO_SIZE_ROW_ID);
		items.add(photoSizeRow);

		// A count of 1 aligns only the photo size row just appended.
		KeyValueRow.alignLastKeyRows(items, displayProperties.pointsToPixels(10), 1);

		//*** Buttons ***

		items.add(new SectionHeaderRow(r.getString(R.string.settings_Buttons)));

		// Both volume rows show the action names taken from the stored key profile; onStart reads
		// the profile again after VolumeButtonSettingsActivity.
		MapViewManagerKeyProfile mapViewManagerKeyProfile = preferences.getMapViewManagerKeyProfile();
		String upVolumeAction = mapViewManagerKeyProfile.upVolumeButtonAction.getName(getResources());
		String downVolumeAction = mapViewManagerKeyProfile.downVolumeButtonAction.getName(getResources());

		volumeUpRow = new KeyValueRow(displayProperties, r.getString(R.string.settings_volumeUp), upVolumeAction, VOLUME_UP_ROW_ID);
		volumeDownRow = new KeyValueRow(displayProperties, r.getString(R.string.settings_volumeDown), downVolumeAction, VOLUME_DOWN_ROW_ID);
		items.add(volumeUpRow);
		items.add(volumeDownRow);

		// A count of 2 aligns the volume up and volume down rows together.
		KeyValueRow.alignLastKeyRows(items, displayProperties.pointsToPixels(10), 2);

		/* Android settings */
		items.add(new SectionHeaderRow("Android"));

		androidSettingsRow = new TitleRow(r.getString(R.string.settings_device), ANDROID_SETTINGS_ROW_ID);
		items.add(androidSettingsRow);

		// The battery row is added only when a callable power-manager intent is found;
		// onListItemClick asks the loader again on tap rather than keeping this intent.
		if(backgroundBatteryDialogLoader != null){
			Intent backgroundBatteryIntent = backgroundBatteryDialogLoader.firstCallablePowerManagerIntent();
			if(backgroundBatteryIntent != null){
				androidPowerManagerSettingsRow = new TitleRow(r.getString(R.string.settings_battery), ANDROID_POWERMANAGER_SETTINGS_ROW_ID);
				items.add(androidPowerManagerSettingsRow);
			}
		}

		// This footer is added whether or not the battery row exists.
		items.add(new SectionFooterRow(r.getString(R.string.android_recordingBatteryBackground)));

		/* End */
		items.add(new SectionHeaderRow(""));

		// Set items in the listAdapter
		adapter = new TableAdapter(context, items);
		adapter.setAllEnabled(true); // make all items enabled
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the ListFragment's default view and only sets its background to the table
		// background color; the check covers a null view from super.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if(view != null){
			view.setBackgroundColor(ResourcesTools.getColor(getResources(), R.color.table_background));
		}
		return view;
	}

	/**
	 * Rereads every value that a launched settings activity can change, then calls
	 * notifyDataSetChanged once so the list redraws the updated rows.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		recordLineRow.setColor(preferences.getRecordLineColor());
		recordLineRow.setWidth(preferences.getRecordLineWidth()*pixelDensity);
		planLineRow.setColor(preferences.getPlanLineColor());
		planLineRow.setWidth(preferences.getPlanLineWidth()*pixelDensity);
		// The route row previews the color and width stored at route line index 0.
		routeLineRow.setColor(preferences.getRouteLineColor(0));
		routeLineRow.setWidth(preferences.getRouteLineWidth(0)*pixelDensity);

		cacheDirectoryRow.setValue(app.getCacheDirectoriesManager().getCurrentCacheDirectoryDescription());
		unitSettingsRow.setTitle(preferences.getSystemOfMeasurement().getNameWithUnitDescription(getResources()));
		// The angle row was created with an empty value, so this is where its label first appears.
		angleFormatRow.setValue(preferences.getAngleFormat().getLabel(r));
		positionMarkerRow.setPositionMarkerColor(preferences.getPositionMarkerColor());

		photoSizeRow.setValue(preferences.getPhotoSize().getTitle(getResources()));
		mapStyleRow.setValue(preferences.getMapStyle().getName(getResources()));

		MapViewManagerKeyProfile keyProfile = preferences.getMapViewManagerKeyProfile();
		volumeUpRow.setValue(keyProfile.upVolumeButtonAction.getName(getResources()));
		volumeDownRow.setValue(keyProfile.downVolumeButtonAction.getName(getResources()));

		adapter.notifyDataSetChanged();
	}

	/**
	 * Picks the setting by row id; an id not listed here does nothing.
	 */
	@Override
	public void didChangeSwitchState(boolean checkBoxIsOn, long id) {
		switch((int)id){
			// Turning the switch on stores the orientation the screen has now, as computed by
			// getScreenOrientation. Turning it off stores SCREEN_ORIENTATION_USER. Either way the
			// stored value is read back and applied to the activity at once.
			case LOCK_ROW_ID:
				final Activity activity=getActivity();
				if(checkBoxIsOn){
					// lock
					preferences.setDisplayOrientation(getScreenOrientation());
				} else {
					// unlock
					preferences.setDisplayOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				if(activity!=null)
					activity.setRequestedOrientation(preferences.getDisplayOrientation());
				break;
			case TILE_WIFI_ROW_ID:
				app.setAllowCellularTileDownloading(checkBoxIsOn);
				break;
			case ADDRESS_ROW_ID:
				preferences.setFindAddressesAutomatically(checkBoxIsOn);
				break;
			case SAVE_AS_WAYPOINT_ROW_ID:
				preferences.setSaveSearchResultsAsWaypoint(checkBoxIsOn);
				break;
			// The footer text depends on this preference, so it is rewritten after the new value
			// is stored.
			case DISPLAY_LOCK:
				preferences.setShouldAutoLockDisplay(checkBoxIsOn);
				updateDisplayInfoText();
				break;
		}
	}

	/**
	 * Uses the lock explanation when auto-lock is on and the screen explanation when it is off.
	 */
	private void updateDisplayInfoText(){
		if(preferences.shouldAutoLockDisplay()){
			displayInfoRow.setDescription(r.getString(R.string.settings_lockExplanation));
		} else {
			displayInfoRow.setDescription(r.getString(R.string.settings_screenExplanation));
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TL.v(this, "POS:"+position+" ID: "+id);
		FragmentActivity activity = getActivity();
		// Returns when the fragment has no activity, since the app instance and the
		// coordinate-types launch both need it.
		if(activity == null){
			return;
		}
		final TopoGPSApp app = TopoGPSApp.getInstance(activity);
		try{
			// The record and plan rows open the same activity and differ only in the lineIndexKey
			// extra, -1 for record and -2 for plan; the route row opens a picker instead.
			if((int)id==RECORD_LINE_ROW_ID){
				Intent intent = new Intent(getActivity(), RouteLineActivity.class);
				intent.putExtra("lineIndexKey", -1);
				startActivity(intent);
			}
			if((int)id==PLAN_LINE_ROW_ID){
				Intent intent = new Intent(getActivity(), RouteLineActivity.class);
				intent.putExtra("lineIndexKey", -2);
				startActivity(intent);
			}
			if((int)id==ROUTE_LINE_ROW_ID){
				Intent intent = new Intent(getActivity(), RouteLinePickerActivity.class);
				startActivity(intent);
			}
			if ((int) id == CACHE_DIRECTORY_ROW_ID) {
				Intent intent=new Intent(getActivity(), CacheDirectoryActivity.class);
				startActivity(intent);
			}
			if ((int) id == UNIT_SETTINGS_ROW_ID) {
				Intent intent=new Intent(getActivity(), UnitSettingsActivity.class);
				startActivity(intent);
			}
			if ((int) id == DISPLAYED_COORDINATE_TYPES_ROW_ID) {
				// Passes the WGS bounds of the current base map view to the coordinate types
				// screen.
				DisplayCoordinateTypeSettingsActivity.startFromActivity(activity, app.getMapViewManager().getBaseLayerManager().getMapView().getWGSBounds(), null);
			}
			if ((int) id == ANGLE_FORMAT_ROW_ID) {
				Intent intent=new Intent(getActivity(), AngleUnitSettingsActivity.class);
				startActivity(intent);
			}
			if ((int) id == MAP_STYLE_ROW_ID) {
				Intent intent = new Intent(getActivity(), MapStyleSettingsActivity.class);
				startActivity(intent);
			}
			if((int) id == VOLUME_UP_ROW_ID){
				VolumeButtonSettingsActivity.startVolumeUpFromActivity(getActivity());
			}
			if((int) id == VOLUME_DOWN_ROW_ID){
				VolumeButtonSettingsActivity.startVolumeDownFromActivity((getActivity()));
			}
			// The power-manager intent is looked up again at tap time; the row exists only if it
			// was non-null when the list was built.
			if ((int) id == ANDROID_POWERMANAGER_SETTINGS_ROW_ID) {
				if (backgroundBatteryDialogLoader == null) {
					return;
				}
				Intent intent = backgroundBatteryDialogLoader.firstCallablePowerManagerIntent();
				if(intent != null){
					startActivity(intent);
				}
			}
			if ((int) id == POSITION_MARKER_ROW_ID){
				Intent intent = new Intent(activity, PositionMarkerPickerActivity.class);
				startActivity(intent);
			}
			if ((int) id == PHOTO_SIZE_ROW_ID){
				Intent intent = new Intent(activity, PhotoSizeActivity.class);
				startActivity(intent);
			}
			if ((int) id == ANDROID_SETTINGS_ROW_ID) {
				if (backgroundBatteryDialogLoader == null) {
					return;
				}

				// Opens the loader's device settings intent, and does nothing when it returns
				// null.
				Intent intent = backgroundBatteryDialogLoader.getSettingsIntent();
				if (intent != null) {
					startActivity(intent);
				}
			}
		}catch (Exception e){
			// Do nothing
		}
	}

	// The display rotation is relative to the device's natural orientation, so the natural
	// orientation is first derived from the display size.
	private int getScreenOrientation(){
		Activity activity = getActivity();
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// The metrics give the current rotated size. A portrait-natural phone of 1080x1920 turned
		// to ROTATION_90 reports 1920x1080, so width > height at a 90 rotation takes the first
		// branch and returns LANDSCAPE.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
				(rotation == Surface.ROTATION_90
						|| rotation == Surface.ROTATION_270) && width > height) {
			switch(rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation =
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation =
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				// getRotation yields only the four Surface values, so this default only keeps
				// orientation assigned.
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			// A landscape-natural tablet of 1920x1200 at ROTATION_0 fails both tests and lands
			// here, returning LANDSCAPE. Turned to ROTATION_90 it reports 1200x1920, still fails,
			// and returns PORTRAIT. Square screens also come here, since neither size is greater.
			switch(rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation =
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation =
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}
		return orientation;
	}
}
