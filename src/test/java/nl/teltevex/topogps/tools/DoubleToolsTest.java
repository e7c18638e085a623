package nl.teltevex.topogps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class DoubleToolsTest {

    @Test
    public void roundToStringUsesADotAndDropsTheSignOfARoundedZero() {
        assertEquals("155000.00", DoubleTools.roundToString(154999.999, 2));
        assertEquals("0", DoubleTools.roundToString(-0.2, 0));
        assertEquals("-1", DoubleTools.roundToString(-0.6, 0));
        assertEquals("52,16", DoubleTools.roundToString(52.1552, 2, Locale.GERMANY));
    }

    @Test
    public void parseNullableDoubleGivesNullForTextThatIsNoNumber() {
        assertEquals(12.5, DoubleTools.parseNullableDouble(" 12.5 "), 0.0);
        assertNull(DoubleTools.parseNullableDouble("12,5"));
        assertNull(DoubleTools.parseNullableDouble(null));
    }
}
