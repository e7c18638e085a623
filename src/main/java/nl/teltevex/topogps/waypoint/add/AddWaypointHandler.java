/*
 * Builds and drives the add-waypoint form: a small preview map, a title row, an icon style
 * selector, a description row and an optional route-plan row. Every change to the title or the
 * style builds a fresh Waypoint from the current inputs and pushes it to the preview map and the
 * plan row controller. An empty title field falls back to a suggested title. That suggestion comes
 * first from incrementing the last title stored in preferences, and otherwise from reverse
 * geocoding the point when automatic address lookup is on. saveAndAddToMainMap stores preferences,
 * writes the waypoint through the waypoint cache and adds it to the main map. destroy releases the
 * location service and the rows.
 */
package nl.teltevex.topogps.waypoint.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.positionsearch.AddressProcessor;
import nl.teltevex.topogps.positionsearch.ReverseGeocoder;
import nl.teltevex.topogps.routeplanner.activity.TransportationTypePickerActivity;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.table.newtable.NKeyRow;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTitleEditRow;
import nl.teltevex.topogps.table.newtable.NTitleLongEditRow;
import nl.teltevex.topogps.table.newtable.NTitleWaypointStylesRow;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;
import nl.teltevex.topogps.waypoint.details.NMapElementDetailsMapView;
import nl.teltevex.topogps.waypoint.details.NPlanRowController;
import nl.teltevex.topogps.waypoint.style.StandardWaypointStyles;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleListActivity;
import nl.teltevex.topogps.waypoint.style.WaypointStyleListActivityParameters;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolver;

/** Handles the Add Waypoint Activity **/
class AddWaypointHandler {
    private static final String TITLE_KEY = "title";
    private static final String DESCRIPTION_KEY = "description";
    private static final String SUGGESTED_TITLE_KEY = "suggestedTitle";
    private static final String GEOCODED_SUGGESTED_TITLE_KEY = "isReversedGeocodedSuggestedTitle";

    /**
     * Used whenever the title field is empty. After a restore without a saved suggestion it is the
     * empty string, which makes setState fetch a new one.
     */
    private String suggestedTitle;
    /**
     * True when suggestedTitle came from the reverse geocoder; such titles are never stored as the
     * last entered title.
     */
    private boolean isReversedGeocodedSuggestedTitle = false;

    private final DBPoint wgs;
    private final GPoint truePosition;
    private final MapViewManager parentMapViewManager;
    private final Preferences preferences;

    private final NTitleEditRow titleRow;
    private final NTitleLongEditRow descriptionRow;
    private final NPlanRowController planRowController;
    private final NMapElementDetailsMapView mapView;
    private final LocationServiceConnector locationServiceConnector;
    private final NTitleWaypointStylesRow styleSelectorRow;

    /**
     * Needed to open the style list; destroy clears it, after which the more button does nothing.
     */
    private FragmentActivity parentActivity;

    public AddWaypointHandler(Context context, DBPoint WGS_POINT, GPoint truePosition, MapViewManager parentMapViewManager){
        this.wgs = WGS_POINT;
        this.truePosition = truePosition;
        this.parentMapViewManager = parentMapViewManager;
        preferences = TopoGPSApp.getInstance(context).getPreferences();

        // Display Properties
        Resources resources = context.getResources();
        final String titleString = resources.getString(R.string.general_Title);
        final String descriptionString = resources.getString(R.string.general_Description);
        new DisplayProperties(resources);

        // Title row
        titleRow = new NTitleEditRow(context, titleString, 0L);
        descriptionRow = new NTitleLongEditRow(context, descriptionString, 442L);
        mapView = new NMapElementDetailsMapView(context, parentMapViewManager.getBaseLayerManager().getBaseLayerMapID(), 150);

        styleSelectorRow = new NTitleWaypointStylesRow(context,
                context.getResources().getString(R.string.waypointStyle_Icon), true, 111);
        styleSelectorRow.setStyles(getStyles(parentMapViewManager.getWaypointManager().getWaypointStyleResolver()));

        // Compass, for if Waypoint qualifies for plan row; and location service (to receive location for plan row)
        locationServiceConnector = new LocationServiceConnector(context);
        // The compass is switched on so the plan row's position manager receives headings as well
        // as locations.
        locationServiceConnector.setActivateCompass(true);
        locationServiceConnector.activate(context);

        planRowController = new NPlanRowController(context, parentMapViewManager, mapView.getMapViewManager());
        // Location and compass updates go to the preview map's position manager, which the plan
        // row controller uses, not to the main map.
        locationServiceConnector.addLocationListener(planRowController.getMapViewManager().getPositionManager(), true);
        locationServiceConnector.getCompass().addCompassListener(planRowController.getMapViewManager().getPositionManager());

        // The first preview uses the main map's current scale; later updates in updateWaypoint
        // keep the preview map's own scale.
        mapView.setWaypoint(getWaypoint(), parentMapViewManager.getBaseLayerManager().getMapView().getScale());

        // Only afterTextChanged matters: each edit rebuilds the waypoint, so the preview and plan
        // row show the typed title, or the suggestion once the field is cleared.
        titleRow.getInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                didUpdateTitle();
            }
        });
        titleRow.setNextButtonListener(row -> descriptionRow.getInputEditText().requestFocus());
        styleSelectorRow.setListener(style -> updateWaypoint());
        styleSelectorRow.setMoreListener(this::didTapStyleSelectorMoreButton);
    }

    public FList<NTableRow> getRows(){
        FList<NTableRow> list = new FList<>();
        list.add(mapView.getTableRow());
        list.add(titleRow);
        list.add(styleSelectorRow);
        list.add(descriptionRow);
        // Only the four fixed rows are aligned; the plan row is appended afterwards and is left
        // out of the alignment.
        NKeyRow.alignKeyRows(list, 5.0f);
        // The controller may return no plan row, so the list holds four or five rows.
        list.addIfNotNull(planRowController.getPlanRow(getRoutePlanWaypoint()));

        return list;
    }

    /** Creates a waypoint for the route planner - this uses the current waypoint,
     * but with a different uniqueID and a different type */
    private Waypoint getRoutePlanWaypoint(){
        // getWaypoint builds a new object on each call, so changing the type and ID here never
        // affects the waypoint that gets saved.
        Waypoint waypoint = getWaypoint();
        waypoint.waypointType = WaypointType.SEARCH;
        waypoint.setUniqueID("rp");
        return waypoint;
    }

    public void setParentActivity(FragmentActivity parentActivity){
        planRowController.setParentActivity(parentActivity);
        this.parentActivity = parentActivity;

    }

    public void destroy(Context context){
        // The controller's activity reference is cleared before it is destroyed and the location
        // service is stopped.
        planRowController.setParentActivity(null);
        locationServiceConnector.deactivate(context);
        planRowController.destroy();
        titleRow.destroy();
        mapView.destroy();
        styleSelectorRow.destroy();
        parentActivity = null;
    }

    private void didTapStyleSelectorMoreButton(){
        if (parentActivity==null) {
            return;
        }
        final WaypointStyleListActivityParameters parameters = new WaypointStyleListActivityParameters();
        parameters.selectInitialStyleID = true;
        // The style list opens with the current selection preselected; its result comes back
        // through onActivityResult.
        parameters.initiallySelectedStyleID = styleSelectorRow.getSelectedStyleID();
        parameters.initialFolderLID = null;
        WaypointStyleListActivity.startFromActivity(parentActivity, parentMapViewManager, parameters);
    }


    private void fetchSuggestedTitle(Context context){
        TopoGPSApp app = TopoGPSApp.getInstance(context);

        String preferencesLastWaypointTitle = app.getPreferences().getAddWaypointLastEnteredTitle();
        // An incremented last title always takes precedence; the geocoder is asked only when no
        // increment is possible.
        String newSuggestedTitleFromLastAddedTitle = getNewSuggestedTitleFromLastAddedTitle(preferencesLastWaypointTitle);

        // 1. if there is a suggested title from the previously added waypoint, use that
        if (newSuggestedTitleFromLastAddedTitle !=null) {
            suggestedTitle = newSuggestedTitleFromLastAddedTitle;
            titleRow.setHint(newSuggestedTitleFromLastAddedTitle);
            didUpdateTitle();
            return;
        }

        // 2. otherwise - get suggested title from reverse geocoder
        if (!app.getPreferences().getFindAddressesAutomatically()){
            return;
        }
        ReverseGeocoder reverseGeocoder = new ReverseGeocoder(context);
        // The callback updates the hint and the preview once an address is resolved; a null
        // address, or one that AddressProcessor cannot turn into a waypoint, leaves the suggestion
        // unset.
        reverseGeocoder.reverseGeocode(wgs, address->{
            if (address==null){
                return;
            }
            Waypoint waypoint = AddressProcessor.getWaypoint(address);
            if (waypoint==null){
                return;
            }
            // The flag is set together with the title, so saveEnteredTitleToPreferences will not
            // store this generated title.
            isReversedGeocodedSuggestedTitle = true;
            suggestedTitle = waypoint.getTitle();
            titleRow.setHint(suggestedTitle);
            didUpdateTitle();
        });
    }

    /** Returns a suggested title based on the given last entered title. For instance,
     * "4" => "5"; "AB" => "AC", or null, if no sensible title can be suggested.  */
    private String getNewSuggestedTitleFromLastAddedTitle(String lastAddedWaypointTitle){
        if (lastAddedWaypointTitle ==null){
            return null;
        }
        // A whole-number title is increased by one, so "4" gives "5". A value that Integer.valueOf
        // cannot parse into an int throws, and the result is null.
        if (StringTools.isInteger(lastAddedWaypointTitle)){
            try {
                int lastAddedInt = Integer.valueOf(lastAddedWaypointTitle);
                return String.valueOf(lastAddedInt+1);
            } catch (Exception e) {
                return null;
            }
        }


        // find the longest integer suffix and increase it, keeping the prefix
        // and padding with leading zeros to the original suffix length.
        if (lastAddedWaypointTitle.length()>=2) {
            // Starting at index 1 keeps the prefix non-empty. Because the suffix shrinks as i
            // grows, the first suffix that passes the check is the longest one. The zero padding
            // sets only a minimum width, so "A9" becomes "A10" and "B19" becomes "B20".
            for (int i = 1; i < lastAddedWaypointTitle.length(); i++) {
                String suffix = lastAddedWaypointTitle.substring(i);
                String prefix = lastAddedWaypointTitle.substring(0, i);
                if (StringTools.isInteger(suffix)) {
                    try {
                        int suffixNumber = Integer.valueOf(suffix);
                        return String.format(Locale.getDefault(), "%s%0" + suffix.length() + "d", prefix, suffixNumber + 1);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }

        // At this point, we haven't found any integers. Increase letters of short titles.

        // Case 1: one character: "H" => "I", "d" => "e". "Z" => null, "z" => null
        if (lastAddedWaypointTitle.length()==1){
            char c = lastAddedWaypointTitle.charAt(0);
            // 'z' and 'Z' are excluded so that no letter steps past the end of the alphabet into
            // another character.
            if ((c>='a' && c<'z') || (c>='A' && c<'Z')){
                return String.valueOf((char)(c+1));
            }
        }

        // Case 2: two letters
        if (lastAddedWaypointTitle.length()==2){
            char c1 = lastAddedWaypointTitle.charAt(0);
            char c2 = lastAddedWaypointTitle.charAt(1);
            boolean c1IsChar = (c1>='a' && c1<='z') || (c1>='A' && c1<='Z');
            boolean c2IsChar = (c2>='a' && c2<='z') || (c2>='A' && c2<='Z');

            if (c1IsChar) {
                if (c2IsChar){
                    if (c2 == 'Z'){
                        // consider Z-case: "AZ" => "BA", "zZ" => null
                        if (c1 == 'Z' || c1 == 'z'){
                            return null;
                        }
                        else {
                            // Incrementing the first letter resets the second to the start of its
                            // own case, so "aZ" gives "bA".
                            char c3 = (char) (c1 + 1);
                            return String.valueOf(c3) + "A";
                        }
                    }
                    else if (c2 == 'z'){
                        // consider z-case: "Az" => "Ba", "zz" => null
                        if (c1 == 'Z' || c1 == 'z'){
                            return null;
                        }
                        else {
                            char c3 = (char) (c1 + 1);
                            return String.valueOf(c3) + "a";
                        }
                    }
                    else {
                        return String.valueOf(c1) + String.valueOf((char) (c2 + 1));
                    }
                }
            }
        }

        // don't know what to do...
        return null;
    }

    private void didUpdateTitle(){
        updateWaypoint();
    }



    private void updateWaypoint(){
        Waypoint waypoint = getWaypoint();
        // The preview map's current scale is reused, so rebuilding the waypoint does not change
        // the zoom.
        mapView.setWaypoint(waypoint, mapView.getMapViewManager().getBaseLayerManager().getMapView().getScale());
        planRowController.updateWaypoint(waypoint);
    }

    /** Returns the title that was added by the user, or if none was added, a suggested
     * title */
    private String getTitle(){
        // Returns null when both the field and the suggestion are empty or unset.
        String title = titleRow.getInput();
        if (title==null || title.isEmpty()){
            title = suggestedTitle;
        }
        return title;
    }

    public Waypoint getWaypoint(){
        // Each call stamps a new creation date and sets the update date to the same instant, so a
        // saved waypoint carries the time OK was pressed.
        Waypoint waypoint = new Waypoint(wgs);
        waypoint.setTruePosition(truePosition);
        waypoint.setTitle(getTitle());
        waypoint.setDescription(descriptionRow.getInput());
        waypoint.waypointType = WaypointType.NORMAL;
        waypoint.styleID = styleSelectorRow.getSelectedStyleID();
        waypoint.setCreationDate(new Date());
        waypoint.setUpdatedDate(waypoint.getCreationDate());
        return waypoint;
    }

    private void saveEnteredTitleToPreferences(){
        // don't save generated, reversed geocoded titles
        String enteredTitle = titleRow.getInput();
        if (StringTools.isNullOrEmpty(enteredTitle)){
            enteredTitle = null;
        }
        // A typed title wins. With an empty field, an incremented suggestion is stored, so "5"
        // leads to "6" next time. A geocoded suggestion stores null instead, which stops
        // increments being suggested from it later.
        String title = enteredTitle == null && !isReversedGeocodedSuggestedTitle ? suggestedTitle :enteredTitle;
        preferences.setAddWaypointLastEnteredTitle(title);
    }

    /** Saves the waypoint and adds it to the main map. Returns true if successful */
    public boolean saveAndAddToMainMap(Context context){
        // The waypoint is built before the preferences change; its style ID already comes from the
        // selector.
        final Waypoint waypoint = getWaypoint();

        saveEnteredTitleToPreferences();
        saveLastUsedStyleIDs();
        final String selectedStyleID = styleSelectorRow.getSelectedStyleID();
        // The chosen style becomes the current style in both the resolver and preferences, so
        // getStyles lists it first the next time.
        parentMapViewManager.getWaypointManager().getWaypointStyleResolver().setCurrentStyle(selectedStyleID);
        preferences.setCurrentWaypointStyleID(selectedStyleID);

        UserData userData = TopoGPSApp.getInstance(context).getUserData();

        try {
            // The cache is closed whether or not saving succeeds. Any exception, from saveItem or
            // from addWaypoint, returns false and keeps the Activity open.
            try (WaypointCache waypointCache = userData.createWaypointCache()) {
                waypointCache.getMetadataCache().saveItem(waypoint);
                parentMapViewManager.getWaypointManager().addWaypoint(waypoint, true, true);
            }
            return true;
        } catch (Exception e){
            return false;
        }
    }

    public void setState(Context context, Bundle savedInstanceState){
        if (savedInstanceState !=null) {
            String title = savedInstanceState.getString(TITLE_KEY, "");
            String description = savedInstanceState.getString(DESCRIPTION_KEY, "");
            titleRow.setInput(title);
            descriptionRow.setInput(description);
            // saveState skips a null suggestion, so a missing value restores as "", which the
            // check below treats as absent and refetches.
            this.suggestedTitle = savedInstanceState.getString(SUGGESTED_TITLE_KEY, "");
            this.isReversedGeocodedSuggestedTitle = savedInstanceState.getBoolean(GEOCODED_SUGGESTED_TITLE_KEY, false);
            titleRow.setHint(suggestedTitle);

        }
        // Runs on first creation, and after a restore only when no suggestion was saved; a
        // restored suggestion, geocoded or not, is not fetched again.
        if (suggestedTitle == null || suggestedTitle.isEmpty()){
            fetchSuggestedTitle(context);
        }
    }

    private void saveLastUsedStyleIDs(){
        FList<WaypointStyle> styles = styleSelectorRow.getStyles();
        // Stores the IDs of every style currently shown in the selector, in order; getStyles reads
        // them back right after the current style.
        preferences.setLastUsedAddWaypointStyleIDs(styles.compactMap(WaypointStyle::getUniqueID));
    }

    public void saveState(Bundle outState){
        outState.putString(TITLE_KEY, titleRow.getInput());
        outState.putString(DESCRIPTION_KEY, descriptionRow.getInput());
        outState.putBoolean(GEOCODED_SUGGESTED_TITLE_KEY, isReversedGeocodedSuggestedTitle);

        if (suggestedTitle != null){
            outState.putString(SUGGESTED_TITLE_KEY, suggestedTitle);
        }
    }

    /** Handles results of the transportation type picker and the waypoint style list */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the transportation type chosen in the picker to the main map's route planner,
        // with default settings.
        if (requestCode == RequestID.ROUTE_PLANNER_TRANSPORTATION_TYPE_PICKER.ordinal() && resultCode == Activity.RESULT_OK) {
            TransportationType transportationType = TransportationTypePickerActivity.processResultIntent(data);
            if (transportationType != null) {
                parentMapViewManager.getRoutePlanner().setTransportationMethod(new TransportationMethod(transportationType, new TransportationTypeSettings()));
            }
        }

        // processResult returns null for unrelated requests. A result makes the chosen style
        // current, then rebuilds the list so that style comes first and is selected at index 0.
        final WaypointStyleListActivity.Result result = WaypointStyleListActivity.processResult(requestCode, resultCode, data);
        if (result != null) {

            parentMapViewManager.getWaypointManager().getWaypointStyleResolver().setCurrentStyle(result.selectedStyleID);
            styleSelectorRow.setStyles(getStyles(parentMapViewManager.getWaypointManager().getWaypointStyleResolver()));
            styleSelectorRow.scrollToStart();
            styleSelectorRow.select(0);
            updateWaypoint();
        }
    }

    public void onResume(){
        requestFocus();
        // The style row is rebuilt on every resume, so changes to the resolver's current style or
        // to the stored last-used IDs appear in it.
        styleSelectorRow.setStyles(getStyles(parentMapViewManager.getWaypointManager().getWaypointStyleResolver()));
        updateWaypoint();
    }

    public void requestFocus(){
        titleRow.requestFocus();
    }

    private FList<WaypointStyle> getStyles(WaypointStyleResolver waypointStyleResolver){
        FList<String> lastUsedStyleIDs = preferences.getLastUsedAddWaypointStyleIDs();
        // The LinkedHashSet keeps the first position of each ID and drops repeats. Example:
        // current "x", last used ["y","x"], circle styles ["x","z"] give x, y, z.
        LinkedHashSet<String> styleIDs = new LinkedHashSet<>();

        // first add current style and last used styles
        styleIDs.add(waypointStyleResolver.getCurrentStyle().uniqueID);
        styleIDs.addAll(lastUsedStyleIDs);

        // next add some standard style ids
        final StandardWaypointStyles standardWaypointStyles = new StandardWaypointStyles();
        FList<WaypointStyle> categoryStyles = standardWaypointStyles.getCategoryStyles().get(StandardWaypointStyles.Category.CIRCLE);
        if (categoryStyles!=null) {
            for (WaypointStyle style : categoryStyles) {
                styleIDs.add(style.uniqueID);
            }
        }

        // then convert styleIDs to WaypointStyles
        FList<WaypointStyle> waypointStyles = new FList<>();
        for (String styleID : styleIDs){
            // Each ID is resolved through the resolver, and its result is added in set order.
            waypointStyles.add(waypointStyleResolver.getStyle(styleID));
        }
        return waypointStyles;
    }
}
