package nl.teltevex.topogps.mapviewmanager.geometry.database.entities;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * A signed route of an app layer (a row of ZNETWORKROUTEENTITY). The line string IDs are signed:
 * a negative ID follows that line string backwards.
 */
public class NetworkRoute {
    public int index;
    public Integer dataSourceID;
    public Boolean oneWay;
    public Boolean roundTrip;
    public Boolean toll;
    public Integer type;
    public Double backwardLength;
    public Double backwardTotalAscent;
    public Double forwardLength;
    public Double forwardTotalAscent;
    public WGSBounds wgsBounds;
    public DBPoint wgsStart;
    public DBPoint wgsFinish;
    public String difficulty;
    public String humanReadableSymbol;
    public String ref;
    public String routeOperator;
    public String symbol;
    public String text;
    public String title;
    public String website;
    public FList<Integer> backwardLineStringIDs;
    public FList<Integer> forwardLineStringIDs;
    public FList<Integer> lineColors = new FList<>();
    public FMap<String, String> tags = new FMap<>();
}
