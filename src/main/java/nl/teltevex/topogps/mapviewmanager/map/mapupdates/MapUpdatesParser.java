/*
 * Walks the XML events once and builds one MapUpdateJob per dict. A dict start creates the job and
 * clears a bitmask; the text of a key element is held until the next element, whose text setValue
 * parses into the matching field while returning that key's bit. At the dict's end the mask must
 * hold all eight bits, else the whole parse throws and no list is returned. Unknown keys are
 * skipped, and tags outside a dict, such as the root plist and array, are passed over.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads a map-updates file: an XML property list whose root array holds one dict per update with
 * the keys mapID, fromLevel, toLevel (integer), minX, minY, maxX, maxY (real, RD metres) and
 * updateDate (date, ISO 8601 UTC). A dict missing a key, or an unreadable value, fails the parse.
 */
public class MapUpdatesParser {

    public ArrayList<MapUpdateJob> parseWithInputStream(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(in, null);
        ArrayList<MapUpdateJob> jobs = new ArrayList<>();
        MapUpdateJob job = null;
        int keysRead = 0;
        String key = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("dict")) {
                    job = new MapUpdateJob();
                    keysRead = 0;
                } else if (tag.equals("key")) {
                    // nextText reads the key's text and leaves the parser on its end tag, so the
                    // loop's next() carries on after it.
                    key = parser.nextText();
                } else if (job != null && key != null) {
                    // The value element's tag name is not checked, only its text; trim turns " 12
                    // " into "12" before parsing.
                    keysRead |= setValue(job, key, parser.nextText().trim());
                    key = null;
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("dict")) {
                // A dict lacking updateDate has mask 127, not 255, so this throws and discards
                // every job read so far.
                if (keysRead != ALL_KEYS) throw new XmlPullParserException("Incomplete map update");
                jobs.add(job);
                job = null;
            }
        }
        return jobs;
    }

    private static final String[] KEYS = {"mapID", "fromLevel", "toLevel", "minX", "minY", "maxX", "maxY", "updateDate"};
    /**
     * Bit i belongs to KEYS[i]: mapID is 1, updateDate is 128, so ALL_KEYS is 255. A new key needs
     * both an entry here and a case in setValue, or no dict can ever complete.
     */
    private static final int ALL_KEYS = (1 << KEYS.length) - 1;

    /** Sets the value and returns the key's bit (0 for an unknown key). */
    private static int setValue(MapUpdateJob job, String key, String value) throws XmlPullParserException {
        try {
            switch (key) {
                case "mapID":      job.mapID = Integer.parseInt(value); break;
                case "fromLevel":  job.fromLevel = Integer.parseInt(value); break;
                case "toLevel":    job.toLevel = Integer.parseInt(value); break;
                case "minX":       job.minX = Double.parseDouble(value); break;
                case "minY":       job.minY = Double.parseDouble(value); break;
                case "maxX":       job.maxX = Double.parseDouble(value); break;
                case "maxY":       job.maxY = Double.parseDouble(value); break;
                case "updateDate":
                    // A new formatter is made for each value, so no SimpleDateFormat instance is
                    // shared. The trailing Z is matched as literal text, so a value ending in an
                    // offset such as +01:00 fails to parse.
                    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    // Because Z is only literal text, the time zone must be set here, or the time
                    // would be read in the device's zone.
                    iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                    job.updateDate = iso.parse(value);
                    break;
                // Returning before any parsing lets unknown keys pass with any value.
                default: return 0;
            }
        } catch (NumberFormatException | ParseException e) {
            // Both number and date failures become the parser's own exception type, with the key
            // and the bad value in the message.
            throw new XmlPullParserException("Bad value for " + key + ": " + value);
        }
        for (int i = 0; i < KEYS.length; i++) {
            // The bit's position is the key's index: maxX, at index 5, returns 32.
            if (KEYS[i].equals(key)) return 1 << i;
        }
        return 0;
    }
}
