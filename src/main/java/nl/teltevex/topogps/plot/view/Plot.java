/*
 * Shows a whole plot without a ruler: setPlotData builds a PlotDrawer from the data and the screen
 * densities, and onDraw hands the full view size to it. Null data clears the drawer, so the view
 * draws nothing.
 */
package nl.teltevex.topogps.plot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import nl.teltevex.topogps.plot.data.PlotData;

/**
 * A view that shows a whole plot, drawn by a PlotDrawer. Data without points shows nothing.
 */
public class Plot extends View {
    private PlotDrawer plotDrawer;

    public Plot(Context context) {
        super(context);
    }

    public Plot(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setPlotData(PlotData plotData) {
        // Each call builds a new drawer, and invalidate makes onDraw use it.
        plotDrawer = (plotData == null) ? null : PlotDrawer.create(getResources(), plotData,
                getResources().getDisplayMetrics().density, getResources().getDisplayMetrics().scaledDensity, false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (plotDrawer != null) {
            plotDrawer.drawInCanvas(canvas, getWidth(), getHeight());
        }
    }
}
