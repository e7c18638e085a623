package nl.teltevex.topogps.mapaddons;

import android.content.Context;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.misc.formatter.FormattedValue;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

/**
 * Scale bar of the map: the ground length of a bar of about 80 points, rounded to 1, 2 or 5 times
 * a power of ten km, shown as text in the chosen system of measurement.
 */
public class MapScale extends MapLabel {

    private final float pixelDensity;
    private MapLayerProjectionParameters projectionParameters;
    private FormatSystemOfMeasurement systemOfMeasurement;
    private double barLengthInKM = Double.NaN;

    public MapScale(Context context, float pixelDensity, FormatSystemOfMeasurement systemOfMeasurement) {
        super(context);
        this.pixelDensity = pixelDensity;
        this.systemOfMeasurement = systemOfMeasurement;
    }

    public void setProjectionParameters(MapLayerProjectionParameters projectionParameters) {
        this.projectionParameters = projectionParameters;
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
        showLength();
    }

    /** The rounded ground length (km) of a bar of about maximumKM: the largest 1, 2 or 5 times 10^n not above it. */
    public static double roundedLengthInKM(double maximumKM) {
        double power = Math.pow(10, Math.floor(Math.log10(maximumKM)));
        double[] steps = {5, 2, 1};
        for (double step : steps) {
            if (step * power <= maximumKM * (1 + 1e-9)) return step * power;
        }
        return power;
    }

    public void update(DBRect xyBounds, double scale) {
        if (projectionParameters == null || scale <= 0) return;
        double metersPerScreenPixel = projectionParameters.pixelInMeter / scale;
        barLengthInKM = roundedLengthInKM(80 * pixelDensity * metersPerScreenPixel / 1000.0);
        showLength();
    }

    private void showLength() {
        if (Double.isNaN(barLengthInKM) || systemOfMeasurement == null) return;
        FormattedValue value = Formatter.createSystemOfMeasureFormatter(systemOfMeasurement).formatLength(barLengthInKM);
        if (!android.text.TextUtils.equals(getText(), value.getDescription())) setText(value.getDescription());
    }
}
