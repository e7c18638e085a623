package nl.teltevex.topogps.dataimpexp.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CountingInputStreamTest {

    /** A 100-byte file read one byte at a time: each read is one whole percentage, reported once. */
    @Test
    public void reportsEveryWholePercentageOnce() throws IOException {
        List<Integer> reported = new ArrayList<>();
        List<Integer> expected = new ArrayList<>();
        for (int i = 1; i <= 100; i++) expected.add(i);
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[100]));
        in.setListener((int percentage) -> reported.add(percentage));
        in.setFileSize(100);
        while (in.read() >= 0) {}

        assertEquals(expected, reported);
    }
}
