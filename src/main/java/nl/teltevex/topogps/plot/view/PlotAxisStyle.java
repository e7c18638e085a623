/*
 * Holds the settings for drawing one plot axis: which parts are shown, stroke and font sizes,
 * colours, label spacing, tick density and type, and the unit appended to labels.
 */
package nl.teltevex.topogps.plot.view;

import nl.teltevex.topogps.plot.data.PlotValueType;

public class PlotAxisStyle {
    public boolean   enabled                 = true;
    public boolean   showTicks               = true;
    public boolean   showUnits               = true;
    public float     tickWidth               = 1.0f;
    public float     tickLength              = 4.0f;
    public float     fontSize                = 14.0f;
    /**
     * The colours default to 0, which is fully transparent in Android's ARGB colour ints, so
     * nothing shows in them until they are set.
     */
    public int       textColor               = 0;
    public int       borderColor             = 0;
    public int       tickColor               = 0;
    public float     axisWidth               = 1.0f;
    public float     labelAxisMargin         = 0.0f;
    public boolean   showGuidanceLine        = false;
    public boolean   showOppositeBorder      = false;
    public float     minimalAverageTickDistance = 2.0f;
    public boolean   accentuateZeroLine      = false;
    public PlotValueType tickType;
    public String    unit;

    public PlotAxisStyle() {
        // An empty unit makes drawXTicks skip the unit label.
        unit = "";
        tickType = PlotValueType.NUMBER;
    }

}
