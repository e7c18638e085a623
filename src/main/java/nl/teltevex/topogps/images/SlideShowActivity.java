/*
 * Shows a swipeable slideshow of image files with a page title, previous and next buttons, an info
 * panel and, when a waypoint is supplied, actions to add, remove and share that waypoint's photos.
 * The paths come from the launching intent or from saved state, and a supplied waypoint replaces
 * them with the paths of its image items. A ViewPager2 holds one fragment per path, and each page
 * change refreshes the title, the buttons and the info panel. Edits go through an ImagesCache;
 * afterwards the waypoint's items are reloaded from the cache, the map's waypoint manager is
 * refreshed and a new adapter is built over the new path list. Two flags, edit modus and info
 * modus, choose the menus and where the screen is split between image and info.
 */
package nl.teltevex.topogps.images;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.dataimpexp.share.ShareFileManager;
import nl.teltevex.topogps.dialog.CancelOkDialog;
import nl.teltevex.topogps.dialog.CancelOkDialogListener;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.ShareHelper;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.IntTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.Performer;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 *
 * Shows a slideshow of images. The activity reads these optional intent extras:
 *
 *      INTENT_KEY_IMAGE_PATHS: list of image file paths
 *      INTENT_KEY_WAYPOINT: waypoint whose images are shown; when given, the images can be edited
 *      INTENT_KEY_EDIT_MODUS: start in edit modus
 *      INTENT_KEY_CURRENT_INDEX: initial page
 *
 * The same keys are used to save and restore the instance state.
 *
 */


public class SlideShowActivity extends AppCompatActivity implements View.OnClickListener, CancelOkDialogListener {

    /**
     * Passed to CancelOkDialog so that didPressOk can tell the remove confirmation apart from any
     * other dialog reporting to this activity.
     */
    private static final int REMOVE_PHOTO_DIALOG_ID = 9;


    /**
     * Replaced by reloadViewPagerAdapter after each photo is added or removed; onDestroy clears
     * its callbacks.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;
    private ViewPager2 mPager ;


    /**
     * These keys name both the intent extras and the entries written in onSaveInstanceState, so a
     * recreation reads the same values a fresh start would.
     */
    public static final String INTENT_KEY_IMAGE_PATHS = "imPaths";
    public static final String INTENT_KEY_CURRENT_INDEX = "index";
    public static final String INTENT_KEY_WAYPOINT = "wp";
    public static final String INTENT_KEY_EDIT_MODUS = "modus";
    /**
     * Saved state only: whether edit modus is on now, unlike INTENT_KEY_EDIT_MODUS, which records
     * whether the activity was asked to start in edit modus.
     */
    private static final String STATE_KEY_EDIT_MODUS_ON = "modusOn";

    private int initialPage = 0;
    /**
     * Paths in page order; an image item without a path gets an empty string, so path index i
     * still matches item index i.
     */
    private ArrayList<String> imagePaths;

    protected Waypoint waypoint;
    /**
     * Set only when a waypoint is given, and used by getMenuResourceID to choose between the edit
     * menus and the no-edit menu.
     */
    protected boolean allowEdit = false;
    protected boolean editModus = false;
    /**
     * When true, backButtonPressed closes the activity instead of just leaving edit modus, because
     * the activity was opened for editing.
     */
    protected boolean shouldSwitchOnEditModus = false;

    private Resources resources;

    /**
     * Subfolder of the share directory that holds copies made for sharing; onDestroy deletes it
     * recursively.
     */
    private File shareDirectoryFilePath; //temp files

    private SlideShowCameraManager slideShowCameraManager;
    private SlideShowInfoController infoController;
    /**
     * True while the info panel takes half of the screen; toggled by the info item of the bottom
     * bar.
     */
    private boolean infoModus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slideshow);
        // Created up front so getShareUri can copy into it later; mkdirs simply returns false when
        // the folder already exists.
        shareDirectoryFilePath = new File(ShareFileManager.getShareDirectoryFilePath(this), "slideshow");
        shareDirectoryFilePath.mkdirs();
        ActivityTools.setMaterial3Colors(this);
        resources = getResources();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A fresh start reads the intent, while a recreation reads the bundle from
        // onSaveInstanceState, which also restores whether edit modus was on.
        if (savedInstanceState == null){
            Intent intent = getIntent();
            imagePaths  = intent.getStringArrayListExtra(INTENT_KEY_IMAGE_PATHS);
            initialPage = intent.getIntExtra(INTENT_KEY_CURRENT_INDEX,0);
            waypoint =  intent.getParcelableExtra(INTENT_KEY_WAYPOINT);
            shouldSwitchOnEditModus = intent.getBooleanExtra(INTENT_KEY_EDIT_MODUS,false);
        } else {
            imagePaths  = savedInstanceState.getStringArrayList(INTENT_KEY_IMAGE_PATHS);
            initialPage = savedInstanceState.getInt(INTENT_KEY_CURRENT_INDEX);
            waypoint = savedInstanceState.getParcelable(INTENT_KEY_WAYPOINT);
            shouldSwitchOnEditModus = savedInstanceState.getBoolean(INTENT_KEY_EDIT_MODUS,false);
            editModus = savedInstanceState.getBoolean(STATE_KEY_EDIT_MODUS_ON,false);
        }
        // Guarantees a non-null list, so later size checks and the adapter need no null test.
        if (imagePaths == null){
            imagePaths = new ArrayList<>();
        }
        // A waypoint overrides any paths that were passed in, because the list is rebuilt from its
        // image items.
        if (waypoint != null){
            // OPTIONAL!
            setImagePathsWithWaypoint(waypoint);
            allowEdit = true;

            //KEEP the order: allowEdit = true before switchOnEditModus()
            if (shouldSwitchOnEditModus) {
                switchOnEditModus();
            }
        }

        TL.v(this,"IMAGEPATHS: "+imagePaths);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager2) findViewById(R.id.pager);
        // Without the pager view, setup stops here: the adapter, the bottom bar listener and the
        // info controller stay unset, and getCurrentPage and setPage return early.
        if (mPager == null){
            return;
        }

        mPagerAdapter = new ScreenSlidePagerAdapter(this,imagePaths);
        mPager.setAdapter(mPagerAdapter);
        mPagerAdapter.setListener(this);
        // Lets a page fragment switch the pager's swipe input on or off through the adapter.
        mPagerAdapter.setViewPagerEnabler((Boolean value) -> mPager.setUserInputEnabled(value)) ;
        // onPageSelected keeps the title, the buttons and the info in step with swipes; the other
        // two callbacks only call super.
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updatePageTitle();
                updatePreviousNextButtons();
                updateInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // setPage refreshes the title and buttons even when initialPage is out of range and the
        // pager stays on page 0.
        setPage(initialPage,false);

        setResult(RESULT_OK);

        // init buttons and icons
        BottomAppBar bottomAppBar = findViewById(R.id.slideshow_bottom_bar);
        // Starts with the normal menu; enableInfoModus and disableInfoModus swap it for the info
        // menu and back.
        bottomAppBar.replaceMenu(R.menu.slideshow_normal);
        bottomAppBar.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            // Targets out of range are ignored by setPage, so pressing next on the last page only
            // refreshes the UI.
            if (id==R.id.slideshow_next){
                setPage(getCurrentPage()+1,true);
            }
            if (id==R.id.slideshow_previous){
                setPage(getCurrentPage()-1,true);
            }
            if (id==R.id.slideshow_info){
                if (infoModus){
                    disableInfoModus();
                } else {
                    enableInfoModus();
                }
            }
            return true;
        });

        TextView infoTextView = findViewById(R.id.slideshow_info_textview);
        ViewGroup mapContainer = findViewById(R.id.slideshow_map_container);
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        MapID baseMapId = app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID();
        // The base map and the unit system are read once here and handed to the controller, which
        // fills the info text view and the map container for each image path.
        infoController = new SlideShowInfoController(this,baseMapId,app.getPreferences().getSystemOfMeasurement(),infoTextView,mapContainer);
    }




    /**
     * Returns 0 when the pager view is missing, so callers still get a usable index.
     */
    private int getCurrentPage(){
        if (mPager == null){
            return 0;
        }
        return mPager.getCurrentItem();
    }
    private void setPage(int value, boolean smoothScroll){
        if (mPager == null){
            return;
        }
        // Example: with 3 paths, values 0 to 2 move the pager, while -1 or 3 leave it where it is
        // but still refresh title, buttons and info.
        if (value>=0 && value < imagePaths.size()){
            mPager.setCurrentItem(value,smoothScroll);
        }
        updatePageTitle();
        updatePreviousNextButtons();
        updateInfo();
    }

    private void updateInfo(){

        if (infoController == null){
            return;
        }
        infoController.updateInfo(getCurrentImagePath());
    }


    /**
     * Returns null for an index outside the list, including page 0 of an empty list, since 0 >= 0.
     */
    private String getCurrentImagePath(){

        int currentPage = getCurrentPage();
        if (currentPage<0){
            return null;
        }
        if (currentPage>= imagePaths.size()){
            return null;
        }
        return imagePaths.get(currentPage);
    }

    /**
     * Each item is looked up in whichever menu the bar holds now and skipped when absent. Previous
     * needs page > 0 and next needs page < size-1. Example: with 3 paths on page 2, previous is
     * enabled and next is disabled, because 2 < 2 is false. Disabled items get the inactive tint.
     */
    private void updatePreviousNextButtons(){
        int currentPage = getCurrentPage();
        BottomAppBar bottomAppBar = findViewById(R.id.slideshow_bottom_bar);

        // init buttons
        MenuItem previousItem = bottomAppBar.getMenu().findItem(R.id.slideshow_previous);
        boolean previousEnabled = false;
        if (previousItem != null){
            previousEnabled = (currentPage>0) ;
            previousItem.setEnabled(previousEnabled);


            //tint icon
            int iconTintResourceID = previousEnabled?R.color.slideshow_bottomAppBar_active_icon_tint :R.color.slideshow_bottomAppBar_inactive_icon_tint;
            int color = getResources().getColor(iconTintResourceID);
            Drawable drawable = previousItem.getIcon();
            if (drawable != null) {
                drawable.setTint(color);
            }
        }

        MenuItem nextItem = bottomAppBar.getMenu().findItem(R.id.slideshow_next);
        boolean nextEnabled = false;
        if (nextItem != null){
            nextEnabled = currentPage<imagePaths.size()-1;
            nextItem.setEnabled(nextEnabled);

            //tint icon
            int iconTintResourceID = nextEnabled?R.color.slideshow_bottomAppBar_active_icon_tint:R.color.slideshow_bottomAppBar_inactive_icon_tint;
            int color = getResources().getColor(iconTintResourceID);
            Drawable drawable = nextItem.getIcon();
            if (drawable != null) {
                drawable.setTint(color);
            }
        }

        // always active
        MenuItem infoItem = bottomAppBar.getMenu().findItem(R.id.slideshow_info);
        if (infoItem != null){
            //tint icon
            Drawable drawable = infoItem.getIcon();
            int color = getResources().getColor(R.color.slideshow_bottomAppBar_active_icon_tint);
            if (drawable != null) {
                drawable.setTint(color);
            }
        }

    }

    /**
     * replaceMenu installs fresh items, so the buttons are refreshed afterwards; a guideline at
     * 0.5 splits the layout at the middle, and updateInfo fills the panel for the current image.
     */
    private void enableInfoModus(){
        infoModus = true;

        BottomAppBar bottomAppBar = findViewById(R.id.slideshow_bottom_bar);
        bottomAppBar.replaceMenu(R.menu.slideshow_info);
        updatePreviousNextButtons();

        Guideline guideline = findViewById(R.id.slideshow_guideline);
        float percentage = 0.5f;
        guideline.setGuidelinePercent(percentage);
        updateInfo();
    }


    /**
     * Undoes enableInfoModus by restoring the normal menu and moving the guideline back to the
     * full screen; the info is not refreshed here.
     */
    private void disableInfoModus(){
        infoModus = false;
        BottomAppBar bottomAppBar = findViewById(R.id.slideshow_bottom_bar);
        bottomAppBar.replaceMenu(R.menu.slideshow_normal);
        updatePreviousNextButtons();

        // how much of the screen  must be used for the fragment of the image?
        Guideline guideline = findViewById(R.id.slideshow_guideline);
        guideline.setGuidelinePercent(1f);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // delete temp files
        if (shareDirectoryFilePath != null){
            try {
                // Removes the temporary share copies; a failed delete is ignored.
                FilesTools.deleteRecursively(shareDirectoryFilePath);
            } catch (IOException e){
                // delete failed, not much we can do about it
            }
        }
        // Clears the callbacks so that page fragments no longer reach this activity once it is
        // destroyed.
        if (mPagerAdapter != null){
            mPagerAdapter.setListener(null);
            mPagerAdapter.setViewPagerEnabler(null);
        }
    }


    /**
     * Rebuilds the list from scratch in item order, so any earlier paths are discarded.
     */
    private void setImagePathsWithWaypoint(Waypoint waypoint){

        imagePaths = new ArrayList<>();
        waypoint.getImageItems();
        for (ImageItem item : waypoint.getImageItems()){
            String path = item.getPath();
            if (path != null){
                imagePaths.add(path);
            } else {
                imagePaths.add("");
            }
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(INTENT_KEY_IMAGE_PATHS, imagePaths);
        // Stores the page shown now rather than initialPage, so a recreation returns to the same
        // photo.
        outState.putInt(INTENT_KEY_CURRENT_INDEX, mPager.getCurrentItem());
        outState.putParcelable(INTENT_KEY_WAYPOINT, waypoint);
        outState.putBoolean(INTENT_KEY_EDIT_MODUS,shouldSwitchOnEditModus);
        outState.putBoolean(STATE_KEY_EDIT_MODUS_ON,editModus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each option is checked by id, and true is returned even for ids that are not handled
        // here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backButtonPressed();
        }
        if (id == R.id.slideshow_action_edit) {
            switchOnEditModus();
        }
        if (id == R.id.slideshow_action_camera ) {
            startCamera();
        }
        if (id == R.id.slideshow_action_photo_library ) {
            openPhotoLibrary();
        }
        if (id == R.id.slideshow_action_remove) {
            removeCurrentPhoto();
        }
        if (id == R.id.slideshow_action_share) {
            shareCurrentPhoto();
        }

        return true;
    }

    /**
     * Example: opened in view mode, the user taps edit and then back, which leaves edit modus and
     * keeps the activity open. Opened with edit modus requested, back closes the activity.
     */
    private void backButtonPressed(){
        if (editModus && !shouldSwitchOnEditModus){
            switchOffEditModus();
        } else {
            onBackPressed();
        }
    }

    /**
     * Returns quietly when there is no current path or when no copy could be made.
     */
    private void shareCurrentPhoto(){
        String path = getCurrentImagePath();
        if (path == null){
            return;
        }
        Uri uri = getShareUri(path);
        if (uri==null){
            return;
        }
        ShareHelper.newInstance().setMimeType("image/*").shareUri(uri,this);
    }
    /**
     * Copies the image to the share folder under the name "image" plus its original extension, so
     * that every share uses the same file name there. Example: /x/a.jpg becomes image.jpg in the
     * slideshow folder. A path with no extension, or a failed copy, gives null.
     */
    private Uri getShareUri(String path){

        String extension = StringTools.getExtension(path);
        if (extension == null){
            return null;
        }
        String imFileName = "image";
        String destinationFileName = imFileName + "." + extension;

        File dstFile = new File(shareDirectoryFilePath,destinationFileName);
        boolean copied = FilesTools.copyFile(new File(path),dstFile);
        if (!copied){
            return null;
        }
        return ShareFileManager.getUriOfFilePath(dstFile,this);
    }


    /**
     * Only asks for confirmation; the removal happens in didPressOk once the user confirms.
     */
    public void removeCurrentPhoto() {
        String message      = resources.getString(R.string.slideShow_removePhoto);
        String okButtonText = resources.getString(R.string.general_Remove);
        String cancelButtonText = resources.getString(R.string.general_Cancel);

        CancelOkDialog dialog = CancelOkDialog.newInstance(message,cancelButtonText, okButtonText, REMOVE_PHOTO_DIALOG_ID);
        dialog.showIfPossible(getSupportFragmentManager(), "photoRemoveDialog");
    }


    @Override
    public void didPressCancel(int dialogID) {

    }
    @Override
    public void didPressOk(int dialogID) {
        if (dialogID == REMOVE_PHOTO_DIALOG_ID){
            forceRemoveCurrentPhoto();
        }
    }


    /**
     * Only NORMAL and ROUTE waypoints have a cache here, and any other type gets null, which
     * callers treat as failure. A new cache is created on each call, and callers close it with
     * try-with-resources.
     */
    private ImagesCache getImagesCache(WaypointType waypointType) {
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        UserData userData = app.getUserData();
        switch(waypointType) {
            case NORMAL:
                return userData.createWaypointImagesCache();
            case ROUTE:
                return userData.createRouteWaypointImagesCache();
        }
        return null;
    }

    /**
     * Returns null when there is no cache, the waypoint has no unique id or anything throws;
     * reloadWaypointImageItems then keeps the current items.
     */
    private ArrayList<ImageItem> loadImageItems(Waypoint wp){
        try (ImagesCache cache = getImagesCache(wp.waypointType)) {
            if (cache == null) {
                return null;
            }

            String parentID = wp.getUniqueID();
            if (parentID == null){
                return null;
            }
            return cache.getAllImageItemsOfParentWithUniqueID(parentID);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Order: delete from the cache, reload the items, update the map, then rebuild the adapter at
     * the same index. Example: removing page 2 of 3 leaves 2 paths, and the bound in
     * reloadViewPagerAdapter moves to page 1.
     */
    private void forceRemoveCurrentPhoto() {
        int currentPageNr = mPager.getCurrentItem();

        forceRemovePhoto(currentPageNr);
        reloadWaypointImageItems();
        updateWaypointManagerWaypoint();
        reloadViewPagerAdapter(mPager.getCurrentItem());
    }



    /**
     * Uses the page number as an index into the list the cache returns for this waypoint. Returns
     * false for a negative page, a missing waypoint, cache or id, an index past the end, a failed
     * delete or any exception. On success the list without the deleted item becomes the waypoint's
     * items, and the paths are rebuilt from it.
     */
    private boolean forceRemovePhoto(int pageNumber) {

        if (pageNumber<0){
            return false;
        }
        if (waypoint == null){
            return false;
        }
        try (ImagesCache cache = getImagesCache(waypoint.waypointType)) {
            if (cache == null) {
                return false;
            }
            String parentID = waypoint.getUniqueID();
            if (parentID == null){
                return false;
            }
            ArrayList<ImageItem> imageItems = cache.getAllImageItemsOfParentWithUniqueID(parentID);
            if (pageNumber>=imageItems.size()){
                return false;
            }
            ImageItem item = imageItems.get(pageNumber);
            String uniqueID = item.getUniqueID();
            if (uniqueID == null){
                return false;
            }
            if (!cache.deleteItemWithUniqueID(uniqueID)) {
                return false;
            }
            imageItems.remove(pageNumber);
            waypoint.setImageItems(imageItems);
            // update from waypoint
            setImagePathsWithWaypoint(waypoint);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Removes the old adapter's page fragments before a new adapter is set;
     * commitAllowingStateLoss lets this run even after the state has been saved.
     */
    private void clearFragments() {
        FragmentManager fManager = getSupportFragmentManager();
        List<Fragment> fragments = fManager.getFragments();
        if (fragments != null) {
            FragmentTransaction transaction = fManager.beginTransaction();
            for (Fragment f : fragments) {
                if (f instanceof ScreenSlideFragment) {
                    transaction.remove(f);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The new adapter gets the listener and the view pager enabler, as in onCreate; any page change
     * still goes through the bound below.
     */
    private void reloadViewPagerAdapter(int newPageNumber){
        clearFragments();
        mPagerAdapter = new ScreenSlidePagerAdapter(this,imagePaths);
        mPager.setAdapter(mPagerAdapter);
        mPagerAdapter.setListener(this);
        mPagerAdapter.setViewPagerEnabler((Boolean value) -> mPager.setUserInputEnabled(value));

        // bound, no matter what is passed
        mPager.setCurrentItem(IntTools.bound(newPageNumber,0,imagePaths.size()-1),false);
        updatePageTitle();
        updatePreviousNextButtons();
        updateInfo();
    }


    /*********************************************************************************************
     *
     *
     *                    Adding photos
     *
     *
     *
     */


    public void initSlideShowCameraManager(){
        // Created once on first use and then reused, so the camera, the photo library and
        // permission results all share one manager sized by the photo-size preference.
        if (slideShowCameraManager == null){
            UserData userData = TopoGPSApp.getInstance(this).getUserData();
            slideShowCameraManager = new SlideShowCameraManager(this,userData);
            slideShowCameraManager.setPhotoSize(TopoGPSApp.getInstance(this).getPreferences().getPhotoSize());
        }
    }


    public void startCamera(){
        initSlideShowCameraManager();
        slideShowCameraManager.start(this,null);
    }

    public void openPhotoLibrary(){
        initSlideShowCameraManager();

        // Android 13 and later use the system photo picker action and older versions a generic
        // image pick; both return under the ordinal of RequestID.PHOTO_LIBRARY, which
        // onActivityResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            startActivityForResult(intent,RequestID.PHOTO_LIBRARY.ordinal());
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, RequestID.PHOTO_LIBRARY.ordinal());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are dropped when there is no manager or waypoint; the manager is not kept in
        // saved state, so after a recreation it is null until it is created again.
        if (slideShowCameraManager == null){
            return;
        }
        if (waypoint == null){
            return;
        }


        // camera result
        if (slideShowCameraManager.onActivityResult(this,requestCode,resultCode,data,waypoint)){
            didAddImageToWaypoint();
            return;
        }
        // Otherwise a successful library pick is imported, scaled to the maximum dimension of the
        // chosen photo size; any exception is printed and the slideshow stays as it was.
        if (resultCode == RESULT_OK && requestCode == RequestID.PHOTO_LIBRARY.ordinal()) {
            try{


                slideShowCameraManager.importImageUriFromMediaStoreToWaypoint(
                        data.getData(),
                        slideShowCameraManager.getPhotoSize().getMaxDimensionInPixels(),
                        waypoint);
                didAddImageToWaypoint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Creates the manager when needed, so that a permission result reaches it even if no
        // camera action was started in this instance.
        if (slideShowCameraManager == null){
            initSlideShowCameraManager();
        }
        if (slideShowCameraManager == null){
            return;
        }
        slideShowCameraManager.onRequestPermissionsResult(this,requestCode,permissions,grantResults);

    }




    /**
     * Example: on page 0 of a single photo, adding one gives 2 paths and the pager moves to page
     * 1.
     */
    private void didAddImageToWaypoint(){
        // reload the images and move to the next page
        reloadWaypointImageItems();
        updateWaypointManagerWaypoint();
        reloadViewPagerAdapter(mPager.getCurrentItem()+1);
    }


    /**
     * Items are read back from the cache rather than taken from the parcelled waypoint, so images
     * stored through the cache show up; on failure the waypoint and the paths are left unchanged.
     */
    private void reloadWaypointImageItems(){

        if (waypoint == null){
            return;
        }
        ArrayList<ImageItem> imageItems = loadImageItems(waypoint);
        if (imageItems == null){
            return;
        }
        waypoint.setImageItems(imageItems);

        // update from waypoint
        setImagePathsWithWaypoint(waypoint);
    }

    /**
     * Refreshes the waypoint's items and passes the waypoint to the map's waypoint manager, so the
     * map reflects the current photos.
     */
    protected void updateWaypointManagerWaypoint(){
        if (waypoint == null){
            return;
        }
        reloadWaypointImageItems();

        TopoGPSApp app = TopoGPSApp.getInstance(this);
        app.getMapViewManager().getWaypointManager().reload(waypoint,false);


    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu may have been rebuilt while the activity was away, so the enabled states and
        // tints are set again.
        updatePreviousNextButtons();
        Guideline guideline = findViewById(R.id.slideshow_guideline);
        final float guidelinepercentageAlmost = infoModus?0.49f:0.99f;
        final float guidelinePercentage = infoModus?0.5f:1f;
        // The guideline is first set just short of its target and, 100 ms later on the main
        // looper, to the target itself, so its value always changes twice. The delayed task reads
        // infoModus when it runs, not when it is posted.
        guideline.setGuidelinePercent(guidelinepercentageAlmost);

        Looper myLooper = Looper.getMainLooper();
        Handler h = new Handler(myLooper);
        h.postDelayed(() -> guideline.setGuidelinePercent(infoModus?0.5f:1f),100);

        updateInfo();

    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, so getMenuResourceID picks the
     * edit menu.
     */
    public void switchOnEditModus(){
        editModus = true;
        updateStatusBarColor();
        updateActionBarColor();
        invalidateOptionsMenu();
    }

    public void switchOffEditModus(){
        editModus = false;
        updateStatusBarColor();
        updateActionBarColor();
        invalidateOptionsMenu();
    }

    public void updateStatusBarColor(){
    }

    public void updateActionBarColor(){
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        int menuResID = getMenuResourceID();

        getMenuInflater().inflate(menuResID, menu);
        return true;
    }

    /**
     * With a waypoint, the menu follows editModus; without one, only the no-edit menu is used.
     */
    private int getMenuResourceID(){
        if (allowEdit){
            return editModus? R.menu.slide_show_activity_edit : R.menu.slide_show_activity;
        } else {
            return R.menu.slide_show_activity_no_edit;
        }

    }

    /**
     * Reached from the page fragments through the adapter listener. When the action bar is
     * showing, a tap hides it, closes the info panel and collapses the bottom bar; the next tap
     * shows both again.
     */
    @Override
    public void onClick(View v) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null){
            return;
        }
        if (actionBar.isShowing())
        {
            actionBar.hide();

            disableInfoModus();


            BottomAppBar bottomAppBar = findViewById(R.id.slideshow_bottom_bar);

            // A height of 0 hides the bottom bar, and WRAP_CONTENT below shows it again.
            bottomAppBar.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        else
        {
            actionBar.show();
            updateStatusBarColor();
            BottomAppBar bottomAppBar = findViewById(R.id.slideshow_bottom_bar);
            bottomAppBar.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setStatusBarColor(int color){
        getWindow().setStatusBarColor(color);
    }

    /**
     * Example: with 5 paths on page index 2, the title is the slideShow_photo string followed by "
     * 3/5"; an empty list shows the slideShow_no_photos string instead.
     */
    protected void updatePageTitle(){
        TL.v(this,"UPDATE PAGE TITLE"+ imagePaths.size());
        String title;
        int number = imagePaths.size();
        if (number == 0){
            title = resources.getString(R.string.slideShow_no_photos);
        } else {
            number = mPager.getCurrentItem()+1;
            title = resources.getString(R.string.slideShow_photo) +" "+number+"/"+ imagePaths.size();
        }

        ActionBar actionBar = getDelegate().getSupportActionBar();

        if (actionBar!=null){
            actionBar.setTitle(title);
        }
    }

    /**
     * A pager adapter that represents a ScreenSlideFragment for each image path, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        private FragmentManager fragmentManager;
        /**
         * A separate copy of the paths, so each adapter keeps the list it was built with; the
         * activity builds a new adapter after every edit.
         */
        private ArrayList<String> imagePaths;
        private View.OnClickListener listener;
        /**
         * Called with false or true to switch pager swiping; set to null in onDestroy.
         */
        private Performer<Boolean> viewPagerEnabler;

        public ScreenSlidePagerAdapter(FragmentActivity activity , ArrayList<String> photoPaths) {
            super(activity);
            fragmentManager = activity.getSupportFragmentManager();
            imagePaths = new ArrayList<>();
            if (photoPaths != null){
                imagePaths.addAll(photoPaths);
            }
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        public void setViewPagerEnabler(Performer<Boolean> viewPagerEnabler) {
            this.viewPagerEnabler = viewPagerEnabler;
        }

        @Override
        public Fragment createFragment(int position) {
            TL.v(this,"GET ITEM"+position);
            ScreenSlideFragment fragment = new ScreenSlideFragment();
            fragment.setOnClickListener(v -> {
                if (listener != null){
                    listener.onClick(v);
                }
            });
            fragment.setViewPagerEnabler((Boolean value) -> {
                if (viewPagerEnabler != null){
                    viewPagerEnabler.perform(value);
                }
            });

            TL.v(this,"set image path: "+ imagePaths.get(position));
            // Each fragment shows the path at its position, which can be an empty string for an
            // image item without a path.
            fragment.setImagePath(imagePaths.get(position));



            return fragment;
        }

        /**
         * One page per copied path, so the pager and the list in the adapter always agree in size.
         */
        @Override
        public int getItemCount() {
            return imagePaths.size();
        }


    }

}
