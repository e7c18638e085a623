/*
 * Writes a fixed title and its PlotData into a title view and a Plot view on each bind.
 * getPlotData returns the very object held in the field, the same one each bind passes to the
 * Plot.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.view.Plot;

/**
 * A title above a plot of the data.
 */
public class TitlePlotRow extends TableRow {
    private final String title;
    private final PlotData plotData;

    public TitlePlotRow(String title, PlotData plotData, long ID) {
        super(R.layout.row_title_plot, ID);
        this.title = title;
        this.plotData = plotData;
    }

    public PlotData getPlotData() {
        return plotData;
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_title_plot_title)).setText(title);
        ((Plot) view.findViewById(R.id.row_title_plot_plot)).setPlotData(plotData);
    }
}
