/*
 * Shows a paged feature tour for one map, chosen by an integer extra in the launching intent.
 * onCreate builds the pages through TourCreator into a TourPager, restores the saved page index
 * and creates one TourMainScreen that is reused for every page. It then wires the close, next and
 * previous buttons. For each page, updateTourPage fills the title and description and puts either
 * the main screen view or one fragment into tour_screen_container. currentFragment tracks that
 * single fragment, and it is removed before the next page is shown. The page index survives
 * recreation through the saved instance state.
 */
package nl.teltevex.topogps.main.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.main.StatusBarManager;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfile;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.mapinfo.LegendFragment;
import nl.teltevex.topogps.mapinfo.legend.LocalizedLegendFragment;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.purchase.store.MapSelectorFragment;
import nl.teltevex.topogps.tools.ViewTools;
import nl.teltevex.topogps.tourgenerator.TourGeneratorActivityParameters;
import nl.teltevex.topogps.tourgenerator.TourGeneratorFragment;

public class TourActivity extends AppCompatActivity {

    // Interface
    private             TourPager                    tourPager;
    /**
     * Created once in onCreate; its container view is detached for non-main pages and attached
     * again when a main page returns.
     */
    private             TourMainScreen               mainScreen;

    // Status bar
    private             StatusBarManager             statusBarManager   = new StatusBarManager();

    // Current Fragment.
    // Used when the current preview screen is not TourPreviewScreenType.MAIN.
    private             Fragment                     currentFragment    = null;

    // Intent Keys
    private static final String INTENT_KEY_MAPID   = "mapID";
    /**
     * Used as a key in the saved-state Bundle, not in the Intent.
     */
    private static final String INTENT_KEY_PAGE    = "page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar and toolbar.
        statusBarManager.setTransparentStatusBar(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // App class
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(this);

        // Get MapID from Intent
        Intent intent = getIntent();
        // Finishing here leaves tourPager null, which updateTourPage and onSaveInstanceState both
        // check for.
        if(intent==null){
            this.finish();
            return;
        }

        // A missing extra reads as -1; the activity ends whenever createWithInt returns null.
        MapID mapID = MapID.createWithInt(intent.getIntExtra(INTENT_KEY_MAPID, -1));
        if(mapID==null){
            this.finish();
            return;
        }

        // Create tours
        TourCreator tourCreator = new TourCreator(getResources());
        this.tourPager = new TourPager(tourCreator.createTour(
                  this
                , mapID
                , topoGPSApp.getPurchaseManager()
                , topoGPSApp.getMapAccess()
        ));

        // Go to previous page after recreation.
        if(savedInstanceState !=null ){
            // Restores the page that onSaveInstanceState stored, defaulting to the first page.
            int previousPage = savedInstanceState.getInt(INTENT_KEY_PAGE, 0);
            this.tourPager.setCurrentIndex(previousPage);
        }

        // Set view
        setContentView(R.layout.tour_activity);
        // After recreation the fragment manager restores the previous preview fragment.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.tour_screen_container);

        // Create mainScreen
        FixedLayout mainScreenContainer = new FixedLayout(this, true );
        mainScreenContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainScreen = new TourMainScreen(
              this
            , mainScreenContainer
            , DashboardPanel.Modus.TALL
            , topoGPSApp.getPreferences()
            , topoGPSApp.getMapBoundaries()
            , topoGPSApp.getNodeNetworkTrackCache()
            , topoGPSApp.getPurchaseManager()
        );
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarColor(0xbf323232); // semi-transparent navigation bar
            mainScreenContainer.setOnApplyWindowInsetsListener((view, windowInsets) -> {
                // The main screen is offset by the left, right and top system insets, with a
                // bottom offset of 0, so it reaches down under the semi-transparent navigation
                // bar.
                this.mainScreen.setOffsets(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetTop(), 0);
                //noinspection deprecation
                return windowInsets.consumeStableInsets();
            });
        } else {
            // Before Android Q only the status bar height is used, as a top offset.
            mainScreen.setOffsets(0, 0,statusBarManager.getTopOffset(), 0);
        }

        // Show first tutorial page
        updateTourPage();

        // Button behavior in Guide.
        MaterialButton closeButton = findViewById(R.id.tour_close_button);
        closeButton.setOnClickListener((view) -> finish());

        MaterialButton nextButton = findViewById(R.id.tour_next_button);
        nextButton.setOnClickListener((view)->{
            // Index bounds are not checked here; updateTourPage disables the next and previous
            // buttons at either end of the tour.
            tourPager.setCurrentIndex(tourPager.getCurrentIndex()+1);
            updateTourPage();
        });

        MaterialButton previousButton = findViewById(R.id.tour_previous_button);
        previousButton.setOnClickListener((view)->{
            tourPager.setCurrentIndex(tourPager.getCurrentIndex()-1);
            updateTourPage();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume as well as at the end of onCreate, so the page is redrawn whenever
        // the activity returns to the front.
        updateTourPage();
    }

    // updateTourPage
    // When going to the next page, or when the activity start, show the content of the current TourPage.
    private void updateTourPage(){

        // Null only when onCreate finished early.
        if(tourPager==null){
            return;
        }

        // When there is no current item, the content stays as it was but the buttons are still
        // updated.
        TourItem tourItem = tourPager.getCurrentItem();
        if(tourItem != null) {
            setTourItem(tourItem);
        }

        // Set state of navigation buttons
        MaterialButton nextButton = findViewById(R.id.tour_next_button);
        nextButton.setEnabled(tourPager.hasNext());
        MaterialButton previousButton = findViewById(R.id.tour_previous_button);
        previousButton.setEnabled(tourPager.hasPrevious());
    }

    // setTourItem - show a TourItem
    private void setTourItem(TourItem tourItem){

        // Show description of current tour item in the textView
        TextView descriptionTextView = findViewById(R.id.tour_description);
        // Each description line is prefixed with a check mark, and the lines are joined with
        // newlines: "A" and "B" give "✓ A\n✓ B".
        String description = tourItem.descriptions.map((tourItemDescription)->{
            return "\u2713 "+ tourItemDescription.text;
        }).collapse("\n");
        descriptionTextView.setText(description);

        // Show title of current tour item in the title view
        TextView titleView = findViewById(R.id.tour_title);
        titleView.setText(tourItem.title);

        if(mainScreen==null){
            return;
        }

        // Get a container for the content screen
        LinearLayout tourScreenContainer = findViewById(R.id.tour_screen_container);

        // Remove the main screen if the preview screen is not the main screen.
        if(tourItem.previewScreen.getType()!= TourPreviewScreenType.MAIN) {
            // The main screen view is taken out so a fragment can use the container alone.
            ViewTools.removeFromParent(mainScreen.getContainer());
        }
        // Any earlier fragment is removed before the new page's content is added, so at most one
        // fragment stays in the container.
        if(currentFragment != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(currentFragment);
            fragmentTransaction.commit();
            currentFragment = null;
        }

        // Add mainScreen to container, if only the main screen function has to be shown
        if( tourItem.previewScreen.getType()== TourPreviewScreenType.MAIN){

            // Add mainScreen to container
            if (mainScreen.getContainer().getParent()==null) {
                tourScreenContainer.addView(mainScreen.getContainer());
            }

            // If mainScreenProfile in the tourPage - apply it
            MainScreenProfile mainScreenProfile = tourItem.previewScreen.getMainScreenProfile();
            if(mainScreenProfile!=null){
                mainScreen.applyProfile(mainScreenProfile);
            }

            // The preview map is shown with user interaction turned off.
            mainScreen.getMapViewManager().getBaseLayerManager().getMapView().setAllowUserInteraction(false);
            mainScreen.screenWillAppear();
        }

        // Add legend fragment
        if( tourItem.previewScreen.getType()== TourPreviewScreenType.LEGEND){
            setLegendFragment(tourItem.previewScreen.getMapID());
        }

        // Add map selector fragment
        if( tourItem.previewScreen.getType()== TourPreviewScreenType.MAPS){
            setCurrentTourFragment(new MapSelectorFragment());
        }
        if( tourItem.previewScreen.getType()== TourPreviewScreenType.TOUR_GENERATOR){
            MapID mapID = tourItem.previewScreen.getMapID();
            if(mapID!=null) {
                BaseMap baseMap = MapSelector.getMapWithID(mapID);
                // The position comes from the map's default screenshot position and is passed to
                // the tour generator fragment.
                DBPoint screenShotPosition = baseMap.defaultScreenshotPosition;
                Fragment tourGeneratorFragment = TourGeneratorFragment.create(new TourGeneratorActivityParameters(mapID, screenShotPosition, 0.1));
                setCurrentTourFragment(tourGeneratorFragment);
            }
        }
    }

    private void setLegendFragment(MapID mapID) {

        if(mapID==null){
            return;
        }

        BaseMap baseMap = MapSelector.getMapWithID(mapID);
        // A localized legend takes priority over a legend file; a map with neither gets no
        // fragment.
        if(baseMap.getLegend(0) != null){
            setCurrentTourFragment(new LocalizedLegendFragment());

        } else if(baseMap.legendFilename(0) != null) {
            setCurrentTourFragment(new LegendFragment());
        }
    }

    // Put a (map related) Fragment
    private void setCurrentTourFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Uses add, not replace, and relies on setTourItem having removed the previous fragment.
        fragmentManager.beginTransaction().add(R.id.tour_screen_container, fragment).commit();
        this.currentFragment = fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if (id==android.R.id.home){
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.tourPager!=null) {
            // Read back in onCreate to reopen the same page after recreation.
            outState.putInt(INTENT_KEY_PAGE, this.tourPager.getCurrentIndex());
        }
    }

    /**
     * Passes the map as its raw int value, which onCreate turns back into a MapID with
     * createWithInt.
     */
    public static void startFromActivity(Activity activity, MapID mapID){
        Intent intent = new Intent(activity, TourActivity.class);
        intent.putExtra(INTENT_KEY_MAPID, mapID.getRawValue());
        activity.startActivity(intent);
    }
}
