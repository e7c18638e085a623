/*
 * Lays out markers: each child is measured exactly at the width and height in its layout params.
 * Each is then placed so its centre lands on that params' x, y in this layout's coordinates. The
 * layout itself takes whatever size its parent offers.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each child, at its size from CenterLayoutParams, centred on the pixel position x, y
 * given there.
 */
public class MarkerLayout extends ViewGroup {

    public static class CenterLayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public CenterLayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }

    public MarkerLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Negative sizes such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) are clamped to 0, so
            // only explicit pixel sizes give a visible child.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, params.width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, params.height), MeasureSpec.EXACTLY));
        }
        // The size comes from the parent's specs, not from the children, which may lie partly
        // outside.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child without CenterLayoutParams is not laid out at all.
            if (child.getLayoutParams() instanceof CenterLayoutParams) {
                CenterLayoutParams params = (CenterLayoutParams) child.getLayoutParams();
                // With x = 100 and a measured width of 40, left is 80 and right 120; odd sizes
                // round the half down.
                int left = params.x - child.getMeasuredWidth() / 2;
                int top = params.y - child.getMeasuredHeight() / 2;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CenterLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without params gets size 0 at 0,0 and stays invisible until real params
        // are set.
        return new CenterLayoutParams(0, 0, 0, 0);
    }
}
