package nl.teltevex.topogps.tools.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class FListTest {

    @Test
    public void collapseAndCompactMapRoundTripAnIntegerList() {
        FList<Integer> integers = new FList<>(new Integer[]{3, 17});
        String stored = integers.collapse(",");
        assertEquals("3,17", stored);
        assertEquals(integers, new FList<>(stored.split(",")).compactMap(Integer::parseInt));
    }

    @Test
    public void compactMapDropsNullResults() {
        FList<String> words = new FList<>(new String[]{"a", "", "b"});
        assertEquals(Arrays.asList("a", "b"), words.compactMap(s -> s.isEmpty() ? null : s));
    }

    @Test
    public void removeConsecutiveSamesKeepsLaterRepeats() {
        FList<String> places = new FList<>(new String[]{"X", "X", "Y", "X"});
        assertEquals(Arrays.asList("X", "Y", "X"), places.removeConsecutiveSames());
    }

    @Test
    public void moveToFrontIfExistsMovesOnlyPresentElements() {
        FList<String> ids = new FList<>(new String[]{"nl", "se", "de"});
        ids.moveToFrontIfExists("de");
        ids.moveToFrontIfExists("xx");
        assertEquals(Arrays.asList("de", "nl", "se"), ids);
    }

    @Test
    public void endsOfAnEmptyListAreNull() {
        FList<Integer> empty = new FList<>();
        assertNull(empty.getFirst());
        assertNull(empty.getLast());
        assertNull(empty.removeLast());
        assertNull(empty.minimizeDoubleWithElement(i -> (double) i));
    }
}
