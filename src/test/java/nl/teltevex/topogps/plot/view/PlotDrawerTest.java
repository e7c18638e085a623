/*
 * Builds PlotData from synthetic RouteTracks through PlotDataFactory and checks PlotDrawer's
 * rendering and the bounds of its plot window. track makes one point per minute heading north,
 * with equal altitude and elevation, and windowY returns the y bounds of an 800 x 400 window. The
 * tests pin how each vertical data type rounds or pads its range, where time and duration axes
 * begin, and when create or getPlotWindow return null. The profile test renders with native
 * graphics and can write its bitmap to the file named by PLOT_PNG.
 */
package nl.teltevex.topogps.plot.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Date;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.formatter.MetricFormatter;
import nl.teltevex.topogps.plot.data.Bounds;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.data.PlotDataFactory;
import nl.teltevex.topogps.plot.data.PlotHorizontalData;
import nl.teltevex.topogps.plot.data.PlotVerticalData;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTracks;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotDrawerTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    /**
     * A track northwards in steps of about 111 m, one point a minute, with the given heights as
     * altitude and elevation.
     */
    private static RouteTracks track(double... heights) {
        RouteTracks tracks = new RouteTracks();
        for (int i = 0; i < heights.length; i++) {
            RouteItem item = new RouteItem(new DBPoint(52.0 + i * 0.001, 5.0), heights[i]);
            item.setElevation(heights[i]);
            // 1700000000000 ms is 1700000000 s, the origin the TIME axis checks count from; each
            // point follows 60000 ms later.
            item.setTimeStamp(new Date(1700000000000L + i * 60000L));
            tracks.addTrackPoint(item);
        }
        return tracks;
    }

    private Bounds windowY(RouteTracks tracks, PlotVerticalData y) {
        PlotData data = new PlotDataFactory(tracks, new MetricFormatter()).create(PlotHorizontalData.DISTANCE, y);
        // The bounds of an 800 x 400 window, built with the same create arguments for each data
        // type.
        return PlotDrawer.create(resources, data, 1, 1, false).getPlotWindow(800, 400).getBounds().getY();
    }

    @Test
    public void drawsAHeightProfileFilledBelowTheCurve() throws Exception {
        double[] heights = new double[100];
        for (int i = 0; i < heights.length; i++) {
            // A sine of amplitude 40 on a rising line: the curve rises and falls and stays at or
            // above 20 (60 − 40 + 0).
            heights[i] = 60 + 40 * Math.sin(i / 8.0) + i;
        }
        PlotData data = new PlotDataFactory(track(heights), new MetricFormatter()).create(PlotHorizontalData.DISTANCE, PlotVerticalData.ALTITUDE);
        PlotDrawer drawer = PlotDrawer.create(resources, data, 2, 2, false);
        Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        drawer.drawInCanvas(new Canvas(bitmap), 800, 400);
        // Set PLOT_PNG to a file path to keep the rendering; no assertion depends on it.
        if (System.getenv("PLOT_PNG") != null) {
            try (FileOutputStream out = new FileOutputStream(System.getenv("PLOT_PNG"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        assertEquals("km", data.getXAxisUnit());
        int background = resources.getColor(R.color.plotHeightProfileBackground, null);
        // 10 px inside the left margin, so the sampled column lies within the plot area.
        int x = drawer.getLeftMargin() + 10;
        // 3 px above the bottom margin, inside the plot just over the bottom axis.
        int bottom = 400 - drawer.getBottomMargin() - 3;
        // Just above the bottom axis lies the filled area; at the top edge of the plot, above
        // the curve, nothing is filled.
        assertEquals(background & 0xff000000, bitmap.getPixel(x, bottom) & 0xff000000);
        assertNotEquals(background, bitmap.getPixel(x, drawer.getTopMargin() + 3));
    }

    @Test
    public void roundsTheVerticalRangeByDataType() {
        // Heights round outward to the power of ten below their spread (base at least 10).
        Bounds elevation = windowY(track(12, 40, 87), PlotVerticalData.ELEVATION);
        // 12 to 87 spreads 75, whose power of ten below is 10, so 12 rounds down to 10 and 87 up
        // to 90.
        assertEquals(10, elevation.min, 1e-9);
        assertEquals(90, elevation.max, 1e-9);
        Bounds altitude = windowY(track(120, 300, 570), PlotVerticalData.ALTITUDE);
        // 120 to 570 spreads 450, so the base is 100 and the range becomes 100 to 600.
        assertEquals(100, altitude.min, 1e-9);
        assertEquals(600, altitude.max, 1e-9);
        Bounds flat = windowY(track(55, 55, 55), PlotVerticalData.ALTITUDE);
        // A flat 55 has no spread; the base of 10 still rounds it outward to 50 and 60.
        assertEquals(50, flat.min, 1e-9);
        assertEquals(60, flat.max, 1e-9);

        // Distance over duration starts at 0 and ends at the next whole unit.
        PlotData distance = new PlotDataFactory(track(0, 0, 0, 0), new MetricFormatter()).create(PlotHorizontalData.DURATION, PlotVerticalData.DISTANCE);
        Bounds y = PlotDrawer.create(resources, distance, 1, 1, false).getPlotWindow(800, 400).getBounds().getY();
        assertEquals(0, y.min, 1e-9);
        // With zero distance the range is 0 to 0, yet the axis still ends at 1, the next whole
        // unit.
        assertEquals(1, y.max, 1e-9);
        assertEquals("min", distance.getXAxisUnit());
    }

    @Test
    public void padsGradeByOneUnitAndStartsTimeAtTheFirstSample() {
        // 111.2 m per step: +11.68 m is +10.5 %, -3.9 m is -3.5 %.
        Bounds grade = windowY(track(0, 11.68, 7.78), PlotVerticalData.GRADE);
        assertEquals(-5, grade.min, 1e-9);
        assertEquals(12, grade.max, 1e-9);

        PlotData speed = new PlotDataFactory(track(0, 0, 0), new MetricFormatter()).create(PlotHorizontalData.TIME, PlotVerticalData.COMPUTED_SPEED);
        PlotDrawer drawer = PlotDrawer.create(resources, speed, 1, 1, false);
        Bounds x = drawer.getPlotWindow(800, 400).getBounds().getX();
        assertEquals(1700000060, x.min, 1e-6); // the first speed sample, after one minute
        // The last speed sample falls at two minutes, so the axis ends there.
        assertEquals(1700000120, x.max, 1e-6);

        // No window when the margins leave no room, and no drawer for data without points.
        assertNull(drawer.getPlotWindow(20, 20));
        PlotData empty = new PlotDataFactory(new RouteTracks(), new MetricFormatter()).create(PlotHorizontalData.DISTANCE, PlotVerticalData.ALTITUDE);
        // Data without points gives no drawer at all, not a drawer with an empty window.
        assertNull(PlotDrawer.create(resources, empty, 1, 1, false));
    }
}
