/*
 * Draws a 100 x 60 px LineView, set to blue and width 10, into a bitmap with native graphics and
 * samples three pixels. Points on the vertical centre and near the left edge must be blue, and a
 * point well above must be transparent.
 */
package nl.teltevex.topogps.miscactivity.settings;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineViewTest {

    @Test
    public void drawsTheLineAcrossTheVerticalCentreInItsColour() {
        LineView lineView = new LineView(RuntimeEnvironment.getApplication());
        lineView.setColor(Color.BLUE);
        lineView.setWidth(10);
        lineView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // Layout is needed before draw, so the view knows its 60 px height and thus its centre at
        // y = 30.
        lineView.layout(0, 0, 100, 60);

        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        lineView.draw(new Canvas(bitmap));

        assertEquals(Color.BLUE, bitmap.getPixel(50, 30));
        // y = 26 is 4 px from the centre, within half the width of 10; x = 0 shows that the line
        // reaches the left edge.
        assertEquals(Color.BLUE, bitmap.getPixel(0, 26));
        // y = 10 is 20 px from the centre, far outside the line.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 10));
    }
}
