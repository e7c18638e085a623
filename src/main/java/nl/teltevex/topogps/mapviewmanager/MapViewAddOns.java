/*
 * Owns the overlay views drawn above the map and places them in the map container through
 * FixedLayout gravity and margins. The constructor creates them, wires the two labels' clicks to
 * the button listener with fixed IDs, adds them to the container and lays them out. Each change of
 * corner or edge offsets runs layout again, which rebuilds every view's layout parameters from the
 * current fields. Point sizes turn into pixels through px with the pixel density given at
 * construction.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.mapaddons.MapLabel;
import nl.teltevex.topogps.mapaddons.MapScale;
import nl.teltevex.topogps.mapaddons.NorthArrow;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.misc.Corner;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

/**
 * The views over the map: copyright label (button 12), cache label (button 11), scale bar, north
 * arrow and the map-centre indicator, placed in the map container.
 */
public class MapViewAddOns {

    public static final int CACHE_BUTTON_ID = 11;
    public static final int COPYRIGHT_BUTTON_ID = 12;

    private final FixedLayout container;
    private final float pixelDensity;
    private final MapLabel copyrightLabel;
    private final MapLabel cacheLabel;
    private final MapScale mapScale;
    private final NorthArrow northArrow;
    private final View mapCenterIndicator;
    private TopoButtonListener topoButtonListener;
    private Corner copyrightPosition = Corner.BOTTOM_LEFT;
    /**
     * Pixels at each edge covered by other views; params adds them to every margin.
     */
    private int leftOffset, topOffset, rightOffset, bottomOffset;

    public MapViewAddOns(Context context, FixedLayout container, float pixelDensity, FormatSystemOfMeasurement systemOfMeasurement) {
        this.container = container;
        this.pixelDensity = pixelDensity;
        copyrightLabel = new MapLabel(context);
        cacheLabel = new MapLabel(context);
        mapScale = new MapScale(context, pixelDensity, systemOfMeasurement);
        northArrow = new NorthArrow(context);
        mapCenterIndicator = new View(context);
        mapCenterIndicator.setBackgroundColor(0xFFFF0000);
        mapCenterIndicator.setVisibility(View.INVISIBLE);
        // The listener is read at click time, so one set after construction is still used; without
        // one, clicks do nothing.
        copyrightLabel.setOnClickListener(v -> { if (topoButtonListener != null) topoButtonListener.onTopoButtonClicked(v, COPYRIGHT_BUTTON_ID); });
        cacheLabel.setOnClickListener(v -> { if (topoButtonListener != null) topoButtonListener.onTopoButtonClicked(v, CACHE_BUTTON_ID); });
        container.addView(copyrightLabel);
        container.addView(cacheLabel);
        container.addView(mapScale);
        container.addView(northArrow);
        // Added last so it lies above the other add-ons.
        container.addView(mapCenterIndicator);
        layout();
    }

    private int px(float points) {
        // Rounds to whole pixels: 6 points at density 2.625 gives 15.75, so 16.
        return Math.round(points * pixelDensity);
    }

    private void layout() {
        boolean top = copyrightPosition == Corner.TOP_LEFT;
        copyrightLabel.setLayoutParams(params(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                (top ? Gravity.TOP : Gravity.BOTTOM) | Gravity.START));
        cacheLabel.setLayoutParams(params(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mapScale.setLayoutParams(params(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                (top ? Gravity.BOTTOM : Gravity.TOP) | Gravity.START));
        northArrow.setLayoutParams(params(px(24), px(32), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // The centre indicator gets no margins, so offsets never move it off the centre.
        mapCenterIndicator.setLayoutParams(new FixedLayout.LayoutParams(px(6), px(6), Gravity.CENTER));
    }

    private FixedLayout.LayoutParams params(int width, int height, int gravity) {
        FixedLayout.LayoutParams p = new FixedLayout.LayoutParams(width, height, gravity);
        // Every margin is the edge offset plus 4 points; the gravity decides which two actually
        // apply, so changing the corner needs no other margin logic.
        p.setMargins(leftOffset + px(4), topOffset + px(4), rightOffset + px(4), bottomOffset + px(4));
        return p;
    }

    public MapLabel getCopyrightLabel() { return copyrightLabel; }
    public MapLabel getCacheLabel() { return cacheLabel; }
    public MapScale getMapScale() { return mapScale; }
    public NorthArrow getNorthArrow() { return northArrow; }

    public void setTopoButtonListener(TopoButtonListener topoButtonListener) {
        this.topoButtonListener = topoButtonListener;
    }

    public void setMapCopyright(String copyright) {
        setTextIfChanged(copyrightLabel, copyright);
    }

    /** Setting the same text again would ask for another layout pass, which reports a layout change again. */
    private static void setTextIfChanged(MapLabel label, String text) {
        if (!android.text.TextUtils.equals(label.getText(), text)) label.setText(text);
    }

    /** The cached part of the visible map as a fraction (1 = all), shown in percent; null clears the label. */
    public void setCachePercentage(Float fraction) {
        // Locale.US keeps ASCII digits and a dot; a fraction of 0.456 shows as "46%", and null
        // shows an empty label.
        setTextIfChanged(cacheLabel, fraction == null ? "" : String.format(Locale.US, "%.0f%%", 100 * fraction));
    }

    public void setMapViewCopyrightPosition(Corner corner) {
        copyrightPosition = corner;
        layout();
    }

    /** Space at the edges covered by other views (e.g. a floating sheet); the add-ons keep out of it. */
    public void setOffsets(int left, int right, int top, int bottom) {
        leftOffset = left;
        topOffset = top;
        rightOffset = right;
        bottomOffset = bottom;
        layout();
    }

    public void setMapCenterIndicatorVisibility(boolean visible) {
        mapCenterIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Keeps the centre indicator on the map's anchor point when that is shifted vertically. */
    public void setMapCenterVerticalTranslation(float translation) {
        mapCenterIndicator.setTranslationY(translation);
    }

    public void setTextForegroundColor(int color) {
        copyrightLabel.setTextColor(color);
        cacheLabel.setTextColor(color);
        mapScale.setTextColor(color);
    }

    public void setTextBackgroundColor(int color) {
        // Keeps the colour's RGB and forces alpha to 0xAA, about two thirds opaque: 0xFF202020
        // becomes 0xAA202020.
        int translucent = (color & 0x00FFFFFF) | 0xAA000000;
        copyrightLabel.setBackgroundColor(translucent);
        cacheLabel.setBackgroundColor(translucent);
        mapScale.setBackgroundColor(translucent);
    }

    /** Puts the add-ons above the map view (after the map view was replaced). */
    public void bringToFront() {
        copyrightLabel.bringToFront();
        cacheLabel.bringToFront();
        mapScale.bringToFront();
        northArrow.bringToFront();
        mapCenterIndicator.bringToFront();
        // Changing the drawing order alone does not lay the container out again, so a new layout
        // pass is asked for.
        container.requestLayout();
    }
}
