/*
 * Holds the x and y quantities of one plot as a serializable pair; PlotDataFactory reads both
 * fields to choose units and compute points.
 */
package nl.teltevex.topogps.plot.data;

import java.io.Serializable;

/**
 * The pair of quantities a plot shows.
 */
public class PlotDataType implements Serializable {
    public final PlotHorizontalData horizontalData;
    public final PlotVerticalData verticalData;

    public PlotDataType(PlotHorizontalData horizontalData, PlotVerticalData verticalData) {
        this.horizontalData = horizontalData;
        this.verticalData = verticalData;
    }
}
