package nl.teltevex.topogps.plot.data;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Chooses tick positions and labels. The step is the smallest "round" value (1, 2 or 5 times a
 * power of ten; for clock times a whole number of seconds, minutes or hours) that keeps ticks at
 * least minimalAverageTickDistance pixels apart. Ticks sit on the multiples of the step inside the
 * window.
 */
public class PlotTickMaker {

    private static final double[] TIME_STEPS_IN_SECONDS = {
            1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1800,
            3600, 7200, 10800, 21600, 43200, 86400};

    /**
     * @return the ticks along the x axis, or null when no tick fits.
     */
    public static PlotTicks createHorizontalTicks(PlotWindow window, float minimalAverageTickDistance, PlotValueType valueType) {
        Bounds bounds = window.getBounds().getX();
        double step = chooseStep(bounds.getWidth(), window.getSize().width, minimalAverageTickDistance, valueType);
        if (step <= 0) {
            return null;
        }
        PlotTicks ticks = new PlotTicks();
        double offset = (valueType == PlotValueType.TIME) ? timeZoneOffsetInSeconds(bounds.min) : 0;
        for (double value : tickValues(bounds, step, offset)) {
            ticks.add(new PlotTick(window.x(value), label(value, step, valueType)));
        }
        return ticks;
    }

    /**
     * @return the ticks along the y axis (numbers), or null when no tick fits.
     */
    public static PlotTicks createVerticalTicks(PlotWindow window, float minimalAverageTickDistance) {
        Bounds bounds = window.getBounds().getY();
        double step = chooseStep(bounds.getWidth(), window.getSize().height, minimalAverageTickDistance, PlotValueType.NUMBER);
        if (step <= 0) {
            return null;
        }
        PlotTicks ticks = new PlotTicks();
        for (double value : tickValues(bounds, step, 0)) {
            ticks.add(new PlotTick(window.y(value), label(value, step, PlotValueType.NUMBER)));
        }
        return ticks;
    }

    /**
     * Formats a value without knowing the tick step: numbers with at most two decimals, times as
     * local clock time (hours and minutes).
     */
    public static String format(double value, PlotValueType valueType) {
        if (valueType == PlotValueType.TIME) {
            return formatTime(value, "HH:mm");
        }
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * @return the step, or 0 when the range is empty or the axis too short for two ticks.
     */
    static double chooseStep(double rangeWidth, float axisLengthInPixels, float minimalTickDistance, PlotValueType valueType) {
        if (!(rangeWidth > 0) || !(axisLengthInPixels > 0)) {
            return 0;
        }
        double maximumNumberOfIntervals = Math.floor(axisLengthInPixels / Math.max(minimalTickDistance, 1.0f));
        if (maximumNumberOfIntervals < 1) {
            return 0;
        }
        double minimalStep = rangeWidth / maximumNumberOfIntervals;
        if (valueType == PlotValueType.TIME) {
            for (double step : TIME_STEPS_IN_SECONDS) {
                if (step >= minimalStep) {
                    return step;
                }
            }
            // Beyond a day: whole days, chosen like numbers.
            return 86400 * niceStep(minimalStep / 86400);
        }
        return niceStep(minimalStep);
    }

    /**
     * @return the smallest of 1, 2 or 5 times a power of ten that is at least minimalStep.
     */
    private static double niceStep(double minimalStep) {
        double power = Math.pow(10, Math.floor(Math.log10(minimalStep)));
        for (double factor : new double[]{1, 2, 5, 10}) {
            // Small tolerance so that 0.3/3 still gives 0.1 instead of 0.2.
            if (factor * power >= minimalStep * (1 - 1e-9)) {
                return factor * power;
            }
        }
        return 10 * power;
    }

    /**
     * Multiples of step (shifted by -offset) within the bounds, ends included.
     */
    private static double[] tickValues(Bounds bounds, double step, double offset) {
        double tolerance = step * 1e-9;
        long first = (long) Math.ceil((bounds.min + offset) / step - 1e-9);
        long last = (long) Math.floor((bounds.max + offset) / step + 1e-9);
        if (last < first) {
            return new double[0];
        }
        double[] values = new double[(int) (last - first + 1)];
        for (long i = first; i <= last; i++) {
            double value = i * step - offset;
            // Avoid labels such as "-0".
            values[(int) (i - first)] = Math.abs(value) < tolerance ? 0.0 : value;
        }
        return values;
    }

    private static String label(double value, double step, PlotValueType valueType) {
        if (valueType == PlotValueType.TIME) {
            return formatTime(value, step >= 86400 ? "d MMM" : step < 60 ? "HH:mm:ss" : "HH:mm");
        }
        int decimals = (int) Math.max(0, -Math.floor(Math.log10(step) + 1e-9));
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }

    private static double timeZoneOffsetInSeconds(double unixTime) {
        return TimeZone.getDefault().getOffset((long) (unixTime * 1000)) / 1000.0;
    }

    private static String formatTime(double unixTime, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(new Date(Math.round(unixTime * 1000)));
    }
}
