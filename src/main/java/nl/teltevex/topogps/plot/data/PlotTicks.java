package nl.teltevex.topogps.plot.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticks of one axis, in increasing data value.
 */
public class PlotTicks {
    private final List<PlotTick> ticks = new ArrayList<>();

    void add(PlotTick tick) {
        ticks.add(tick);
    }

    public List<PlotTick> getTicks() {
        return ticks;
    }
}
