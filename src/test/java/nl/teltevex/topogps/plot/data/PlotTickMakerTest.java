/*
 * Checks PlotTickMaker's choice of step, its labels and its tick positions with plain JUnit.
 * window builds a PlotWindow from data bounds and a canvas size, and labels lists the tick labels
 * in order. Time labels use the default time zone, so one test sets it and restoreTimeZone resets
 * it after each test.
 */
package nl.teltevex.topogps.plot.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class PlotTickMakerTest {

    /**
     * Captured per test instance before any test changes the zone.
     */
    private final TimeZone defaultTimeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(defaultTimeZone);
    }

    private static PlotWindow window(double minX, double maxX, double minY, double maxY, float width, float height) {
        return new PlotWindow(new PlotBounds(new Bounds(minX, maxX), new Bounds(minY, maxY)), new CanvasSize(width, height));
    }

    private static List<String> labels(PlotTicks ticks) {
        List<String> labels = new ArrayList<>();
        for (PlotTick tick : ticks.getTicks()) {
            labels.add(tick.label);
        }
        return labels;
    }

    @Test
    public void choosesTheSmallestRoundStepThatKeepsTicksApart() {
        // 600 px / 40 px allows 15 intervals: 1000/15 = 66.7 rounds up to 100.
        PlotTicks ticks = PlotTickMaker.createVerticalTicks(window(0, 1, 0, 1000, 100, 600), 40);
        assertEquals(11, ticks.getTicks().size());
        assertEquals("0", ticks.getTicks().get(0).label);
        // The lowest value sits at the bottom of the 600 px canvas and 1000 at the top, so y grows
        // downwards.
        assertEquals(600f, ticks.getTicks().get(0).coordinateAlongAxis, 1e-3);
        assertEquals("1000", ticks.getTicks().get(10).label);
        assertEquals(0f, ticks.getTicks().get(10).coordinateAlongAxis, 1e-3);

        // Grade range -5..7 over 10 intervals: 1.2 rounds up to 2, ticks on multiples of 2 only.
        assertEquals(List.of("-4", "-2", "0", "2", "4", "6"),
                labels(PlotTickMaker.createVerticalTicks(window(0, 1, -5, 7, 100, 400), 40)));

        // Steps below 1 get as many decimals as the step needs, and the end tick survives rounding.
        assertEquals(List.of("0.0", "0.1", "0.2", "0.3"),
                labels(PlotTickMaker.createHorizontalTicks(window(0, 0.3, 0, 1, 300, 100), 100, PlotValueType.NUMBER)));
        // 200 px / 100 px gives 2 intervals, and 0.1 / 2 = 0.05 needs two decimals, which every
        // label then shows.
        assertEquals(List.of("0.00", "0.05", "0.10"),
                labels(PlotTickMaker.createHorizontalTicks(window(0, 0.1, 0, 1, 200, 100), 100, PlotValueType.NUMBER)));
    }

    @Test
    public void placesTimeTicksOnWholeLocalClockTimes() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu")); // UTC+05:45
        double start = 1700000000; // 2023-11-14 22:13:20 UTC = 03:58:20 local
        // 6300 s over 6 intervals needs 1050 s: the step becomes half an hour.
        PlotTicks ticks = PlotTickMaker.createHorizontalTicks(window(start, start + 6300, 0, 1, 600, 100), 100, PlotValueType.TIME);
        // The range ends at 05:43:20 local, so the ticks run from the first half hour after the
        // start to the last one before the end.
        assertEquals(List.of("04:00", "04:30", "05:00", "05:30"), labels(ticks));

        // Steps under a minute show seconds.
        assertEquals("03:58:20", PlotTickMaker.createHorizontalTicks(window(start, start + 60, 0, 1, 600, 100), 100, PlotValueType.TIME).getTicks().get(0).label);
    }

    @Test
    public void givesNoTicksWhenTheAxisIsTooShortForOneInterval() {
        // 30 px is less than the 40 px minimum spacing, so not one interval fits and the result is
        // null, not an empty list.
        assertNull(PlotTickMaker.createVerticalTicks(window(0, 1, 0, 100, 100, 30), 40));
    }
}
