/*
 * Shows the details of one folder, identified by the integer extra FOLDER_LID, as a single
 * disabled title row, and offers edit, remove, share and load actions in the options menu. Each
 * database action opens a new FolderDatabase from the subclass's createFolderDatabase inside
 * try-with-resources, so it is closed when the action ends. Renaming goes through
 * NewFolderActivity and returns in onActivityResult. Removal waits for the OK of a CancelOkDialog
 * before deleting. Loading collects the descendant non-folder LIDs, hands them to loadCollection
 * and then returns to MainActivity.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.NewFolderItem;
import nl.teltevex.topogps.dataimpexp.share.SharePopup;
import nl.teltevex.topogps.dialog.CancelOkDialog;
import nl.teltevex.topogps.dialog.CancelOkDialogListener;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.table.old.FragmentListActivity;
import nl.teltevex.topogps.table.old.TableAdapter;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TitleRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;

public abstract class FolderDetailsActivity<T extends NewFolderItem> extends FragmentListActivity implements CancelOkDialogListener {

	// Request and Result ID's
    public static final String FOLDER_LID = "folderLID";
    /**
     * Request code for the rename round trip through NewFolderActivity.
     */
    private static final int EDIT_FOLDER_REQUEST_ID = 234;

    private ActionBar actionBar;
	private Resources r;
	private TableAdapter adapter;
    private int LID;
    private T currentItem;

    private List<TableRow> items;
	private TitleRow titleRow;

    /**
     * Dialog id that didPressOk matches to run the deletion.
     */
    private int REMOVE_DIALOG_ID = 1;

    protected TopoGPSApp app;

    private SharePopup sharePopup = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null){
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        app = TopoGPSApp.getInstance(this);
        setRequestedOrientation(app.getPreferences().getDisplayOrientation());

        
        // Resources
        r = getResources();
		
        // Folder LID
        Intent intent = getIntent();
        // A missing extra gives LID 0.
        this.LID = intent.getIntExtra(FOLDER_LID, 0);

        // Get folder info from database
        UserData userData = app.getUserData();
        // Any exception during the fetch is swallowed and leaves currentItem null.
        try (FolderDatabase<T> database = this.createFolderDatabase(userData)) {
            currentItem = database.fetchItemWithLID(LID);
        } catch (Exception ignore) {
        }
        // Without an item no adapter is set, so the list stays empty.
        if (currentItem == null) { return; } // No details, so stop!

        items = new ArrayList<>();
        this.titleRow = new TitleRow(currentItem.getTitle(), 0);
        items.add(titleRow);
        adapter = new TableAdapter(this, items);
        // Rows are disabled so the title cannot be clicked.
        adapter.setAllEnabled(false);
        setListAdapter(this.adapter);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	int itemID = item.getItemId();
    	
    	if (itemID == android.R.id.home)
        {
    		onBackPressed();	// In case home button is pressed
            return true;
        } else if (itemID == R.id.route_details_edit) {
            editFolder();
            return true;
        } else if (itemID == R.id.route_details_remove) {
            removeFolder();
            return true;
        } else if (itemID == R.id.route_details_share) {
            shareFolder();
            return true;
        } else if (itemID == R.id.route_details_load) {
            loadFolder();
            return true;
        }
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }

    @Override 
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.route_details_load, menu);
	    super.onCreateOptionsMenu(menu);  
	    return super.onCreateOptionsMenu(menu);
	}

	private void editFolder() {
		try {
			Intent getNewFolderNameIntent = new Intent(this, NewFolderActivity.class);
			// The current title is sent as "folderName"; the new name is read back from
			// "newFolderName" in onActivityResult.
			getNewFolderNameIntent.putExtra("folderName", currentItem.getTitle());
			startActivityForResult(getNewFolderNameIntent, EDIT_FOLDER_REQUEST_ID);
		} catch (Exception e) {
			// Exception
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Edit folder name		
		if (resultCode == Activity.RESULT_OK && requestCode == EDIT_FOLDER_REQUEST_ID) {
			// The item's title is changed in memory before saving, but the title row is updated
			// only when saveItem completes without an exception.
			String newFolderName = intent.getStringExtra("newFolderName");
			currentItem.setTitle(newFolderName);
			UserData userData = TopoGPSApp.getInstance(this).getUserData();
			try (FolderDatabase<T> database = this.createFolderDatabase(userData)) {
				database.saveItem(currentItem);
				// Show new name
				if (this.titleRow != null) {
					this.titleRow.setTitle(newFolderName);
				}
			} catch (Exception ignore) {
			}
		}
	}
	
    private void removeFolder() {
		Resources r = getResources();
		// Only asks for confirmation; the deletion happens in didPressOk through
		// forceRemoveFolder.
		CancelOkDialog cancelOkDialog = CancelOkDialog.newInstance(r.getString(R.string.general_remove_folder), r.getString(R.string.general_Cancel), r.getString(R.string.general_Remove), REMOVE_DIALOG_ID);
		cancelOkDialog.showIfPossible(this.getSupportFragmentManager(), "CancelOkDialog");
	}

	private void forceRemoveFolder() {
		Resources r = getResources();

		UserData userData = TopoGPSApp.getInstance(this).getUserData();
		try (FolderDatabase<T> database = this.createFolderDatabase(userData)) {
			// The activity finishes only when removal completes without an exception; any
			// exception is reported with the folder-not-empty message.
			database.removeItemWithLID(this.LID, true);
			this.finish();
		} catch (Exception ex) {
			showToast(r.getString(R.string.folder_not_empty));
		}
	}


	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void shareFolder() {
		// One popup is reused; on reuse its current work is cancelled and earlier export results
		// are cleared before it is shown again.
		if (sharePopup==null) {
			sharePopup = new SharePopup(this);
		} else {
			sharePopup.cancel();
			sharePopup.clearExportResults();
		}
		sharePopup.setFragmentActivity(this);

		// Prepare map item
        MapElementType mapElementType = this.getMapElementType();
		MapItem mapItem = new MapItem(this.LID, mapElementType);
		// The share uses the current base layer map id and the map view's scale from the app's map
		// view manager.
		sharePopup.showItem(mapItem, app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID(), null, null, new FList<>(), app.getMapViewManager().getBaseLayerManager().getMapView().getScale(), null);
	}

	@Override
	public void didPressOk(int dialogID) {
        if (dialogID == REMOVE_DIALOG_ID) {
            forceRemoveFolder();
        }
    }

	@Override
	public void didPressCancel(int dialogID) {}

	@Override
	public void onDestroy() {
		// The popup is destroyed and released before the superclass teardown.
		if (sharePopup!=null) {
			sharePopup.destroy();
			sharePopup = null;
		}
		super.onDestroy();
	}

    private void loadFolder() {
        UserData userData = TopoGPSApp.getInstance(this).getUserData();
        try (FolderDatabase<T> database = this.createFolderDatabase(userData)) {
            FList<Integer> itemLIDs = database.getDescendantNonFolderLIDs(this.LID);
            // Nothing happens when the folder has no descendant items; MainActivity is opened only
            // when loadCollection returns true.
            if (itemLIDs.size() > 0) {
                if (this.loadCollection(itemLIDs)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and
                    // removes the activities above it, rather than creating a new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Called once per action; each returned database is closed by the try-with-resources that
     * opens it.
     */
    protected abstract FolderDatabase<T> createFolderDatabase(UserData userData);
    protected abstract MapElementType getMapElementType();
    protected abstract boolean loadCollection(Collection<Integer> bulkLoadLIDs);
}
