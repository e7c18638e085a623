package nl.teltevex.topogps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

public class DateFormatterToolsTest {

    @Test
    public void zuluAndOffsetTimesGiveTheSameInstantAndOnlyTheZoneFormReadsOffsets() throws ParseException {
        long zulu = DateFormatterTools.iso8601_secondsAccuracy().parse("2020-05-01T12:34:56Z").getTime();
        assertEquals(zulu, DateFormatterTools.iso8601_secondsAccuracy_withTimeZone().parse("2020-05-01T14:34:56+02:00").getTime());
        assertEquals(zulu - 45296000L, DateFormatterTools.iso8601_dateAccuracy().parse("2020-05-01").getTime());
        try {
            DateFormatterTools.iso8601_secondsAccuracy().parse("2020-05-01T14:34:56+02:00");
            fail("an offset time must not be read as UTC");
        } catch (ParseException expected) {
        }
    }
}
