/*
 * Shows the details of one waypoint at a time, taken from a pager that may hold several waypoints
 * for paging. The pager holds either waypoint objects or unique item IDs, and is rebuilt from
 * saved state or else from the launch intent. onCreate builds the pager before anything else, then
 * wires a small map view, location services and a plan row controller to it, and fills the table
 * through setupWithWaypoint. Each time the shown item changes, a fresh WaypointDetailsHandler is
 * created and the previous one detached. The handler supplies the rows and the options menu, and
 * calls back through reloadAllData and didRemoveCurrentWaypoint.
 */
package nl.teltevex.topogps.waypoint.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.dataimpexp.share.SharePopup;
import nl.teltevex.topogps.dialog.OptionsDialog;
import nl.teltevex.topogps.dialog.OptionsDialogListener;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.positionsearch.DisplayCoordinateTypeSettingsActivity;
import nl.teltevex.topogps.routeplanner.activity.TransportationTypePickerActivity;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.tools.MenuItemTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

public class WaypointDetailsActivity extends NTableRowActivity implements OptionsDialogListener,WaypointDetailsHandlerListener{

    /**
     * Set to null at the end of onCreate.
     */
    public static FList<Waypoint> initialWaypoints;

    //Views
    private SharePopup sharePopup=null;
    private NMapElementDetailsMapView mapView=null;
    private NPlanRowController planRowController=null;

    //Data
    private              WaypointDetailsHandler    handler=null;
    /**
     * Read from preferences once in onCreate and passed to every handler created for a paged item.
     */
    private              boolean                   fetchAddressesAutomatically=true;
    /**
     * Stays null when neither saved state nor the intent yields parameters; onCreate then finishes
     * the activity.
     */
    private              WaypointDetailsPager      pager =null;
    private              LocationServiceConnector  locationServiceConnector=null;

    @Override
    protected int getListID(){
        return R.id.map_element_details_list;
    }

    @Override
    protected int getLayoutResourceID(){
        // Depends on the pager, which is why onCreate creates it before calling super.onCreate. No
        // pager or a single item uses the layout without a bottom bar; for example, a count of 3
        // selects the layout with the paging bar.
        if(pager==null)return R.layout.map_element_details_activity_no_bottom_bar;
        else if(pager.getCount()==1)return R.layout.map_element_details_activity_no_bottom_bar;
        else return R.layout.map_element_details_activity;
    }

    private BottomAppBar getBottomAppBar() {
        return findViewById(R.id.map_element_details_bottom_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        //Paging info
        pager = createPager(savedInstanceState);

        //Activity and view
        super.onCreate(savedInstanceState);

        if(pager==null)
        {
            // Returns before the map view, location connector or handler exist, so the other
            // lifecycle methods must tolerate those fields being null.
            finish();
            return;
        }

        //Settings
        fetchAddressesAutomatically =TopoGPSApp.getInstance(this).getPreferences().getFindAddressesAutomatically();

        //Data
        Waypoint waypoint = pager.getItem();
        // The pager holds no waypoint at its current index, so there is nothing to show.
        if(waypoint ==null)
        {
            finish();
            return;
        }

        // Matches the layout choice: only the multi-item layout contains the bottom bar with next
        // and previous buttons.
        if(pager.getCount()>1){
            setupBottomBar();
        }

        //Map view
        MapID mapID = MapElementDetailsMapView.suggestedInitialMapID(this, waypoint);
        mapView=new NMapElementDetailsMapView(this,mapID,150);


        //Location services
        locationServiceConnector =new LocationServiceConnector(this);
        locationServiceConnector.setActivateCompass(true);
        // Activated here and again in each onStart, so updates begin before the first onStart.
        locationServiceConnector.activate(this);

        //Plan row
        planRowController =new NPlanRowController(this,TopoGPSApp.getInstance(this).getMapViewManager(),mapView.getMapViewManager());
        planRowController.setParentActivity(this);

        //Connect location services to map view manager
        locationServiceConnector.addLocationListener(planRowController.getMapViewManager().getPositionManager(),true);
        locationServiceConnector.getCompass().addCompassListener(planRowController.getMapViewManager().getPositionManager());

        //Connect data to activity
        setupWithWaypoint(waypoint,true);
        initialWaypoints=null;
    }

    private WaypointDetailsPager createPager(Bundle savedInstanceState) {
        UserData userData = TopoGPSApp.getInstance(this).getUserData();

        // Saved state takes priority over the intent. At each source, waypoint-object parameters
        // are tried before ID-based parameters. Null comes back only when all four attempts fail.
        if(savedInstanceState!=null){
            //Activity recreation
            WaypointDetailsActivityParameters savedParameters=WaypointDetailsActivityParameters.createFromBundle(savedInstanceState);
            if(savedParameters!=null){
                return new WaypointDetailsPagerWaypoints(savedParameters);
            }

            WaypointDetailsActivityParametersLID savedParametersLID=WaypointDetailsActivityParametersLID.createFromBundle(savedInstanceState);
            if(savedParametersLID!=null){
                return new WaypointDetailsPagerLIDs(userData,savedParametersLID);
            }
        }

        WaypointDetailsActivityParameters parameters=WaypointDetailsActivityParameters.createFromIntent(getIntent());
        if(parameters!=null){
            return new WaypointDetailsPagerWaypoints(parameters);
        }

        WaypointDetailsActivityParametersLID parametersLID=WaypointDetailsActivityParametersLID.createFromIntent(getIntent());
        if(parametersLID!=null){
            return new WaypointDetailsPagerLIDs(userData,parametersLID);
        }

        return null;
    }

    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);

        if(pager!=null){
            // Stores the pager's parameters, including the current index, so that createPager can
            // restore them after recreation.
            pager.saveState(savedInstanceState);
        }
    }

    public void onStart(){
        super.onStart();
        // Re-registers the base layer manager for network changes and reactivates location
        // services; onStop undoes both.
        if(mapView!=null){
            mapView.getMapViewManager().setParentActivity(this);
            NetworkConnection.getInstance(this).addNetworkConnectionListener(mapView.getMapViewManager().getBaseLayerManager());
        }
        if(locationServiceConnector !=null){
            locationServiceConnector.activate(this);
        }
        if(handler!=null){
            // Refreshes the coordinate rows so they reflect settings changed while the activity
            // was stopped.
            handler.getRows().updateCoordinateRows();
        }
    }

    protected void onStop(){
        super.onStop();
        if(mapView!=null){
            NetworkConnection.getInstance(this).removeNetworkConnectionListener(mapView.getMapViewManager().getBaseLayerManager());
        }
        if(locationServiceConnector !=null){
            locationServiceConnector.deactivate(this);
        }
    }

    private void setNextItem(){
        if(pager==null)return;
        int count=pager.getCount();
        if(count==0)return;
        // Already at the last item, so nothing happens. For example, with a count of 3 and index 2
        // the index stays at 2.
        if(pager.getIndex()>=count-1)return;
        pager.setIndex(pager.getIndex()+1);
        setup();
    }

    private void setPreviousItem(){
        if(pager==null)return;
        int count=pager.getCount();
        if(count==0)return;
        // Index 0 is the first item, so there is no previous item to move to.
        if(pager.getIndex()<1)return;
        pager.setIndex(pager.getIndex()-1);
        setup();
    }

    private void setup(){
        if(pager==null)return;
        Waypoint waypoint =pager.getItem();
        if(waypoint ==null)return;
        setupWithWaypoint(waypoint,false);
    }

    /**
     * Rebuilds the whole table for one waypoint. It updates the paging buttons, clears the rows,
     * attaches images, swaps the handler, then adds the map row, the handler's rows and the plan
     * row in that order.
     */
    private void setupWithWaypoint(Waypoint waypoint, boolean initial){
        if(pager!=null){
            setEnabledNextButton(pager.hasNext());
            setEnabledPreviousButton(pager.hasPrevious());
        }
        // Without the map view nothing is rebuilt, leaving the current rows in place.
        if(mapView==null)return;
        FList<ImageItem> imageItems = null;

        adapter.getItems().clear();

        imageItems=loadImageItems(waypoint);
        // A null result leaves the waypoint's existing image items untouched.
        if(imageItems !=null) waypoint.setImageItems(imageItems);

        if(handler!=null){
            // Detaches the old handler so it can no longer call back into this activity or use it
            // as its parent.
            this.handler.setParentActivity(null);
            this.handler.setListener(null);
        }
        TopoGPSApp app=TopoGPSApp.getInstance(this);

        this.handler=new WaypointDetailsHandler(app.getUserData(), waypoint, app.getMapViewManager(), mapView.getMapViewManager(), fetchAddressesAutomatically);
        this.handler.setParentActivity(this);
        this.handler.setListener(this);

        // onCreateOptionsMenu inflates the menu resource of the current handler, so the menu must
        // be rebuilt after every handler swap.
        invalidateOptionsMenu();

        // Folders and waypoints without a valid WGS position get no map row, and their map is not
        // positioned.
        if(!waypoint.isFolder()&&WGSPoint.isValid(waypoint.getPositionWGS())){
            adapter.getItems().add(mapView.getTableRow());
            prepareMapView(waypoint,initial);
        }

        adapter.getItems().addAll(handler.getRows().createRows(this));

        if(planRowController != null) {
            // The plan row is optional; a null row is skipped.
            adapter.getItems().addIfNotNull(planRowController.getPlanRow(waypoint));
        }

        adapter.setAllEnabled(true);
        adapter.notifyDataSetChanged();
    }

    private FList<ImageItem> loadImageItems(Waypoint waypoint){
        String uniqueID=waypoint.getUniqueID();
        // Images are looked up by the waypoint's unique ID, so a waypoint without one gets no
        // images.
        if(uniqueID==null)return null;

        // Try-with-resources closes the cache after the query. Any exception, including one from
        // closing, is ignored and yields null.
        try(ImagesCache imagesCache =getImagesCache(waypoint.waypointType)){
            if(imagesCache !=null){
                return imagesCache.getAllImageItemsOfParentWithUniqueID(uniqueID);
            }
        }catch(Exception ignored){
        }
        return null;
    }

    private ImagesCache getImagesCache(WaypointType waypointType){
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        UserData ud = app.getUserData();


        // Only NORMAL and ROUTE waypoints have an image cache; every other type yields null, so no
        // images are loaded.
        switch(waypointType){
            case NORMAL:
                return ud.createWaypointImagesCache();
            case ROUTE:
                return ud.createRouteWaypointImagesCache();
        }
        return null;
    }

    private void prepareMapView(Waypoint waypoint, boolean mapViewJustCreated){
        if(mapView==null)return;
        TopoGPSApp app=TopoGPSApp.getInstance(this);
        double scale;
        // On first display the details map takes the main map's scale with a lower bound of 0.5.
        // For example, a main scale of 0.2 becomes 0.5, while 2.0 stays 2.0. When paging, the
        // details map keeps its own current scale.
        if(mapViewJustCreated){
            scale=Math.max(app.getMapViewManager().getBaseLayerManager().getMapView().getScale(),0.5);
        }else {
            scale=mapView.getMapViewManager().getBaseLayerManager().getMapView().getScale();
        }
        mapView.setWaypoint(waypoint,scale);
    }

    //Options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Home is always handled. Every other item needs a handler and reports unhandled when none
        // exists.
        int id=item.getItemId();
        if(id==android.R.id.home){
            onBackPressed();
            return true;
        }else if(handler==null){
            //Menu items require handler
            return false;
        }else if(id==R.id.waypoint_details_edit){
            editButtonPushed();
            return true;
        }else if(id==R.id.waypoint_details_load){
            handler.load();
            return true;
        }else if(id==R.id.waypoint_details_unload){
            handler.unload();
            return true;
        }else if(id==R.id.waypoint_details_remove){
            handler.remove();
            return true;
        }else if(id==R.id.waypoint_details_save){
            handler.saveWaypointIfItIsNotSaved();
            return true;
        }else if(id==R.id.waypoint_details_share){
            shareWaypoint();
            return true;
        }else if(id==R.id.waypoint_details_coordinates) {
            // Opens the coordinate display settings for the current waypoint's position; onStart
            // refreshes the coordinate rows on return.
            DisplayCoordinateTypeSettingsActivity.startFromActivity(this,null, handler.getWaypoint().getPositionWGS());
            return true;
        }else return false;
    }

    private void didPressBottomMenuItem(MenuItem item) {
        int id=item.getItemId();
        // Other bottom bar items are ignored, although the click listener still reports them as
        // handled.
        if(id==R.id.map_element_details_next){
            setNextItem();
        }else if(id==R.id.map_element_details_previous){
            setPreviousItem();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater=getMenuInflater();
        // The menu comes from the handler, so it stays empty until setupWithWaypoint has created
        // one.
        if(handler!=null) inflater.inflate(handler.getMenuResourceID(),menu);
        return super.onCreateOptionsMenu(menu);
    }

    //WaypointDetailsHandlerListener protocol
    public void reloadAllData(Waypoint waypoint){
        // Uses the handler's own waypoint rather than the argument to replace the current pager
        // entry, then rebuilds the table.
        if(handler ==null)return;
        if(pager==null)return;
        TL.v(this,"RELOAD ALL DATA: "+pager.getIndex());
        pager.replaceItem(pager.getIndex(), handler.getWaypoint());
        setup();
    }

    public void didRemoveCurrentWaypoint(Waypoint waypoint){
        if(pager==null)return;
        // After removal the index is clamped into range. For example, a count of 3 at index 2
        // drops to a count of 2, so the index becomes 1.
        pager.removeItem(pager.getIndex());
        // finish does not return early, so the clamp and setup below still run on an empty pager.
        if(pager.getCount()==0)finish();
        if(pager.getIndex()>=pager.getCount()){
            pager.setIndex(pager.getCount()-1);
        }
        setup();
    }

    public void shareWaypoint(){
        if(handler==null)return;
        // A single popup is reused: a later share cancels the previous one and clears its export
        // results first.
        if(sharePopup==null){
            sharePopup = new SharePopup(this);
            sharePopup.setFragmentActivity(this);
        }else{
            sharePopup.cancel();
            sharePopup.clearExportResults();
        }
        if(mapView==null)return;
        // Shares using the details map's base layer and scale rather than the main map's.
        sharePopup.showItem(handler.getWaypoint(),mapView.getMapViewManager().getBaseLayerManager().getBaseLayerMapID(),null,null,new FList<>(),mapView.getMapViewManager().getBaseLayerManager().getMapView().getScale(),null);
    }


    protected void editButtonPushed(){
        Resources res=getResources();
        String dialogTitle= res.getString(R.string.general_Edit);
        ArrayList<String> options= new ArrayList<>();
        options.add(res.getString(R.string.folderItemDetails_editText));
        options.add(res.getString(R.string.waypointDetails_editPhotos));
        options.add(res.getString(R.string.waypointDetails_editCoordinate));
        options.add(res.getString(R.string.waypointDetails_moveOnMap));
        options.add(res.getString(R.string.waypointStyle_changeIcon));

        // The order of options matters: optionsDialogDidSelectOption maps each position, 0 to 4,
        // to a handler action.
        OptionsDialog optionsDialog=OptionsDialog.newInstance(dialogTitle,options,1);
        optionsDialog.showIfPossible(getSupportFragmentManager(),"optionsDialog");
    }

    /**
     * The dialog ID is not checked; selections are dispatched by option position alone.
     */
    public void optionsDialogDidSelectOption(int optionID,int dialogID){
        if(handler==null)return;
        switch(optionID){
            case 0:
                handler.editText();
                break;
            case 1:
                handler.editPhotos();
                break;
            case 2:
                handler.editCoordinate();
                break;
            case 3:
                handler.moveOnMap();
                break;
            case 4:
                handler.changeIcon();
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // A picked transportation type is applied, with default settings, to the route planner of
        // the main map view manager. Every other result, including a cancelled picker, is
        // forwarded to the handler.
        if(requestCode==RequestID.ROUTE_PLANNER_TRANSPORTATION_TYPE_PICKER.ordinal()&&resultCode==RESULT_OK){
            TransportationType transportationType= TransportationTypePickerActivity.processResultIntent(intent);
            if(transportationType!=null&&planRowController!=null){
                TransportationMethod transportationMethod=new TransportationMethod(transportationType,new TransportationTypeSettings());
                planRowController.getMainMapViewManager().getRoutePlanner().setTransportationMethod(transportationMethod);
            }
        }else {
            if(handler!=null){
                handler.onActivityResult(requestCode,resultCode,intent);
            }
        }
    }

    protected void onDestroy(){
        super.onDestroy();
        if(sharePopup != null) {
            sharePopup.destroy();
            sharePopup=null;
        }
        if(handler!=null){
            // Detaches the handler so that no callback reaches the destroyed activity.
            handler.setListener(null);
            handler.setParentActivity(null);
        }
        if(mapView!=null){
            mapView.getMapViewManager().destroy();
        }
        if(planRowController!=null)planRowController.destroy();
        if(locationServiceConnector !=null)locationServiceConnector.destroy(this);
    }

    //Start methods
    public static void start(Activity parentActivity, Waypoint waypoint){
        // Each start variant wraps its parameters in an intent. The single-item variants pass an
        // empty paging list. Any exception thrown while starting the activity is ignored.
        WaypointDetailsActivityParameters parameters=new WaypointDetailsActivityParameters(waypoint,new FList<>());
        try {
            parentActivity.startActivity(parameters.createStartIntent(parentActivity));
        }catch(Exception ignored){
        }
    }

    public static void start(Activity parentActivity, int uniqueItemID, WaypointType waypointType){
        // ID-based parameters make createPager build a WaypointDetailsPagerLIDs, which resolves
        // IDs through the user data.
        WaypointDetailsActivityParametersLID parameters = new WaypointDetailsActivityParametersLID(uniqueItemID,new FList<>(),waypointType);
        try {
            parentActivity.startActivity(parameters.createStartIntent(parentActivity));
        }catch(Exception ignored){
        }
    }

    public static void start(Activity parentActivity, Waypoint waypoint, FList<Waypoint> waypointsForPaging){
        WaypointDetailsActivityParameters parameters=new WaypointDetailsActivityParameters(waypoint,waypointsForPaging);
        try {
            parentActivity.startActivity(parameters.createStartIntent(parentActivity));
        }catch(Exception ignored){
        }
    }

    public static void start(Activity parentActivity, int initialUniqueItemID, FList<Integer> uniqueItemIDsForPaging, WaypointType waypointType){
        WaypointDetailsActivityParametersLID parameters = new WaypointDetailsActivityParametersLID(initialUniqueItemID,uniqueItemIDsForPaging,waypointType);
        try {
            parentActivity.startActivity(parameters.createStartIntent(parentActivity));
        }catch(Exception ignored){
        }
    }

    private void setEnabledNextButton(boolean enabled){
        BottomAppBar bottomAppBar = getBottomAppBar();
        // The bottom bar is present only in the multi-item layout, so with one item these setters
        // do nothing.
        if(bottomAppBar == null) return;
        MenuItem item = bottomAppBar.getMenu().findItem(R.id.map_element_details_next);
        if(item==null) return;
        MenuItemTools.setEnabled(getResources(),item,enabled);
    }

    private void setEnabledPreviousButton(boolean enabled){
        BottomAppBar bottomAppBar = getBottomAppBar();
        if(bottomAppBar == null) return;
        MenuItem item = bottomAppBar.getMenu().findItem(R.id.map_element_details_previous);
        if(item==null) return;
        MenuItemTools.setEnabled(getResources(),item,enabled);
    }

    private void setupBottomBar() {
        BottomAppBar bottomAppBar = getBottomAppBar();
        if(bottomAppBar == null) return;
        // Replaces the bar's menu with the next and previous items and routes their clicks to
        // didPressBottomMenuItem.
        bottomAppBar.replaceMenu(R.menu.map_element_details_bottom);
        bottomAppBar.setOnMenuItemClickListener(item -> {
            didPressBottomMenuItem(item);
            return true;
        });
    }
}
