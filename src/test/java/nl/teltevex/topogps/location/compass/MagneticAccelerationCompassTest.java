/*
 * Checks that the compass heading average handles the wrap at north and drops samples older than
 * the average time.
 */
package nl.teltevex.topogps.location.compass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagneticAccelerationCompassTest {

    @Test
    public void averagesHeadingsAcrossNorthOverTheAverageTime() {
        MagneticAccelerationCompass compass = new MagneticAccelerationCompass(RuntimeEnvironment.getApplication());
        compass.setAverageTime(1000);
        compass.addSample(0, 350);
        compass.addSample(500, 10);
        // 350 and 10 average to north, which may come out as 0 or 360; the min covers both.
        assertEquals(0.0, Math.min(compass.averageHeading(), 360 - compass.averageHeading()), 1e-3);
        // The sample at 0 ms is more than 1000 ms before 1400 ms and no longer counts.
        compass.addSample(1400, 30);
        // Only 10 and 30 remain, giving 20.
        assertEquals(20.0, compass.averageHeading(), 1e-3);
    }
}
