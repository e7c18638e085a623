/*
 * Reads the NL_TOPO legend for level 3 and checks that it has nine sections, that the first road
 * item has the right symbol, English label, Dutch official label and text width, that one label is
 * joined from several strings and another placed by a format, and that official labels are shown
 * when the device speaks English.
 */
package nl.teltevex.topogps.mapinfo.legend.definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;

@RunWith(RobolectricTestRunner.class)
public class LegendNL25Test {

    @Test
    public void nlTopoLegendStartsWithRoads() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Legend legend = MapSelector.getMapWithID(MapID.NL_TOPO).getLegend(3);

        List<Legend.Section> sections = legend.getSections();
        assertEquals(9, sections.size());
        Legend.Section roads = sections.get(0);
        assertEquals("Roads and paths", resources.getString(roads.titleResourceID));

        Legend.Item motorway = roads.items.get(0);
        assertEquals(R.drawable.nl25_motorway, motorway.symbolResourceID);
        assertEquals("Motor way", motorway.getLabel(resources));
        assertEquals("Autosnelweg", motorway.officialLabel);
        // Several strings without a format are joined.
        assertEquals("Main road, Dual carriageway", roads.items.get(1).getLabel(resources));
        // A format places the strings.
        List<Legend.Item> otherSymbols = sections.get(8).items;
        // The second-to-last item of the ninth section is the one whose label is built from a
        // format.
        assertEquals("Triangulation point (GPS)", otherSymbols.get(otherSymbols.size() - 2).getLabel(resources));
        // The text width is checked as the exact value the item carries.
        assertEquals(280, motorway.textWidth);
        // The device speaks English here, so the Dutch wording is shown beside it.
        assertTrue(legend.showsOfficialLabels());
    }
}
