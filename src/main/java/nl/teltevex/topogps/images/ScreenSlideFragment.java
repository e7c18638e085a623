/*
 * Shows one photo per slide-show page. The photo is decoded from a file path kept in the
 * fragment's arguments and subsampled by powers of two toward 2048 px. A pinch changes a zoom
 * factor that is held between 1 and 8. Above 1, the view leaves FIT_CENTER for a matrix: the
 * fitted matrix, scaled about the view centre and shifted by the drag offset. The pager is told
 * only when the zoom crosses 1, in either direction, and onDestroyView switches swiping back on if
 * the page goes away while zoomed. Taps are passed to the click listener set by the host.
 */
package nl.teltevex.topogps.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import nl.teltevex.topogps.tools.functional.Performer;

/**
 * One page of the slide show: a photo that fits the page and can be zoomed by pinching. While it
 * is zoomed in, swiping to other pages is switched off through the view pager enabler, so a drag
 * moves the photo instead.
 */
public class ScreenSlideFragment extends Fragment {
    private static final String KEY_PATH = "path";
    private static final int MAX_DIMENSION = 2048;

    private View.OnClickListener onClickListener;
    private Performer<Boolean> viewPagerEnabler;
    private ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private float scale = 1f;
    private float translateX = 0f, translateY = 0f;
    /**
     * The last single-finger point, used to turn each move into a change of the drag offset.
     */
    private float lastX, lastY;

    public void setImagePath(String imagePath) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_PATH, imagePath);
        setArguments(arguments);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setViewPagerEnabler(Performer<Boolean> viewPagerEnabler) {
        this.viewPagerEnabler = viewPagerEnabler;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A missing path or a file that cannot be decoded leaves the view empty, and applyMatrix
        // then does nothing.
        String path = getArguments() != null ? getArguments().getString(KEY_PATH) : null;
        Bitmap bitmap = path != null ? decode(path) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
        ScaleGestureDetector detector = new ScaleGestureDetector(inflater.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                setZoom(scale * d.getScaleFactor());
                return true;
            }
        });
        imageView.setOnTouchListener((v, event) -> {
            // The detector sees every event first, so a pinch updates the zoom before the drag
            // code runs.
            detector.onTouchEvent(event);
            // Dragging happens only while zoomed and with one finger. A DOWN event just records
            // the point, and each MOVE adds the distance since the last point.
            if (scale > 1f && event.getPointerCount() == 1) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
            }
            // While zoomed or pinching, every event is consumed here, so the view's own click
            // handling does not see it. At zoom 1 the view handles the events, so taps still reach
            // the click listener.
            return scale > 1f || detector.isInProgress() || v.onTouchEvent(event);
        });
        return imageView;
    }

    /** Zoom of 1 is the fitted photo; zooming out further is not possible. */
    void setZoom(float newScale) {
        boolean wasZoomed = scale > 1f;
        // For example, zoom 2 times a factor of 5 gives 10, which is held to 8. Zoom 2 times 0.3
        // gives 0.6, which is held to 1 and also clears the offset.
        scale = Math.max(1f, Math.min(newScale, 8f));
        if (scale == 1f) {
            translateX = 0f;
            translateY = 0f;
        }
        // The pager hears only about a crossing of 1: false when zooming in, true when back at 1.
        if (wasZoomed != scale > 1f && viewPagerEnabler != null) {
            viewPagerEnabler.perform(scale <= 1f);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        if (imageView == null || imageView.getDrawable() == null) {
            return;
        }
        if (scale == 1f) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return;
        }
        // The fitted matrix is copied only when leaving FIT_CENTER, so each zoom step starts from
        // the fitted photo and not from the last zoomed matrix.
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            baseMatrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        Matrix matrix = new Matrix(baseMatrix);
        // The scale is applied about the view centre, and the offset is added afterwards in screen
        // pixels, so a drag moves the photo as far as the finger moves, at any zoom.
        matrix.postScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        matrix.postTranslate(translateX, translateY);
        imageView.setImageMatrix(matrix);
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For example, a 6000 px side: 3000 ≥ 2048 gives a subsample of 2, then 1500 stops the
        // loop, so about 3000 px are decoded. A photo whose longest side is under 4096 px is
        // decoded at full size.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_DIMENSION) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No later zoom change can switch swiping back on once the view is gone, so it is done
        // here. The zoom state is reset so that a new view starts fitted.
        if (scale > 1f && viewPagerEnabler != null) {
            viewPagerEnabler.perform(true);
        }
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
        imageView = null;
    }
}
