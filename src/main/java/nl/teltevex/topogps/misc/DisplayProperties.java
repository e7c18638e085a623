package nl.teltevex.topogps.misc;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Size and pixel density of the display. Points are density-independent units (dp).
 */
public class DisplayProperties {

    private final float pixelDensity;
    private final int displayWidth;
    private final int displayHeight;

    public DisplayProperties(Context context) {
        this(context.getResources());
    }

    public DisplayProperties(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        this.pixelDensity = metrics.density;
        this.displayWidth = metrics.widthPixels;
        this.displayHeight = metrics.heightPixels;
    }

    /** Only the pixel density is known; the display sizes are 0. */
    public DisplayProperties(float pixelDensity) {
        this.pixelDensity = pixelDensity;
        this.displayWidth = 0;
        this.displayHeight = 0;
    }

    public float getPixelDensity() {
        return pixelDensity;
    }

    /** Width of the display in pixels in the current orientation. */
    public int getDisplayWidth() {
        return displayWidth;
    }

    /** Height of the display in pixels in the current orientation. */
    public int getDisplayHeight() {
        return displayHeight;
    }

    public float getDisplayWidthInPoints() {
        return pixelDensity > 0 ? displayWidth / pixelDensity : 0;
    }

    /** The shorter side of the screen in pixels, whatever the orientation. */
    public int getScreenWidth() {
        return Math.min(displayWidth, displayHeight);
    }

    /** The longer side of the screen in pixels, whatever the orientation. */
    public int getScreenHeight() {
        return Math.max(displayWidth, displayHeight);
    }

    public int pointsToPixels(float points) {
        return Math.round(points * pixelDensity);
    }
}
