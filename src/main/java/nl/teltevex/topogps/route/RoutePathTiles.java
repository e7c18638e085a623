package nl.teltevex.topogps.route;

import java.util.Collection;
import java.util.HashMap;

import nl.teltevex.topogps.paths.ColRowPair;
import nl.teltevex.topogps.paths.PathTile;

/** The path tiles of a route path at one level, by column and row. */
public class RoutePathTiles {

    private final HashMap<ColRowPair, PathTile> tiles = new HashMap<>();

    public PathTile getPathTile(ColRowPair colRowPair) {
        return tiles.get(colRowPair);
    }

    void putPathTile(ColRowPair colRowPair, PathTile pathTile) {
        tiles.put(colRowPair, pathTile);
    }

    public Collection<PathTile> getAllPathTiles() {
        return tiles.values();
    }
}
