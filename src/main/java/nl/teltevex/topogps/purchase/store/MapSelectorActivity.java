/*
 * Hosts the map selector fragment in a container view created in code, with an up button and a
 * search field in the action bar. start() packs the locations and folder into a parameters object
 * in the intent extras, which become the fragment's arguments. start() also hands over the
 * MapViewManager through a static field on the fragment, and onDestroy clears that field once the
 * activity finishes. Each onStart refreshes the managed access profile and the purchases. Search
 * text is forwarded on every change to each MapSelectorFragment.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.App;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.purchase.store.mapfoldercontents.MapFolderID;
import nl.teltevex.topogps.tools.ActivityTools;

public class MapSelectorActivity extends AppCompatActivity
{
    /**
     * Fixed ID given to the container view, so the fragment transaction can target it.
     */
    private static final int    CONTENT_VIEW_ID = 10101010;

    /**
     * When set, this activity finishes itself as soon as it is started.
     */
    public static boolean __autoFinish = false;

    /**
     * Assigned when the options menu contains the search item; otherwise it stays null.
     */
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupBackButton();

        FragmentContainerView contentView = new FragmentContainerView(this);
        contentView.setId(CONTENT_VIEW_ID);

        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView, params);

        ActivityTools.setMaterial3Colors(this);

        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and adding another would duplicate it.
        if (savedInstanceState == null)
        {
            MapSelectorFragment fragment = new MapSelectorFragment();
            // Parameters
            Intent parentIntent = getIntent();
            if (parentIntent != null) {
                // Passes all extras, including the "pars" parameters, as the fragment's arguments.
                fragment.setArguments(parentIntent.getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(CONTENT_VIEW_ID, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including on return from purchase or restore screens, so access and
        // purchases are refreshed.
        TopoGPSApp.getInstance(this).getManagedAccessProfileFetcher().fetchManagedAccessProfileIfNecessary();
        TopoGPSApp.getInstance(this).getPurchaseManager().getPurchasesRetriever().retrieve();
        // Checked after the refresh calls have started, so an auto-finished start still triggers
        // them.
        if (__autoFinish)
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Release the reference to the parent MapViewManager once the activity is finishing
        super.onDestroy();
        // Only when really finishing, not on recreation, because the recreated fragment still
        // needs the static MapViewManager.
        if (isFinishing())
        {
            MapSelectorFragment.__parentMapViewManager = null;
        }
    }


    private void setupBackButton() {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar there is no up button to show.
        if (actionBar == null) {
            return;
        }
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.map_selector_restore) {
            RestorePurchasesActivity.startFromActivity(this);
        }
        return true;
    }

    protected void setupSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.map_selector_search);
        // Without the search item in the inflated menu, no search view is set up.
        if (searchItem == null) {
            return;
        }
        View searchActionView = searchItem.getActionView();
        if (searchActionView instanceof SearchView) {
            searchView = (SearchView) searchActionView;
            setupSearchView(searchView, searchItem);
        }
    }

    private void setupSearchView(final SearchView searchView1, final MenuItem searchItem) {
        // Closing the search view collapses its menu item, which triggers the collapse handling
        // below.
        searchView1.setOnCloseListener(() -> {
            searchItem.collapseActionView();
            return true;
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView1.setIconified(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing the query on collapse triggers onQueryTextChange with an empty string,
                // which resets the fragment's filter.
                searchView1.setQuery("", true);
                searchView1.clearFocus();
                return true;
            }
        });

        // Set hint in the search-view.
        searchView1.setQueryHint(getResources().getString(R.string.folderItem_searchPlaceholder));
        // Lifts the default width limit, so the expanded search field can fill the action bar.
        searchView1.setMaxWidth(Integer.MAX_VALUE);

        // Avoids the full-screen landscape editor and shows a search action key.
        searchView1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

        searchView1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

        // Configure listener for text changes
        searchView1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because filtering already happens on each
                // text change.
                searchView1.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                applySearchQuery(query);
                return true;
            }
        });
    }

    private void applySearchQuery(String query)
    {
        // Every MapSelectorFragment currently attached receives the query.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments)
        {
            if (fragment instanceof MapSelectorFragment)
            {
                ((MapSelectorFragment)fragment).applySearchQuery(query);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Outside the universal app no menu is inflated, so there is no restore item and no search
        // field.
        if (App.isUniversalApp())
        {
            inflater.inflate(R.menu.map_selector, menu);
        }
        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Start this activity.
     * @param fragmentActivity activity from which this activity is started
     * @param parentMapViewManager reference to mapViewManager, handed to the map selector fragment
     * @param lastKnownLocationWGS last known location (from GPS)
     * @param mainMapCenterWGS position of the mapCenter
     */
    public static void start(final Activity fragmentActivity, final MapViewManager parentMapViewManager, final DBPoint lastKnownLocationWGS, final DBPoint mainMapCenterWGS)
    {
        // Starts in the base map folder.
        start(fragmentActivity, parentMapViewManager, MapFolderID.BASE, lastKnownLocationWGS, mainMapCenterWGS);
    }
    public static void start(final Activity fragmentActivity, final MapViewManager parentMapViewManager, MapFolderID folderID, final DBPoint lastKnownLocationWGS, final DBPoint mainMapCenterWGS)
    {
        final Intent intent = new Intent(fragmentActivity, MapSelectorActivity.class);
        // Resets the flag, so the new instance does not finish itself in onStart.
        __autoFinish = false;
        MapSelectorFragmentParameters parameters = new MapSelectorFragmentParameters();
        parameters.mainMapCenterWGS = mainMapCenterWGS;
        parameters.lastKnownLocationWGS = lastKnownLocationWGS;
        parameters.mapFolderID = folderID;
        intent.putExtra("pars", parameters);
        // Set before the activity starts, so the fragment can read it once it is created.
        MapSelectorFragment.__parentMapViewManager = parentMapViewManager;
        fragmentActivity.startActivity(intent);
    }
}
