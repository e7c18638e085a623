package nl.teltevex.topogps.mapinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapinfo.mapfeedback.MapFeedback;
import nl.teltevex.topogps.mapinfo.mapfeedback.activity.MapFeedbackPhotoPickerActivity;
import nl.teltevex.topogps.mapinfo.mapfeedback.activity.MapFeedbackSubmitActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapErrorActivityTest {

    /**
     * Compresses an 8 by 6 ARGB bitmap to PNG in the activity's cache directory and returns a file
     * URI, giving the picker an image that decodes.
     */
    private static Uri png(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void chosenPhotosGoWithTheMapErrorReportAndWhatDoesNotDecodeIsLeftOut() throws Exception {
        // There is no @Before here, so the process is reset at the start of the test itself.
        TestProcess.startNew();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopoGPSApp.getInstance(main).getMapViewManager().getMapViewAddOns().getCopyrightLabel().performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        MapErrorActivity mapError = Robolectric.buildActivity(MapErrorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Photos: the picker opens the system picker; two images and a text file named as one come back.
        mapError.findViewById(R.id.map_error_photos_button).performClick();
        // The error screen's request is kept so the picker's result can later be delivered against
        // that same intent.
        Intent pickerIntent = shadowOf(mapError).getNextStartedActivityForResult().intent;
        MapFeedbackPhotoPickerActivity picker = Robolectric.buildActivity(MapFeedbackPhotoPickerActivity.class, pickerIntent).setup().get();
        File notes = new File(picker.getCacheDir(), "notes.jpg");
        Files.write(notes.toPath(), "not a photo".getBytes(StandardCharsets.UTF_8));
        // The first URI comes from newRawUri with an empty label; two more items are added below,
        // so the clip holds three URIs: two images and the text file.
        ClipData clip = ClipData.newRawUri("", png(picker, "a.png"));
        clip.addItem(new ClipData.Item(png(picker, "b.png")));
        clip.addItem(new ClipData.Item(Uri.fromFile(notes)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Answers the picker's own request to the system picker with RESULT_OK and the three URIs;
        // idling the main looper next lets work posted in response finish before the grid is read.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();

        // The grid shows the two photos; both are ticked and taken.
        RecyclerView grid = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Measuring and laying out the grid at 480 by 800 makes the RecyclerView bind its view
        // holders; without a layout there are no holders to find.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Clicks the image in each of the two cells to tick both photos.
        for (int i = 0; i < 2; i++) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.photo_item_image).performClick();
        shadowOf(picker).clickMenuItem(1);
        // Delivers the result code and intent the picker set as the error screen's answer to its
        // pick request.
        shadowOf(mapError).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        mapError.findViewById(R.id.map_error_next_button).performClick();
        assertEquals(MapFeedbackSubmitActivity.class.getName(), shadowOf(mapError).getNextStartedActivity().getComponent().getClassName());
        // The feedback is read from a static field of MapFeedbackSubmitActivity; each of its two
        // paths must decode as a bitmap, so the text file is not among them.
        MapFeedback feedback = ReflectionHelpers.getStaticField(MapFeedbackSubmitActivity.class, "mapFeedback");
        assertEquals(2, feedback.photoPaths.size());
        for (String path : feedback.photoPaths) assertNotNull(BitmapFactory.decodeFile(path));
    }
}
