/*
 * A full-size layer: it takes the size its parent offers. It measures and places every child
 * exactly at that size, at the layer's own origin.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layer as large as its parent that places every child over its whole area; subclasses draw on
 * it.
 */
public class StaticLayout extends ViewGroup {

    public StaticLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever their mode, so an AT_MOST or UNSPECIFIED spec is
        // treated as exact.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed in this layer's own coordinates, so each spans 0,0 to its width
            // and height.
            child.layout(0, 0, r - l, b - t);
        }
    }
}
