package nl.teltevex.topogps.misc;

import android.content.Context;

/**
 * Converts points (density-independent units) to pixels for one pixel density.
 */
public class PointsPixels {

    private final float pixelDensity;

    public PointsPixels(Context context) {
        this(context.getResources().getDisplayMetrics().density);
    }

    public PointsPixels(float pixelDensity) {
        this.pixelDensity = pixelDensity;
    }

    /** points in pixels, rounded to the nearest whole pixel. */
    public int pixels(float points) {
        return Math.round(points * pixelDensity);
    }

    public float pixelsF(float points) {
        return points * pixelDensity;
    }
}
