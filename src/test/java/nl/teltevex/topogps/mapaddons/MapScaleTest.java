package nl.teltevex.topogps.mapaddons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scale bar shows the largest 1, 2 or 5 times a power of ten that fits. */
@RunWith(RobolectricTestRunner.class)
public class MapScaleTest {

    @Test
    public void roundsDownToOneTwoOrFiveTimesAPowerOfTen() {
        assertEquals(0.5, MapScale.roundedLengthInKM(0.73), 1e-12);
        assertEquals(0.2, MapScale.roundedLengthInKM(0.2), 1e-12);
        assertEquals(1.0, MapScale.roundedLengthInKM(1.99), 1e-12);
        assertEquals(5.0, MapScale.roundedLengthInKM(7), 1e-12);
        assertEquals(0.01, MapScale.roundedLengthInKM(0.013), 1e-12);
    }
}
