/*
 * Edits a single folder-title row on a table screen with Cancel and Save in the action bar. An
 * initial name from the intent fills the row only on first creation, so a recreated screen does
 * not overwrite what the user typed. Save returns the trimmed name, and Cancel returns no data.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleEditRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Asks for a folder name, starting from "folderName" when given (renaming). OK returns the
 * trimmed, non-empty name as "newFolderName".
 */
public class NewFolderActivity extends NTableRowActivity implements CancelOkActionBarListener {
    public static final String INTENT_KEY_FOLDER_NAME = "folderName";
    public static final String RESULT_KEY_NEW_FOLDER_NAME = "newFolderName";

    private NTitleEditRow nameRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CancelOkActionBar(this).setup(getDelegate().getSupportActionBar(), this, gs(R.string.general_Cancel), gs(R.string.general_Save));
        nameRow = new NTitleEditRow(this, gs(R.string.general_Title), 0);
        // The keyboard's action key shows Done, since this screen has no further field.
        nameRow.getInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        String name = getIntent().getStringExtra(INTENT_KEY_FOLDER_NAME);
        if (savedInstanceState == null && name != null) {
            nameRow.setInput(name);
        }
        nameRow.setHint(gs(R.string.folder_newFolder));
        FList<NTableRow> rows = new FList<>();
        rows.add(nameRow);
        adapter.setItems(rows);
        nameRow.requestFocus();
    }

    @Override
    public void didPressOk() {
        // A null input counts as empty, and surrounding spaces are dropped; for example, "  Hikes
        // " becomes "Hikes".
        String name = nameRow.getInput() == null ? "" : nameRow.getInput().trim();
        // An empty or blank name leaves the screen open with no result, so the caller never
        // receives an empty title.
        if (name.isEmpty()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(RESULT_KEY_NEW_FOLDER_NAME, name);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void didPressCancel() {
        // Sets RESULT_CANCELED with no intent, so the caller gets no name.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
