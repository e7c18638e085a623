/*
 * Builds a horizontal strip of square thumbnails from a growing list of file paths. Each
 * addImageWithPath re-binds, which clears the strip and decodes every thumbnail again at a reduced
 * size. A tap starts the slide-show activity by class name with all paths and the tapped index,
 * and only when a parent activity has been set.
 */
package nl.teltevex.topogps.table.old;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A horizontal strip of photo thumbnails. With a parent activity set, a tap opens the photos in
 * the slide show at the tapped photo.
 */
public class ImagesScrollViewRow extends TableRow {
    private static final int THUMBNAIL_SIZE_IN_POINTS = 80;
    /**
     * Named by string, so the activity is resolved only when the intent starts.
     */
    private static final String SLIDE_SHOW_ACTIVITY = "nl.teltevex.topogps.images.SlideShowActivity";

    private final DisplayProperties displayProperties;
    /**
     * The same list goes to the slide show, so its indices match the thumbnails' order.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private Activity parentActivity;

    public ImagesScrollViewRow(DisplayProperties displayProperties) {
        // -1 is the row ID, because this row is never tapped as a whole.
        super(R.layout.row_images, -1);
        this.displayProperties = displayProperties;
    }

    public void addImageWithPath(String path) {
        imagePaths.add(path);
        update();
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void bind(View view) {
        LinearLayout strip = view.findViewById(R.id.row_images_strip);
        // Clearing first keeps a re-bind after a new path from adding duplicate thumbnails.
        strip.removeAllViews();
        int size = displayProperties.pointsToPixels(THUMBNAIL_SIZE_IN_POINTS);
        for (int i = 0; i < imagePaths.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(view.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(thumbnail(imagePaths.get(i), size));
            imageView.setOnClickListener(v -> openSlideShow(index));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(displayProperties.pointsToPixels(4));
            strip.addView(imageView, params);
        }
    }

    private void openSlideShow(int index) {
        // Without a parent activity a tap is simply ignored.
        if (parentActivity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(parentActivity, SLIDE_SHOW_ACTIVITY);
        intent.putStringArrayListExtra("imPaths", imagePaths);
        intent.putExtra("index", index);
        parentActivity.startActivity(intent);
    }

    /**
     * The photo decoded at a reduced size of about sizeInPixels; null when it can't be read.
     */
    private static Bitmap thumbnail(String path, int sizeInPixels) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first decode reads only the image size, with no pixels, so the sample size can be
        // chosen before the real decode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The short side divided by the target size, at least 1: a 4000x3000 photo at 240 pixels
        // gives 3000/240 = 12, which the decoder may round down to a power of two (8). If the size
        // can't be read, the width and height are not positive, so the result falls back to 1.
        options.inSampleSize = Math.max(1, Math.min(bounds.outWidth, bounds.outHeight) / Math.max(1, sizeInPixels));
        return BitmapFactory.decodeFile(path, options);
    }
}
