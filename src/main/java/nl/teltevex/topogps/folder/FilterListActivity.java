/*
 * Abstract list screen that pairs a searchable, sortable list with a filter on/off button, a
 * sort-method button, a breadcrumb-style navigation bar and an optional bottom app bar and
 * floating action button. Subclasses supply the allowed and initial sort types, the initial filter
 * state, menu resources, the search query and the filter, and implement refreshAllRows. This class
 * calls refreshAllRows on every start, on each search text change, on each filter toggle and after
 * a sort type is picked. The sort choice goes to SortMethodPickerActivity and comes back through
 * onActivityResult under SORT_METHOD_PICKER_REQUEST_ID. Subclasses react to user input through
 * didPressMenuItem, didUpdateFilterState and didClickFilterNavigationBarButtonWithTag; the last
 * receives the integer tag of a clicked navigation bar text view.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.Folder;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.table.old.OnAboutClickListener;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.tools.ResourcesTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * F is the filter type that the subclass returns from getCurrentFilter.
 */
public abstract class FilterListActivity<F extends Filter> extends TableRowActivity implements
        OnAboutClickListener,
        SearchView.OnQueryTextListener,
        AbsListView.OnScrollListener,
        View.OnClickListener {

    // Request/Result id's
    protected static final int SORT_METHOD_PICKER_REQUEST_ID = 932;

    /**
     * Metric until onCreate replaces it with a formatter for the subclass's
     * getSystemOfMeasurement.
     */
    private SystemOfMeasurementFormatter systemOfMeasurementFormatter = Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC);
    /**
     * ORDER until onCreate applies the first allowed type and then the initial type; it stays
     * ORDER only if neither of those is applied.
     */
    private FilterSortType filterSortType = FilterSortType.ORDER;

    protected LinearLayout filterNavigationBar;
    private MaterialButton enabledFilterButton;
    private MaterialButton disabledFilterButton;
    private MaterialButton sortMethodButton;
    protected SearchView searchView;

    protected ProgressBar progressBar = null;

    /**
     * Starts as DISABLED; onCreate replaces it with getInitialFilterState, and toggleFilterState
     * flips it after that.
     */
    private FilterState filterState = FilterState.DISABLED;

    /**
     * Short date style in the default locale, fixed when the activity is constructed.
     */
    private final DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView list = getListView();
        // Without a list view the rest of the setup is skipped, so the formatter, progress bar,
        // buttons and sort type keep their defaults.
        if (list == null) { return; }
        list.setOnScrollListener(this);

        systemOfMeasurementFormatter = Formatter.createSystemOfMeasureFormatter(getSystemOfMeasurement());

        progressBar = findViewById(R.id.folder_item_list_progress_bar);
        // With a maximum of 10000, progress is given in ten-thousandths: 25 percent is
        // setProgress(2500).
        int maxProgress = 10000;
        progressBar.setMax(maxProgress);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout while hidden.
        progressBar.setVisibility(View.INVISIBLE);

        enabledFilterButton = (MaterialButton) getLayoutInflater().inflate(R.layout.filter_button_enabled, filterNavigationBar);
        disabledFilterButton = (MaterialButton) getLayoutInflater().inflate(R.layout.filter_button_disabled, filterNavigationBar);

        sortMethodButton = findViewById(R.id.folder_item_list_sort_button);
        sortMethodButton.setOnClickListener(view -> {
            // The picker gets the current type and the allowed types; the chosen type comes back
            // in onActivityResult under SORT_METHOD_PICKER_REQUEST_ID.
            SortMethodPickerActivity.startFromActivity(this, getCurrentFilterSortType(), getAllowedSortTypes(), SORT_METHOD_PICKER_REQUEST_ID);
        });

        if (enabledFilterButton != null) { enabledFilterButton.setOnClickListener(this); }
        if (disabledFilterButton != null) { disabledFilterButton.setOnClickListener(this); }

        // The first allowed type is applied as the default before the initial type.
        // setCurrentFilterSortType ignores types outside the allowed list, so an initial type that
        // is not allowed leaves the first allowed type in place.
        FilterSortType sortType = getAllowedSortTypes().getFirst();
        if (sortType != null) {setCurrentFilterSortType(sortType);} // Default
        sortType = getInitialSortType();
        setCurrentFilterSortType(sortType);

        this.filterState = getInitialFilterState();
        // Puts the button that matches the initial state into the button container.
        showActiveFilterButton();

        this.filterNavigationBar = findViewById(R.id.folder_item_list_navigation_bar);

        final BottomAppBar bottomAppBar = getBottomAppBar();
        // The bottom menu is installed only when the subclass returns a non-zero menu id, and its
        // clicks go through didPressMenuItem, the same route as the options menu.
        if (bottomAppBar != null && getBottomMenuResourceID() != 0) {
            bottomAppBar.replaceMenu(getBottomMenuResourceID());
            bottomAppBar.setOnMenuItemClickListener(this::didPressMenuItem);
        }
        final View floatingActionButton = this.getFloatingActionButton();
        if (floatingActionButton != null) {
            floatingActionButton.setOnClickListener(this::didPressFloatingActionButton);
        }

    }


    @Override
    protected int getLayoutResourceID() {
        return R.layout.folderitemlist;
    }

    @Override
    protected int getListID() {
        return R.id.filter_list_list;
    }
    protected abstract FormatSystemOfMeasurement getSystemOfMeasurement();

    /**
     * A type outside getAllowedSortTypes is silently ignored. The button label is updated only
     * once the button exists, which is not yet the case during construction.
     */
    public void setCurrentFilterSortType(FilterSortType filterSortType) {
        if (this.getAllowedSortTypes().contains(filterSortType)) {
            this.filterSortType = filterSortType;
            if (sortMethodButton != null) {
                sortMethodButton.setText(filterSortType.getDescription(getResources()));
            }
        }
    }

    protected abstract FList<FilterSortType> getAllowedSortTypes();



    /**
     * Returns null for a null date instead of formatting it.
     */
    protected final String formatDate(Date date) {
        if (date == null) { return null; }
        return dateFormat.format(date);
    }

    public FilterSortType getCurrentFilterSortType() {
        return filterSortType;
    }

    /**
     * The container is emptied first so only one of the two buttons is shown; any state other than
     * ENABLED shows the disabled button.
     */
    private void showActiveFilterButton() {
        ViewGroup container = findViewById(R.id.folder_item_list_filter_button_container);
        container.removeAllViews();
        switch (this.filterState) {
            case ENABLED:
                container.addView(enabledFilterButton);
                break;
            case DISABLED:
            default:
                container.addView(disabledFilterButton);
        }
    }

    public FilterState getFilterState() {
        return filterState;
    }

    protected abstract F getCurrentFilter();

    protected abstract FilterState getInitialFilterState();

    protected abstract FilterSortType getInitialSortType();

    public SystemOfMeasurementFormatter getSystemOfMeasurementFormatter() {
        return systemOfMeasurementFormatter;
    }


    protected abstract int getMenuResourceID();
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(getMenuResourceID(), menu);
        setupSearchView(menu);
        updateMenuItems(menu);
        return true;
    }

    /**
     * Final, so subclasses handle items by overriding didPressMenuItem, which also receives bottom
     * app bar clicks.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (this.didPressMenuItem(item)) { return true; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Should be overriden by subclasses.
     */
    @CallSuper
    protected boolean didPressMenuItem(MenuItem item) {
        TL.v(this, "DID PRESS MENU ITEM: " + item.getItemId());
        // Only the home item is handled here; returning false for other items lets
        // onOptionsItemSelected fall back to the superclass.
        if (item.getItemId() == android.R.id.home) {
            // In case home button is pressed
            onBackPressed();
            return true;
        }
        return false;
    }

    protected abstract void updateMenuItems(Menu menu);

    protected BottomAppBar getBottomAppBar() {
        return (BottomAppBar) findViewById(R.id.filter_list_bottom_bar);
    }

    public View getFloatingActionButton() {
        return findViewById(R.id.filter_list_fab);
    }

    protected int getBottomMenuResourceID() {
        return 0;  // View NO bottom menu by default
    }

    /**
     * No-op by default; only wired when getFloatingActionButton finds a view.
     */
    protected void didPressFloatingActionButton(View view) {

    }

    /**
     * Does nothing when the layout has no bottom app bar; hiding uses INVISIBLE, so the bar keeps
     * its space.
     */
    protected void hideBottomAppBar() {
        final BottomAppBar bottomAppBar = getBottomAppBar();
        if (bottomAppBar == null) { return; }
        bottomAppBar.setVisibility(View.INVISIBLE);
    }

    protected void hideFloatingActionButton() {
        View floatingActionButton = getFloatingActionButton();
        if (floatingActionButton == null) { return; }
        floatingActionButton.setVisibility(View.INVISIBLE);
    }

    protected void showBottomAppBar() {
        BottomAppBar bottomAppBar = getBottomAppBar();
        if (bottomAppBar == null) { return; }
        bottomAppBar.setVisibility(View.VISIBLE);
    }

    protected void showFloatingActionButton() {
        final View floatingActionButton = getFloatingActionButton();
        if (floatingActionButton == null) { return; }
        floatingActionButton.setVisibility(View.VISIBLE);
    }

    protected int getSearchViewMenuResourceID() {
        return R.id.folder_item_list_action_search;
    }

    /**
     * searchView is assigned only when the menu item's action view is a SearchView; otherwise it
     * stays null and getSearchQuery returns null.
     */
    protected void setupSearchView(Menu menu) {

        // Setup search view
        MenuItem searchItem = menu.findItem(this.getSearchViewMenuResourceID());
        if (searchItem == null) { return; }

        View actionView = searchItem.getActionView();
        if (actionView instanceof SearchView) {
            searchView = (SearchView) actionView;
            setupSearchView(searchView, searchItem);
        }
    }

    private void setupSearchView(SearchView searchView, MenuItem searchItem) {
        // Closing collapses the menu item, which runs the collapse handler below and clears the
        // query.
        searchView.setOnCloseListener(() -> {
            searchItem.collapseActionView();
            return true;
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                searchView.setIconified(false);
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Clearing the text fires onQueryTextChange, so the rows are refreshed without the
                // search text.
                searchView.setQuery("", true);
                searchView.clearFocus();
                return true;
            }
        });

        searchView.setQueryHint(r.getString(R.string.folderItem_searchPlaceholder));
        // Lets the expanded search field take the full width of the bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);  // Maximum width!
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);  // No full screen and search action
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); // Capitalize sentences

        // If an initial query is given, expand the search view,
        // set the initial query text and show the filtered list.
        // The filter navigation bar is not set here.
        // This will be done by a subclass.

        String initialQuery = this.getInitialSearchQuery();
        // The query text listener is attached only at the end of this method, so these setQuery
        // calls trigger no refresh and refreshAllRows is called directly.
        if (initialQuery != null && initialQuery.length() > 0) {
            searchView.setQuery(initialQuery, false);
            searchItem.expandActionView();
            searchView.setQuery(initialQuery, false);
            refreshAllRows();
        }

        // Attached last so that the setup steps above do not start refreshes.
        searchView.setOnQueryTextListener(this);
    }

    protected abstract String getInitialSearchQuery();

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on each start, so the list reflects changes made while the activity was
        // stopped.
        refreshAllRows();
    }

    // Called when the text in the SearchView has changed
    @Override
    public boolean onQueryTextChange(String newText) {
        refreshAllRows();
        return true;
    }

    // Called when the search button in the SearchView has been pressed
    @Override
    public boolean onQueryTextSubmit(String query) {
        // No refresh here, because onQueryTextChange has already refreshed for the current text.
        searchView.clearFocus();							// Close and apply search
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    // Called when the scroll state of the list changes; removes the focus from the search view.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        TL.v(this, "ON SCROLL STATE CHANGED");
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Order matters: the button is swapped and the rows are refreshed before the subclass is
     * notified, so didUpdateFilterState sees the refreshed list.
     */
    private void toggleFilterState() {
        if (this.filterState == FilterState.ENABLED) {
            this.filterState = FilterState.DISABLED;
        } else {
            this.filterState = FilterState.ENABLED;
        }
        showActiveFilterButton();
        refreshAllRows();
        this.didUpdateFilterState(this.filterState);
    }

    /**
     * No-op by default.
     */
    protected void setFilterButtonColor(@ColorInt int color) {
    }

    @Override
    public void onClick(View view) {

        if (view == null) { return; }

        // MaterialButton is itself a TextView, so the filter-button check must come first. Other
        // text views reach the navigation hook only when their tag is an Integer.
        if (view == enabledFilterButton || view == disabledFilterButton) {
            TL.v(this, "ON CLICK FILTER BUTTON");
            this.toggleFilterState();
        } else if (view instanceof TextView) {
            Object tag = view.getTag();

            if (tag instanceof Integer) {
                didClickFilterNavigationBarButtonWithTag((Integer) tag);
            }
        }
    }

    /**
     * Override in subclass!!!!!
     * @param tag tag set as tag for the text view.
     */
    protected void didClickFilterNavigationBarButtonWithTag(int tag) {}


    protected void clearFilterNavigationBar() {
        filterNavigationBar.removeAllViews();
    }

    /**
     * Builds a breadcrumb in which every folder except the last is a clickable text tagged with
     * its LID and followed by ">". For the path [A, B, C] it shows A > B > C, with A and B
     * clickable. An empty path only clears the bar.
     */
    protected void setFilterNavigationBarWithFolderPath(FList<Folder> folderPath, int folderPathColorID)  {
        this.clearFilterNavigationBar();

        int v_textColor = this.v_getColor(R.color.table_navigation_text);

        for (int i = 0; i < folderPath.size(); i++) {
            Folder folder = folderPath.get(i);
            if (i != folderPath.size()-1 ) {
                this.addTextViewButtonToFilterNavigationBar(folder.title, folder.LID, folderPathColorID);	// Add TextView
                this.addTextToFilterNavigationBar(">", v_textColor);										// Add > text
            } else {
                this.addTextToFilterNavigationBar(folder.title, v_textColor);
            }
        }
    }

    /**
     * Adds a clickable single line text view to the filter navigation bar.
     */
    protected void addTextViewButtonToFilterNavigationBar(String text, int textTag, int colorID) {
        TextView textView = new TextView(this);								// Create TextView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		// Parameters
        params.gravity = Gravity.CENTER_VERTICAL;
        // A right margin of 3 points separates neighbouring items.
        params.setMargins(0,0, displayProperties.pointsToPixels(3),0);
        textView.setLayoutParams(params);													// Set parameters
        textView.setText(text.trim());
        // The tag is the value that onClick forwards to didClickFilterNavigationBarButtonWithTag.
        textView.setTag(textTag);
        textView.setOnClickListener(this);													// TextView is clickable
        textView.setTextColor(ResourcesTools.getColor(getResources(), colorID));	// TextView has color
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);								// TextView has default font size
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);										// Too long lines are ellipsized
        // The view is added only when the navigation bar has been found.
        if (filterNavigationBar != null) {
            filterNavigationBar.addView(textView);												// Add to navigation bar
        }
    }

    /**
     * Adds a single line text view to the filter navigation bar.
     */
    protected void addTextToFilterNavigationBar(String text, int textColor) {
        TextView textView = new TextView(this);								// Create TextView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		// Parameters
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(0,0, displayProperties.pointsToPixels(3),0);
        textView.setLayoutParams(params);													// Set parameters
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);								// TextView has default font size
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);										// Too long lines are ellipsized
        filterNavigationBar.addView(textView);												// Add to navigation bar
    }

    /**
     * Replaces the bar content with a single non-clickable label that fills the bar.
     */
    protected void setFilterNavigationBarWithText(String text) {
        int textColor = ResourcesTools.getColor(getResources(), R.color.table_navigation_text);
        this.clearFilterNavigationBar();
        TextView textView = new TextView(this);													// Create TextView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);		// Parameters
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);									// TextView has default font size
        textView.setTextColor(textColor);
        filterNavigationBar.addView(textView);													// Add to navigation bar
        textView.setText(text);
    }

    /**
     * The description is shown as a clickable text with tag 0, so a click on it reaches
     * didClickFilterNavigationBarButtonWithTag(0).
     */
    protected void setFilterNavigationBarWithFilterDescription(String filterDescription, int colorID) {
        this.clearFilterNavigationBar();
        this.addTextViewButtonToFilterNavigationBar(filterDescription, 0, colorID);
    }

    /**
     * No-op hook, called after the rows have been refreshed for the new state.
     */
    protected void didUpdateFilterState(FilterState newFilterState) {

    }

    /**
     * An empty query is returned as null, so callers only need a null check to tell whether there
     * is search text.
     */
    protected String getSearchQuery() {
        if (searchView == null) { return null; }							// View not available?
        CharSequence queryText = searchView.getQuery();
        if (queryText == null) { return null; }
        if (queryText.length() == 0) { return null; }
        return queryText.toString();
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results of the sort picker that carry data are used; if processResultIntent
        // returns null, nothing changes.
        if (resultCode == Activity.RESULT_OK && requestCode == SORT_METHOD_PICKER_REQUEST_ID && data != null) {
            // Set new filter sort type
            FilterSortType filterSortTypeTmp = SortMethodPickerActivity.processResultIntent(data);
            if (filterSortTypeTmp != null) {
                setCurrentFilterSortType(filterSortTypeTmp);
                // The refresh runs even if setCurrentFilterSortType ignores a type that is not
                // allowed.
                this.refreshAllRows();
            }
        }
    }



    /**
     * Called on start, on search text changes, on filter toggles, after a sort type is picked and
     * when an initial query is applied.
     */
    protected abstract void refreshAllRows();



    /**
     * No-op.
     */
    @Override
    public void didClickOnAboutButtonWithID(long buttonID) {

    }


}
