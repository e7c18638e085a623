package nl.teltevex.topogps.mapviewmanager.map.mapboundaries;

import android.content.res.AssetManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Reads map boundaries from a property list (plist XML). The root dict maps MapID raw values to a
 * dict with the keys "true" and optionally "authoritative" (see MapBoundaryType). Each of those
 * holds an array of polygons, and a polygon is an array of reals: latitude, longitude,
 * latitude, longitude, ... Unknown map IDs are skipped.
 */
public class MapBoundariesImporter {

    /**
     * Returns an empty table when the file can't be read or parsed, so no point lies in any
     * boundary.
     */
    public HashMap<MapID, EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>>> importMapBoundariesFile(AssetManager assets, String filename) {
        try (InputStream inputStream = assets.open(filename)) {
            return importMapBoundaries(inputStream);
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            return new HashMap<>();
        }
    }

    HashMap<MapID, EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>>> importMapBoundaries(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        Object root = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && !parser.getName().equals("plist")) {
                root = readValue(parser);
                break;
            }
        }
        HashMap<MapID, EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>>> boundaries = new HashMap<>();
        if (!(root instanceof HashMap)) return boundaries;
        for (java.util.Map.Entry<?, ?> mapEntry : ((HashMap<?, ?>) root).entrySet()) {
            MapID mapID = MapID.createWithInt(Integer.parseInt((String) mapEntry.getKey()));
            if (mapID == null || !(mapEntry.getValue() instanceof HashMap)) continue;
            HashMap<?, ?> boundaryDict = (HashMap<?, ?>) mapEntry.getValue();
            EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>> mapBoundaries = new EnumMap<>(MapBoundaryType.class);
            for (MapBoundaryType type : MapBoundaryType.values()) {
                Object polygons = boundaryDict.get(type.getKey());
                if (polygons instanceof ArrayList) mapBoundaries.put(type, readPolygons((ArrayList<?>) polygons));
            }
            boundaries.put(mapID, mapBoundaries);
        }
        return boundaries;
    }

    private static ArrayList<ArrayList<DBPoint>> readPolygons(ArrayList<?> array) {
        ArrayList<ArrayList<DBPoint>> polygons = new ArrayList<>();
        for (Object polygonObject : array) {
            ArrayList<?> coordinates = (ArrayList<?>) polygonObject;
            ArrayList<DBPoint> polygon = new ArrayList<>();
            for (int i = 0; i + 1 < coordinates.size(); i += 2) {
                polygon.add(new DBPoint((Double) coordinates.get(i), (Double) coordinates.get(i + 1)));
            }
            polygons.add(polygon);
        }
        return polygons;
    }

    /**
     * Reads the element the parser stands on: dict → HashMap, array → ArrayList, real and
     * integer → Double, string → String.
     */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();
        switch (name) {
            case "dict": {
                HashMap<String, Object> dict = new HashMap<>();
                String key = null;
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("key")) {
                        key = parser.nextText();
                    } else {
                        dict.put(key, readValue(parser));
                    }
                }
                return dict;
            }
            case "array": {
                ArrayList<Object> array = new ArrayList<>();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    array.add(readValue(parser));
                }
                return array;
            }
            case "real":
            case "integer":
                return Double.parseDouble(parser.nextText().trim());
            default:
                return parser.nextText();
        }
    }
}
