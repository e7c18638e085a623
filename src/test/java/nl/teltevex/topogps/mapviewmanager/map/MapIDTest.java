package nl.teltevex.topogps.mapviewmanager.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MapIDTest {

    @Test
    public void rawValuesAreUniqueAndLeadBackToTheirMap() {
        Set<Integer> rawValues = new HashSet<>();
        for (MapID mapID : MapID.values()) {
            assertTrue(mapID + " shares its raw value", rawValues.add(mapID.getRawValue()));
            assertEquals(mapID, MapID.createWithInt(mapID.getRawValue()));
        }
        assertNull(MapID.createWithInt(-1));
        assertEquals(MapID.NL_TOPO, MapID.createWithInt(-1, MapID.NL_TOPO));
    }

    @Test
    public void remoteNewZealandRegionsAndOnlyThoseHaveRawValues501To520() {
        for (MapID mapID : MapID.values()) {
            boolean remote = mapID.name().startsWith("NZ_TOPO_");
            boolean inRange = mapID.getRawValue() >= 501 && mapID.getRawValue() <= 520;
            assertEquals(mapID.name(), remote, inRange);
        }
    }
}
