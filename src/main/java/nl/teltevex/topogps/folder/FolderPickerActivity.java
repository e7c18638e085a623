/*
 * Lists the destinations for moving items: the root folder first, then each folder from the
 * database, shown as its path of titles. A folder is left out when any folder on its tree path has
 * a LID in the forbiddenFolderLIDs extra. Each row carries a folder LID as its id, and a tap
 * returns that id as the result and finishes. Subclasses choose the database and the root title.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.Folder;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.NewFolderItem;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;

/**
 * Picks the folder that selected list items move to (FilterListController's "Move to folder"):
 * the top level and every folder by its path, leaving out the folders of the extra
 * "forbiddenFolderLIDs" and those inside them. The chosen LID comes back as "selectedFolderLID".
 */
public abstract class FolderPickerActivity<T extends NewFolderItem> extends NTableRowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(gs(R.string.folder_moveToFolder));
        ArrayList<Integer> forbidden = getIntent().getIntegerArrayListExtra("forbiddenFolderLIDs");
        FList<NTableRow> rows = new FList<>();
        // The root row is always offered and is not checked against the forbidden list.
        rows.add(new NTitleRow(this, getRootFolderTitle(), false, false, FolderDatabase.ROOT_FOLDER_LID));
        // The database is closed when the loop ends, and also when a fetch throws.
        try (FolderDatabase<T> database = createFolderDatabase(TopoGPSApp.getInstance(this).getUserData())) {
            for (T item : database.fetchAllItems()) {
                if (!item.isFolder()) {
                    continue;
                }
                // Any forbidden LID on this path, such as a forbidden parent, excludes the folder;
                // a null extra allows every folder.
                FList<Folder> path = database.fetchFolderTreePath(item.getLID());
                boolean allowed = true;
                for (Folder folder : path) {
                    allowed = allowed && (forbidden == null || !forbidden.contains(folder.LID));
                }
                if (allowed) {
                    // Path titles are joined by a right-pointing angle quote, for example "Walks ›
                    // Summer".
                    rows.add(new NTitleRow(this, path.map(folder -> folder.title).collapse(" \u203A "), false, false, item.getLID()));
                }
            }
        }
        adapter.setItems(rows);
        adapter.setAllEnabled(true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        // Relies on the list id being the LID the row was built with, cast back to int for the
        // extra.
        result.putExtra("selectedFolderLID", (int) id);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    protected abstract FolderDatabase<T> createFolderDatabase(UserData userData);

    protected abstract String getRootFolderTitle();
}
