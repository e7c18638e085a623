/*
 * Writes two small JPEG files to the app cache, opens SlideShowActivity on their paths and checks
 * the pager, the action bar title and the bottom bar. The bar's menu view is found among its
 * children, its three buttons must each carry an icon, and the Next action is triggered twice to
 * show that paging stops at the last photo while the title follows the page.
 */
package nl.teltevex.topogps.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomappbar.BottomAppBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import nl.teltevex.topo.gps.R;

/** Shows photos one per page; the bottom bar pages, and the title tells which photo of how many. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    /**
     * Encodes a blank 40 by 30 bitmap as JPEG at quality 80 into a cache file, so the activity has
     * a real image file at each path it is given.
     */
    private static String photo(Context context, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }

    @Test
    public void pagesThroughThePhotos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo(context, "a.jpg"));
        paths.add(photo(context, "b.jpg"));
        // The paths list order is the page order: a.jpg is page 0, b.jpg page 1.
        Intent intent = new Intent().putStringArrayListExtra(SlideShowActivity.INTENT_KEY_IMAGE_PATHS, paths);
        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();

        ViewPager2 pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        // The title counts from 1, so page index 0 of 2 pages reads "Photo 1/2".
        assertEquals("Photo 1/2", activity.getSupportActionBar().getTitle().toString());
        BottomAppBar bar = activity.findViewById(R.id.slideshow_bottom_bar);
        // Previous, Info and Next show as icons on the bar, none in an overflow menu.
        ActionMenuView buttons = null;
        // If several children were menu views the last one would be kept; if none is, buttons
        // stays null and the count check below cannot pass.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) buttons = (ActionMenuView) bar.getChildAt(i);
        }
        // Exactly three item views with icons means all three actions are laid out on the bar
        // itself.
        assertEquals(3, buttons.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ActionMenuItemView) buttons.getChildAt(i)).getItemData().getIcon());
        }
        // From page 0 the first Next moves to page 1; the second finds no later page, so the index
        // stays 1.
        bar.getMenu().performIdentifierAction(R.id.slideshow_next, 0);
        bar.getMenu().performIdentifierAction(R.id.slideshow_next, 0);     // stays on the last photo
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Photo 2/2", activity.getSupportActionBar().getTitle().toString());
    }
}
