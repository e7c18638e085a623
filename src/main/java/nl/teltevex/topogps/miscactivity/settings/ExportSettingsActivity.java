/*
 * Edits a FileExportParameters object handed over by a fragment and returns it as the activity
 * result when back is pressed. onCreate builds the list of selectable spatial reference systems.
 * It then restores the parameters (saved state first, then the intent, then defaults), reads the
 * exported item types and builds the rows. Switch and spinner listeners write straight into
 * exportParameters. Changes that alter which rows appear call updateRows, which rebuilds the
 * shared items list. The two pixel sliders have no listeners here; their values are copied into
 * the parameters only by updateExportParameters, on rebuild, on save and on back.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.TracksJoinMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointDataFormat;
import nl.teltevex.topogps.dataimpexp.mapscreenshot.MapScreenshotImageType;
import nl.teltevex.topogps.dataimpexp.share.ExportedItemType;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.table.old.KeyValueRow;
import nl.teltevex.topogps.table.old.SectionFooterRow;
import nl.teltevex.topogps.table.old.SectionHeaderRow;
import nl.teltevex.topogps.table.old.SpinnerRow;
import nl.teltevex.topogps.table.old.TableAdapter;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitlePixelSliderRow;
import nl.teltevex.topogps.table.old.TitleSpinnerRow;
import nl.teltevex.topogps.table.old.TitleSwitchRow;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;

public class ExportSettingsActivity extends TableRowActivity {

    /**
     * Used both as the intent extra key and as the saved-state bundle key, so getExportParameters
     * reads the same key from either place.
     */
    public static final String INTENT_KEY_PARAMETERS = "pars";
    private static final String INTENT_KEY_EXPORTED_ITEM_TYPES = "exportedItemTypes";

    /**
     * The item types are passed as their raw integer values in an integer list.
     * readExportedItemTypes turns them back into enum values. Request code 0 is used, and the
     * edited parameters come back through the fragment's activity result.
     */
    public static void startActivity(Fragment fragment, FileExportParameters fileExportParameters, HashSet<ExportedItemType> exportedItemTypes) {
        final Intent intent = new Intent(fragment.getContext(), ExportSettingsActivity.class);
        intent.putExtra(INTENT_KEY_PARAMETERS, fileExportParameters);
        final ArrayList<Integer> list = new ArrayList<>();
        for(final ExportedItemType itemType : exportedItemTypes){
            list.add(itemType.getRawValue());
        }
        intent.putIntegerArrayListExtra(INTENT_KEY_EXPORTED_ITEM_TYPES, list);
        fragment.startActivityForResult(intent, 0);
    }

    private FileExportParameters exportParameters = new FileExportParameters();
    /**
     * fillRows clears and refills this same list instance instead of assigning a new list.
     */
    private ArrayList<TableRow> items = new ArrayList<>();

    /**
     * The compression, slider, tile and join rows are created once in createRows and reused by
     * every fillRows, so their current state survives rebuilds. The spinner rows are recreated
     * each time.
     */
    private TitleSwitchRow compressionRow;
    private TitlePixelSliderRow screenshotWidthSliderRow;
    private TitlePixelSliderRow screenshotHeightSliderRow;
    private TitleSwitchRow tileDownloadRow;
    private TitleSwitchRow routeTracksJoinCell = null;
    private HashSet<ExportedItemType> exportItemTypes = new HashSet<>();
    /**
     * Records whether the last fillRows added the SRS section; updateRowsIfNecessary compares it
     * with shouldAddSRSRow.
     */
    private boolean showsSRSRow = false;
    /**
     * Spinner order for the SRS row: the index selected in the spinner is the index into this
     * list.
     */
    private FList<FPair<ProjectionID, String>> suportedSRS_IDs = new FList<>();//projection and description

    /**
     * Precedence is saved instance state, then the launching intent, then a fresh default. On
     * first launch savedInstanceState is null, so the intent's parameters are used.
     */
    private FileExportParameters getExportParameters(final Bundle savedInstanceState){
        if(savedInstanceState!=null){
            final FileExportParameters pars = savedInstanceState.getParcelable(INTENT_KEY_PARAMETERS);
            if(pars!=null){
                return pars;
            }
        }
        final Intent intent = this.getIntent();
        if(intent!=null){
            final FileExportParameters pars = intent.getParcelableExtra(INTENT_KEY_PARAMETERS);
            if(pars!=null){
                return pars;
            }
        }
        return new FileExportParameters();
    }

    /**
     * Leaves exportItemTypes empty when there is no intent or no list. Raw values for which
     * createWithRawValue returns null are skipped. With an empty set, no route or waypoint format
     * rows, no SRS section and no GPX section are shown.
     */
    private void readExportedItemTypes(){
        final Intent intent = this.getIntent();
        if(intent==null){
            return;
        }
        final ArrayList<Integer> list = intent.getIntegerArrayListExtra(INTENT_KEY_EXPORTED_ITEM_TYPES);
        if(list==null){
            return;
        }

        for(final Integer i : list){
            final ExportedItemType exportedItemType = ExportedItemType.createWithRawValue(i);
            if(exportedItemType!=null){
                exportItemTypes.add(exportedItemType);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        suportedSRS_IDs.clear();

        addToSupportedSRSIDs(ProjectionID.WGS84);
        addToSupportedSRSIDs(ProjectionID.WGS84_DEGREE_MINUTES);
        addToSupportedSRSIDs(ProjectionID.WGS84_DEGREE_MINUTES_SECONDS);
        addToSupportedSRSIDs(ProjectionID.RD);

        addToSupportedSRSIDs(ProjectionID.LAMBERT93);
        addToSupportedSRSIDs(ProjectionID.LAMBERT2008);
        addToSupportedSRSIDs(ProjectionID.OSNG);

        addToSupportedSRSIDs(ProjectionID.UTM_GERMANY);
        addToSupportedSRSIDs(ProjectionID.UTM_DENMARK);
        addToSupportedSRSIDs(ProjectionID.UTM_NORWAY);
        addToSupportedSRSIDs(ProjectionID.UTM_FINLAND);
        addToSupportedSRSIDs(ProjectionID.SWEREF99TM);
        addToSupportedSRSIDs(ProjectionID.SWEREF99TM_REVERSED);
        addToSupportedSRSIDs(ProjectionID.RT90_2D5_GON_V);
        addToSupportedSRSIDs(ProjectionID.NZTM2000);
        addToSupportedSRSIDs(ProjectionID.NZTM2000_REVERSED);
        addToSupportedSRSIDs(ProjectionID.ESTONIA97);
        addToSupportedSRSIDs(ProjectionID.SLOVENIA96);
        addToSupportedSRSIDs(ProjectionID.LUXEMBOURG1930);
        addToSupportedSRSIDs(ProjectionID.SWITZERLAND_LV03);
        addToSupportedSRSIDs(ProjectionID.SWITZERLAND_LV95);
        addToSupportedSRSIDs(ProjectionID.GK3_DHDN_MERGED_INPUT);
        addToSupportedSRSIDs(ProjectionID.FAROE_TM);
        addToSupportedSRSIDs(ProjectionID.ISN93);
        addToSupportedSRSIDs(ProjectionID.GDA94);

        // Each loop tries every code in its range. For example, 25828 to 25837 is ten attempts.
        // Only codes for which withEPSGCode returns a ProjectionID are added, so the spinner lists
        // only ids the app knows.
        for (int i = 25828; i <= 25837; i++) {
            final ProjectionID projectionID = ProjectionID.withEPSGCode(i);
            if(projectionID!=null) {
                addToSupportedSRSIDs(projectionID);
            }
        }
        for (int i = 32601; i <= 32660; i++) {
            final ProjectionID projectionID = ProjectionID.withEPSGCode(i);
            if(projectionID!=null) {
                addToSupportedSRSIDs(projectionID);
            }
        }
        for (int i = 32701; i <= 32760; i++) {
            final ProjectionID projectionID = ProjectionID.withEPSGCode(i);
            if(projectionID!=null) {
                addToSupportedSRSIDs(projectionID);
            }
        }
        for (int i = 28348; i <= 28358; i++) {
            final ProjectionID projectionID = ProjectionID.withEPSGCode(i);
            if(projectionID!=null) {
                addToSupportedSRSIDs(projectionID);
            }
        }

        // The order matters. createRows and fillRows read their initial switch, spinner and slider
        // states from exportParameters and exportItemTypes, so those must be set first. fillRows
        // also uses the slider rows that createRows builds.
        this.exportParameters = this.getExportParameters(savedInstanceState);
        readExportedItemTypes();
        createRows();
        fillRows();
        setupActionBarWithTitleResourceID(R.string.settings_ExportTitle);
        setupListAdapterWithItems(items);
    }

    /**
     * The description falls back through three levels. It starts as "epsg:" plus the code. It is
     * replaced by the projection's very long description when there is one. For the three WGS84
     * ids, it is replaced by a dedicated string resource.
     */
    private void addToSupportedSRSIDs(final ProjectionID projectionID){
        final ProjectionBase projection = ProjectionSelector.getProjection(projectionID);
        String description = "epsg:" + projectionID.getEPSGCode();

        final ProjectionDescription projectionDescription = projection.getProjectionDescription();
        if (projectionDescription != null) {
            description = projectionDescription.veryLongDescription(getResources());
        }

        // No default branch: every other id keeps the description chosen above.
        switch (projectionID) {
            case WGS84:
                description = getResources().getString(R.string.addCoordinate_wgsD);
                break;
            case WGS84_DEGREE_MINUTES:
                description = getResources().getString(R.string.addCoordinate_wgsDM);
                break;
            case WGS84_DEGREE_MINUTES_SECONDS:
                description = getResources().getString(R.string.addCoordinate_wgsDMS);
                break;
        }
        this.suportedSRS_IDs.add(new FPair<ProjectionID, String>(projectionID, description));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Slider positions are not written back by listeners, so they are copied into
        // exportParameters before the parameters are saved.
        updateExportParameters();
        savedInstanceState.putParcelable(INTENT_KEY_PARAMETERS, this.exportParameters);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Always returns RESULT_OK with the edited parameters. The slider values are copied first, and
     * setResult runs before super.onBackPressed finishes the activity, so the result is delivered.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        updateExportParameters();
        intent.putExtra(INTENT_KEY_PARAMETERS, this.exportParameters);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    protected void setupActionBarWithTitleResourceID(final int actionBarTitleResourceID){
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        if(actionBar !=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            final String actionBarTitle = this.getResources().getString(actionBarTitleResourceID);
            actionBar.setTitle(actionBarTitle);
            actionBar.show();
        }
    }

    /**
     * Wraps the items list in a TableAdapter and enables every row, so all rows respond to touch.
     */
    protected void setupListAdapterWithItems(final ArrayList<TableRow> items){
        this.adapter = new TableAdapter(this ,items);
        this.adapter.setAllEnabled(true);
        this.setListAdapter(adapter);
    }

    /**
     * Builds the rows whose instances persist across rebuilds. Toggling compression switches
     * between ZIP and NONE and rebuilds all rows. The route and waypoint spinner labels come from
     * filenameExtension(compressionMethod, ...), so they must be regenerated.
     */
    private void createRows() {
        setupSliderRows();

        this.compressionRow = new TitleSwitchRow(
                gs(R.string.settings_CompressData),
                this.exportParameters.compressionMethod!=FileExportCompressionMethod.NONE, -1);
        this.compressionRow.setSwitchRowListener((isOn,row) -> {
            exportParameters.compressionMethod = (isOn?FileExportCompressionMethod.ZIP:FileExportCompressionMethod.NONE);
            updateRows();
        });

        this.tileDownloadRow = new TitleSwitchRow(this.getResources().getString(R.string.cache_use_cellular_network),this.exportParameters.mapScreenshotParameters.allowCellularTileDownloads, -1);
        // Only updates the field, because no other row depends on this setting.
        this.tileDownloadRow.setSwitchRowListener((isOn,row) -> exportParameters.mapScreenshotParameters.allowCellularTileDownloads = isOn);

        this.routeTracksJoinCell = new TitleSwitchRow(getResources().getString(R.string.export_gpxJoin),this.exportParameters.gpxExportParameters.tracksJoinMethod== TracksJoinMethod.JOIN_CONSECUTIVE, -1);
        // On maps to JOIN_CONSECUTIVE and off to NONE. The switch starts on only when the current
        // method is JOIN_CONSECUTIVE, so any other method shows as off.
        this.routeTracksJoinCell.setSwitchRowListener((isOn,row) -> exportParameters.gpxExportParameters.tracksJoinMethod = (isOn?TracksJoinMethod.JOIN_CONSECUTIVE:TracksJoinMethod.NONE));
    }

    /**
     * Both sliders share the same 30 selectable sizes, from 300 to 3000. Their pixel values are
     * set later, in fillRows, from the parameters.
     */
    private void setupSliderRows(){
        final int[] listOfPixelSizesAvailableforSelection = new int[]{300,350,400,450,500,512,550,600,650,700,750,768,800,850,900,950,1000,1024,1100,1200,1300,1400,1500,1536,1600,1800,2000,2048,2500,3000};
        this.screenshotWidthSliderRow = new TitlePixelSliderRow(
                this.displayProperties,
                this.getResources().getString(R.string.general_Width), -1,
                listOfPixelSizesAvailableforSelection);
        this.screenshotHeightSliderRow = new TitlePixelSliderRow(
                this.displayProperties,
                this.getResources().getString(R.string.general_Height), -1,
                listOfPixelSizesAvailableforSelection);
    }

    /**
     * The spinner shows the filename extensions of JPG and PNG, in that order. The initial index
     * is the one matching the current image type, or 0 if neither matches. The selected index i
     * maps back through formats[i].
     */
    private TitleSpinnerRow createScreenshotFormatRow(){
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int initialItemIndex=0;
        final MapScreenshotImageType[] formats = new MapScreenshotImageType[]{MapScreenshotImageType.JPG,MapScreenshotImageType.PNG};

        for(int i=0;i<formats.length;i++){
            final MapScreenshotImageType imageType = formats[i];
            spinnerAdapter.add(imageType.getFilenameExtension());
            if(imageType==this.exportParameters.mapScreenshotParameters.imageType){
                initialItemIndex=i;
            }
        }

        return new TitleSpinnerRow(this.displayProperties, getResources().getString(R.string.settings_File_format), spinnerAdapter, initialItemIndex, (i, id) -> {
            exportParameters.mapScreenshotParameters.imageType = formats[i];
            // Rebuilds only when the SRS row's visibility no longer matches shouldAddSRSRow.
            updateRowsIfNecessary();
        });
    }

    /**
     * The spinner lists every FileExportRouteDataFormat in enum order, so the selected index maps
     * back through formats[i]. The initial index falls back to 0 when no constant matches the
     * current route format.
     */
    private TitleSpinnerRow createRouteFormatRow(){
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int initialItemIndex=0;
        final FileExportRouteDataFormat[] formats = FileExportRouteDataFormat.values();

        for(int i=0;i<formats.length;i++){
            final FileExportRouteDataFormat format = formats[i];
            spinnerAdapter.add(format.filenameExtension(this.exportParameters.compressionMethod,false));
            if(format==this.exportParameters.routeFormat){
                initialItemIndex=i;
            }
        }

        return new TitleSpinnerRow(this.displayProperties, getResources().getString(R.string.export_routeDataFormat), spinnerAdapter, initialItemIndex, (i, id) -> {
            exportParameters.routeFormat = formats[i];
            // Always rebuilds, because the route format decides both the SRS section and whether
            // the GPX join section appears.
            updateRows();
        });
    }

    /**
     * Same pattern as the route spinner, but it uses updateRowsIfNecessary. Of the rows here, only
     * the SRS section depends on the waypoint format.
     */
    private TitleSpinnerRow createWaypointFormatRow(){
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int initialItemIndex=0;
        final FileExportWaypointDataFormat[] formats = FileExportWaypointDataFormat.values();

        for(int i=0;i<formats.length;i++){
            final FileExportWaypointDataFormat format = formats[i];
            spinnerAdapter.add(format.filenameExtension(this.exportParameters.compressionMethod,false));
            if(format==this.exportParameters.waypointFormat){
                initialItemIndex=i;
            }
        }

        return new TitleSpinnerRow(this.displayProperties, getResources().getString(R.string.export_waypointDataFormat), spinnerAdapter, initialItemIndex, (i, id) -> {
            exportParameters.waypointFormat = formats[i];
            updateRowsIfNecessary();
        });
    }

    /**
     * True when at least one exported type uses a format that supports a custom SRS. For example,
     * a route in a supporting format gives true even if the waypoint format does not support one.
     */
    private boolean shouldAddSRSRow(){
        if(this.exportItemTypes.contains(ExportedItemType.ROUTE) && this.exportParameters.routeFormat.supportsCustomSRS()){
            return true;
        }
        if(this.exportItemTypes.contains(ExportedItemType.WAYPOINT) && this.exportParameters.waypointFormat.supportsCustomSRS()){
            return true;
        }
        return false;
    }

    private void updateRowsIfNecessary(){
        final boolean shouldAddSRSRow = shouldAddSRSRow();
        // Rebuilds only when the desired and the current SRS visibility differ, in either
        // direction.
        if((shouldAddSRSRow && this.showsSRSRow==false) ||(shouldAddSRSRow==false && this.showsSRSRow)){
            updateRows();
        }

    }

    /**
     * The initial index is the entry whose id equals preferredSRS_ID, or 0 if none matches.
     * Selecting an entry only sets the field and triggers no rebuild.
     */
    private SpinnerRow createSRSRow(){
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int initialItemIndex=0;

        for(int i=0;i<this.suportedSRS_IDs.size();i++){
            final FPair<ProjectionID, String> projectionID_and_description = this.suportedSRS_IDs.get(i);
            spinnerAdapter.add(projectionID_and_description.second);
            if(projectionID_and_description.first==this.exportParameters.preferredSRS_ID){
                initialItemIndex=i;
            }
        }
        return new SpinnerRow(spinnerAdapter, initialItemIndex, (i, id) -> {
            final FPair<ProjectionID, String> pair = this.suportedSRS_IDs.getSafe(i);
            // When getSafe yields null for the index, WGS84 is stored instead.
            this.exportParameters.preferredSRS_ID = (pair==null ? ProjectionID.WGS84 : pair.first);
        });
    }

    /**
     * Rebuilds the whole row list in display order: geodata formats and compression, then the
     * optional SRS section, then the optional GPX section, then the map screenshot rows, then map
     * tiles. It also records showsSRSRow for updateRowsIfNecessary.
     */
    private void fillRows(){
        items.clear();

        items.add(new SectionHeaderRow(gs(R.string.export_geodata)));
        if(this.exportItemTypes.contains(ExportedItemType.ROUTE)){
            items.add(createRouteFormatRow());
        }
        if(this.exportItemTypes.contains(ExportedItemType.WAYPOINT)){
            items.add(createWaypointFormatRow());
        }

        items.add(this.compressionRow);

        if(shouldAddSRSRow()){
            this.showsSRSRow = true;
            items.add(new SectionHeaderRow(this.getResources().getString(R.string.general_srs)));
            items.add(createSRSRow());
        }
        else{
            this.showsSRSRow = false;
        }

        // The join switch is shown only when routes are exported as GPX. Its stored value is kept
        // even while the row is hidden.
        if(this.exportItemTypes.contains(ExportedItemType.ROUTE) && this.exportParameters.routeFormat== FileExportRouteDataFormat.GPX) {
            items.add(new SectionHeaderRow(this.getResources().getString(R.string.export_gpxParameters)));
            items.add(this.routeTracksJoinCell);
            items.add(new SectionFooterRow(this.getResources().getString(R.string.export_gpxExplanationJoin)));
        }

        items.add(new SectionHeaderRow(gs(R.string.general_Map)));
        items.add(createScreenshotFormatRow());
        // updateRows copies the slider values into the parameters before calling this method, so
        // resetting the sliders here keeps the user's latest positions.
        screenshotWidthSliderRow.setPixels(exportParameters.mapScreenshotParameters.preferredPixelWidth);
        screenshotHeightSliderRow.setPixels(exportParameters.mapScreenshotParameters.preferredPixelHeight);
        items.add(screenshotWidthSliderRow);
        items.add(screenshotHeightSliderRow);

        final int horizontalKeyValuePaddingInPixels = displayProperties.pointsToPixels(5);
        // Called right after the format spinner and the two sliders are appended, which are then
        // the last three rows. It receives 3 and a padding of 5 points converted to pixels.
        KeyValueRow.alignLastKeyRows(items, horizontalKeyValuePaddingInPixels, 3);
        items.add(new SectionFooterRow(this.getResources().getString(R.string.share_MapDimensionsInfo)));

        items.add(new SectionHeaderRow(this.getResources().getString(R.string.settings_Map_tiles)));
        items.add(this.tileDownloadRow);
    }

    /**
     * Copies only the slider values; every other row writes into exportParameters from its own
     * listener.
     */
    private void updateExportParameters(){
        exportParameters.mapScreenshotParameters.preferredPixelWidth = screenshotWidthSliderRow.getPixels();
        exportParameters.mapScreenshotParameters.preferredPixelHeight = screenshotHeightSliderRow.getPixels();
    }

    /**
     * The sliders are read before fillRows, because fillRows resets them from exportParameters.
     * Without this, unsaved slider moves would be lost on every rebuild. The null check skips the
     * notify when no adapter has been set yet.
     */
    private void updateRows(){
        updateExportParameters();
        fillRows();
        if(this.adapter !=null){
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
