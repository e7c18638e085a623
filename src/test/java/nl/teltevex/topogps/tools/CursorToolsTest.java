package nl.teltevex.topogps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorToolsTest {

    @Test
    public void nullColumnsStayNullAndStoredListsAndTagsAreRead() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"i", "b", "lat", "lon", "ids", "tags", "bad"});
        cursor.addRow(new Object[]{null, 0, 52.1, null, "[3, 17]", "{\"name\":\"A\"}", "x"});
        cursor.moveToFirst();
        CursorTools tools = new CursorTools(cursor);

        assertNull(tools.getNullableInteger(0));
        assertFalse(tools.getNullableBoolean(1));
        assertNull(tools.getNullablePoint(2, 3));
        assertEquals(Arrays.asList(3, 17), tools.getIntArray(4));
        assertEquals("A", tools.getTags(5).get("name"));
        assertNull(tools.getIntArray(6));
        assertTrue(tools.getNonNullTags(6).isEmpty());
    }

    @Test
    public void nullableParcelValuesComeBackInOrder() {
        Parcel parcel = Parcel.obtain();
        ParcelTools writer = new ParcelTools(parcel);
        writer.writeNullableDouble(null);
        writer.writeNullableString("style");
        writer.writeBoolean(true);
        writer.writeNullableDouble(2.5);
        parcel.setDataPosition(0);

        ParcelTools reader = new ParcelTools(parcel);
        assertNull(reader.readNullableDouble());
        assertEquals("style", reader.readNullableString());
        assertTrue(reader.readBoolean());
        assertEquals(2.5, reader.readNullableDouble(), 0.0);
        parcel.recycle();
    }
}
