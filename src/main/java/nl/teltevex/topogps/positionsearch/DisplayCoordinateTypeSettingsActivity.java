/*
 * Shows one on/off switch row for each displayable coordinate projection and saves the switch
 * states back as the user's chosen projections. onCreate compares every displayable ID with the
 * stored preference. Enabled ones get a switched-on row first. Disabled ones get a switched-off
 * row only if their area meets the bounds or point passed in the intent. storeSettings reads the
 * inherited rows list back into projection IDs and writes them both to Preferences and to the
 * DisplayCoordinates singleton; it runs on back press and again on stop. startFromActivity is the
 * entry point that packs the optional bounds and point into the intent extras read here.
 */
package nl.teltevex.topogps.positionsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitleSwitchRow;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;

public class DisplayCoordinateTypeSettingsActivity extends TableRowActivity {

    /**
     * Intent extra keys written by startFromActivity and read by getWGSBounds and getWGSPoint; the
     * point travels as two separate doubles.
     */
    private static final String INTENT_KEY_WGS_BOUNDS = "wgsBounds";
    private static final String INTENT_KEY_WGS_LAT    = "lat";
    private static final String INTENT_KEY_WGS_LON    = "lon";
    private final DisplayCoordinates displayCoordinates = DisplayCoordinates.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(this.getResources().getString(R.string.settings_DisplayedTypes));

        FList<ProjectionID> rows = new FList<>();


        // Fill list with enabled and disabled projectionIDs
        FList<ProjectionID> enabledProjectionIDs  = new Preferences(this).getDisplayableProjectionIDs();
        // The result keeps the order of getAllDisplayableProjectionIDs, not of the preference
        // list. Stored IDs that are not in the displayable list get no row, so they are dropped at
        // the next save.
        FList<ProjectionID> enabledVisibleProjectionIDs = displayCoordinates.getAllDisplayableProjectionIDs().filter(enabledProjectionIDs::contains);
        FList<ProjectionID> disabledProjectionIDs = displayCoordinates.getAllDisplayableProjectionIDs().filter(projectionID -> !enabledProjectionIDs.contains(projectionID));


        // Add enabledVisibleProjectionIDs to table
        for(ProjectionID projectionID : enabledVisibleProjectionIDs){
            // The raw value is used as the row ID so getEnabledProjectionIDs can map each switch
            // back to a ProjectionID.
            TitleSwitchRow row = new TitleSwitchRow(displayCoordinates.veryLongDescription(projectionID),
                    true,
                    projectionID.getRawValue());
            this.rows.add(row);
        }

        // Add disabled rows to list
        FPair<FList<ProjectionID>,FList<ProjectionID>> pair   = splitIntoVisibleAndNotVisible(disabledProjectionIDs, getWGSBounds(), getWGSPoint());
        FList<ProjectionID>                            disabledVisibleProjectionIDs    = pair.first;

        // Add disabledVisibleProjectionIDs to table
        for(ProjectionID projectionID : disabledVisibleProjectionIDs){
            TitleSwitchRow row = new TitleSwitchRow(displayCoordinates.veryLongDescription(projectionID),
                    false,
                    projectionID.getRawValue());
            this.rows.add(row);
        }
    }

    /**
     * Returns the visible map bounds from the intent, or null when the activity was started
     * without them.
     */
    private WGSBounds getWGSBounds(){
        Intent intent = getIntent();
        if(intent == null){
            return null;
        }
        return intent.getParcelableExtra(INTENT_KEY_WGS_BOUNDS);
    }

    /**
     * Rebuilds the selected point from its two doubles, with x as latitude and y as longitude, as
     * startFromActivity writes them. Both extras must be present, otherwise the result is null. A
     * point that WGSPoint.isValid rejects also gives null, and the split then uses only the
     * bounds, if any.
     */
    private DBPoint getWGSPoint(){
        Intent intent = getIntent();
        if(intent == null){
            return null;
        }
        if(!intent.hasExtra(INTENT_KEY_WGS_LAT) || !intent.hasExtra(INTENT_KEY_WGS_LON)){
            return null;
        }
        double lat = intent.getDoubleExtra(INTENT_KEY_WGS_LAT, 1000.0);
        double lon = intent.getDoubleExtra(INTENT_KEY_WGS_LON, 1000.0);

        DBPoint wgsPoint = new DBPoint(lat, lon);

        if(WGSPoint.isValid(wgsPoint)){
            return wgsPoint;
        }
        return null;
    }

    @Override
    protected void onStop() {
        // Saving in onStop as well as on back press keeps the choice when the user leaves some
        // other way; after a back press the second call writes the same list again.
        storeSettings();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        storeSettings();
        super.onBackPressed();
    }

    /**
     * The same list goes to Preferences for later launches and to DisplayCoordinates for the
     * running process.
     */
    private void storeSettings(){
        Preferences                preferences   = new Preferences(this);
        FList<ProjectionID>        rowProjectionIDs = getEnabledProjectionIDs();

        preferences.setDisplayableProjectionIDs(rowProjectionIDs);
        displayCoordinates.setUserAllowedProjectionIDs(rowProjectionIDs);
    }

    /**
     * Collects the IDs of switched-on rows in table order. addIfNotNull skips any row ID for which
     * withRawValue gives null.
     */
    private FList<ProjectionID> getEnabledProjectionIDs(){

        FList<ProjectionID> enabledProjectionIDs = new FList<>();

        for(TableRow row : rows){
            if(row instanceof TitleSwitchRow) {
                TitleSwitchRow switchRow = (TitleSwitchRow)row;
                if(switchRow.getSwitchState()){
                    enabledProjectionIDs.addIfNotNull(ProjectionID.withRawValue((int)switchRow.getID()));
                }
            }
        }
        return enabledProjectionIDs;
    }

    /**
     * A null bounds or point simply leaves out its extras, and getWGSBounds or getWGSPoint then
     * return null.
     */
    public static void startFromActivity(Activity activity, WGSBounds visibleWGSBounds, DBPoint selectedPixelWGSPoint){
        Intent intent = new Intent(activity, DisplayCoordinateTypeSettingsActivity.class);
        if(visibleWGSBounds != null) {
            intent.putExtra(INTENT_KEY_WGS_BOUNDS, visibleWGSBounds);
        }
        if(selectedPixelWGSPoint != null) {
            intent.putExtra(INTENT_KEY_WGS_LAT, selectedPixelWGSPoint.x);
            intent.putExtra(INTENT_KEY_WGS_LON, selectedPixelWGSPoint.y);
        }
        activity.startActivity(intent);
    }

    /**
     * Sorts projections by whether their WGS bounds meet the visible bounds or, when there are no
     * bounds, contain the selected point; bounds win when both are given. A projection without
     * bounds always counts as visible. With neither argument the input list itself comes back as
     * first, and notVisible is empty. Example: bounds are given, projection A's bounds intersect
     * them and B's do not, so the result is ([A], [B]).
     */
    private FPair<FList<ProjectionID>, FList<ProjectionID>> splitIntoVisibleAndNotVisible(FList<ProjectionID> projectionIDs, WGSBounds visibleWGSBounds, DBPoint selectedPixelWGSPoint){
        FList<ProjectionID> visible    = new FList<>();
        FList<ProjectionID> notVisible = new FList<>();

        if(visibleWGSBounds != null){
            for(ProjectionID projectionID : projectionIDs){
                WGSBounds projectionBounds = projectionID.getWGSBounds();
                if(projectionBounds != null){
                    if(projectionBounds.intersects(visibleWGSBounds)){
                        visible.add(projectionID);
                    }else{
                        notVisible.add(projectionID);
                    }
                }else {
                    visible.add(projectionID);
                }
            }
            projectionIDs = visible;

        }else if(selectedPixelWGSPoint != null){
            for(ProjectionID projectionID : projectionIDs){
                WGSBounds projectionBounds = projectionID.getWGSBounds();
                if(projectionBounds != null){
                    if(projectionBounds.contains(selectedPixelWGSPoint)){
                        visible.add(projectionID);
                    }else{
                        notVisible.add(projectionID);
                    }
                }else {
                    visible.add(projectionID);
                }

            }
            projectionIDs = visible;
        }
        return new FPair<>(projectionIDs, notVisible);
    }
}
