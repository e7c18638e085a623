/*
 * Lets the user pick a waypoint style from a list. startFromActivity puts the parameters in the
 * intent, onCreate reads them, and showFolder fills the rows of one folder. A click on a folder
 * opens it in place, while a click on a style returns that style's unique ID and closes the
 * screen. The caller passes its onActivityResult arguments to processResult to read the ID back.
 * The styles list and folderLID are shared state: each row's id is its index into styles, and
 * folderLID decides whether Up closes the screen or moves to the parent folder.
 */
package nl.teltevex.topogps.waypoint.style;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitleRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Picks a waypoint style: the user's styles of one folder (folders open in place), then the
 * standard styles. The chosen style's unique ID is the result (request WAYPOINT_STYLE_SELECTOR).
 */
public class WaypointStyleListActivity extends TableRowActivity {
    private static final String KEY_PARAMETERS = "pars";
    /**
     * onListItemClick writes this key and processResult reads it, so both must use the same key or
     * every result comes back null.
     */
    private static final String KEY_SELECTED_STYLE_ID = "styleID";

    public static class Result {
        public String selectedStyleID;
    }

    public static void startFromActivity(Activity activity, MapViewManager mapViewManager, WaypointStyleListActivityParameters parameters) {
        Intent intent = new Intent(activity, WaypointStyleListActivity.class);
        intent.putExtra(KEY_PARAMETERS, parameters);
        // The request code is the enum's ordinal, and processResult compares against that same
        // ordinal.
        activity.startActivityForResult(intent, RequestID.WAYPOINT_STYLE_SELECTOR.ordinal());
    }

    /** Null unless this is an OK result of the style list. */
    public static Result processResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RequestID.WAYPOINT_STYLE_SELECTOR.ordinal() || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        String styleID = data.getStringExtra(KEY_SELECTED_STYLE_ID);
        // A style whose unique ID is null is stored as a null extra and also ends up here.
        if (styleID == null) {
            return null;
        }
        Result result = new Result();
        result.selectedStyleID = styleID;
        return result;
    }

    private final FList<WaypointStyle> styles = new FList<>();
    private WaypointStyleListActivityParameters parameters;
    /**
     * Starts at the root folder; onCreate may move it to initialFolderLID before the first
     * showFolder.
     */
    private int folderLID = FolderDatabase.ROOT_FOLDER_LID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameters = (WaypointStyleListActivityParameters) getIntent().getSerializableExtra(KEY_PARAMETERS);
        // Without parameters in the intent, the defaults mark no style and open at the root.
        if (parameters == null) {
            parameters = new WaypointStyleListActivityParameters();
        }
        if (parameters.initialFolderLID != null) {
            folderLID = parameters.initialFolderLID;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        showFolder(folderLID);
    }

    private void showFolder(int LID) {
        folderLID = LID;
        styles.clear();
        // try-with-resources closes the cache right after fetching, so a new cache is created each
        // time a folder is shown.
        try (WaypointStylesCache cache = TopoGPSApp.getInstance(this).getUserData().createWaypointStylesCache()) {
            styles.addAll(cache.fetchContentsOfFolderWithLID(LID));
        }
        // Standard styles are appended after the user's styles, and only at the root, so they
        // never appear inside a folder.
        if (LID == FolderDatabase.ROOT_FOLDER_LID) {
            styles.addAll(new StandardWaypointStyles().getAllStyles());
        }
        rows.clear();
        // onListItemClick looks up the clicked style as styles.get(id), so the id each row reports
        // must be its index i from this loop.
        for (int i = 0; i < styles.size(); i++) {
            WaypointStyle style = styles.get(i);
            String title = style.getTitle() != null ? style.getTitle() : style.getUniqueID();
            // The check mark needs both selectInitialStyleID and an equal unique ID; a style with
            // a null unique ID is never marked.
            if (parameters.selectInitialStyleID && style.getUniqueID() != null && style.getUniqueID().equals(parameters.initiallySelectedStyleID)) {
                title = "\u2713 " + title;
            }
            // Folders get a trailing arrow so they can be told apart from styles that can be
            // chosen.
            rows.add(new TitleRow(style.isFolder() ? title + " \u203A" : title, i));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        WaypointStyle style = styles.get((int) id);
        if (style.isFolder()) {
            showFolder(style.getLID());
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_SELECTED_STYLE_ID, style.getUniqueID());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // At the root, Up finishes without calling setResult, so processResult returns null
            // for this screen.
            if (folderLID == FolderDatabase.ROOT_FOLDER_LID) {
                finish();
                return true;
            }
            // Inside a folder, Up goes one folder up.
            WaypointStyle folder;
            try (WaypointStylesCache cache = TopoGPSApp.getInstance(this).getUserData().createWaypointStylesCache()) {
                folder = cache.fetchItemWithLID(folderLID);
            }
            // If the current folder is not found, Up falls back to the root.
            showFolder(folder != null ? folder.parentLID : FolderDatabase.ROOT_FOLDER_LID);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
