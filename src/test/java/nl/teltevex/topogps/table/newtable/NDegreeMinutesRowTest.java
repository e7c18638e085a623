/*
 * Checks NDegreeMinutesRow as a latitude entry. Its degrees and minutes boxes are guarded by input
 * predicates, and a hemisphere spinner gives a sign of +1 or -1. Any edit that would make a box's
 * text fail its predicate is refused, and the box keeps its previous text.
 */
package nl.teltevex.topogps.table.newtable;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NDegreeMinutesRowTest {

    private static NDegreeMinutesRow latitudeRow() {
        NDegreeMinutesRow row = new NDegreeMinutesRow(RuntimeEnvironment.getApplication(), "Latitude", "N", "S", 3);
        // Both predicates accept the empty string, so a box can be cleared. Degrees allow at most
        // two digits up to 90. Minutes allow at most two whole digits with an optional fraction,
        // below 60.
        row.setDegreesInputPredicate(s -> s.matches("\\d{0,2}") && (s.isEmpty() || Integer.parseInt(s) <= 90));
        row.setMinutesInputPredicate(s -> s.matches("\\d{0,2}(\\.\\d*)?") && (s.isEmpty() || Double.parseDouble(s) < 60));
        return row;
    }

    @Test
    public void entersDegreesMinutesAndHemisphere() {
        NDegreeMinutesRow row = latitudeRow();
        row.getDegreesEditText().getText().append("52");
        row.getMinutesEditText().getText().append("30.6");
        // Selection 1 is the second hemisphere, S, which gives sign -1.
        row.getSpinner().setSelection(1);

        // 52 + 30.6 / 60 = 52.51, and the S sign turns it into -52.51.
        double latitude = row.getHemisphereSign() * (Integer.parseInt(row.getDegrees()) + Double.parseDouble(row.getMinutes()) / 60.0);
        assertEquals(-52.51, latitude, 1e-9);

        row.setHemisphereSign(1);
        assertEquals(1, row.getHemisphereSign());
    }

    @Test
    public void rejectsInputThatBreaksThePredicateAndKeepsTheText() {
        NDegreeMinutesRow row = latitudeRow();
        EditText degrees = row.getDegreesEditText();
        degrees.getText().append("9");
        degrees.getText().append("1");      // 91 > 90
        degrees.getText().append("x");
        // "91" fails the range check and "9x" fails the digit pattern, so both appends leave "9".
        assertEquals("9", row.getDegrees());
        degrees.getText().delete(0, 1);      // deleting to empty is allowed
        assertEquals("", row.getDegrees());
        row.setDegrees("45");
        assertEquals("45", row.getDegrees());
        row.setDegrees("123");               // a refused setText shows nothing of it
        assertEquals("", row.getDegrees());

        EditText minutes = row.getMinutesEditText();
        minutes.getText().append("59.9");
        minutes.getText().append("9");       // still below 60
        minutes.getText().insert(0, "1");    // 159.99 refused
        minutes.getText().append(".");       // a second point refused
        assertEquals("59.99", row.getMinutes());
    }
}
