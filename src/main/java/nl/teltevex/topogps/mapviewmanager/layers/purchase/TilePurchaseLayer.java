/*
 * Draws and edits a selection of tiles over the map view, for buying tiles at the map's
 * pay-per-tile level. A tapped base-level point is turned into a column and row at that level and
 * toggled in a BoughtTable, which callers read back through getSelectedTable. Points covered by
 * the access table from the map access cannot be toggled. Each draw visits only the tiles in view
 * and fills owned tiles in translucent green and selected ones in translucent blue.
 */
package nl.teltevex.topogps.mapviewmanager.layers.purchase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

/**
 * Layer over a tile-buy map: the user selects tiles of the map's pay-per-tile level to buy. Tiles
 * the user already has access to cannot be selected; they are drawn apart from selected ones.
 */
public class TilePurchaseLayer extends View {

    private final MapView mapView;
    private final BaseMap map;
    private final BaseMapAccess mapAccess;
    /**
     * Selected tiles of this map, by column and row at the pay-per-tile level.
     */
    private final BoughtTable selectedTable;
    /**
     * Replaced by reloadTileAccessTable; when null, no tile counts as owned.
     */
    private TileAccessTable tileAccessTable;
    private final Paint selectedPaint = new Paint();
    private final Paint ownedPaint = new Paint();

    public TilePurchaseLayer(Context context, MapView mapView, BaseMapAccess mapAccess) {
        super(context);
        this.mapView = mapView;
        this.map = mapView.getMap();
        this.mapAccess = mapAccess;
        this.selectedTable = new BoughtTable(map.getMapID(), map.payPerTileBaseLevel);
        selectedPaint.setColor(Color.argb(80, 0, 120, 255));
        ownedPaint.setColor(Color.argb(60, 0, 200, 0));
        // Without this a View with no background skips onDraw.
        setWillNotDraw(false);
        reloadTileAccessTable();
    }

    public BoughtTable getSelectedTable() {
        return selectedTable;
    }

    public void reloadTileAccessTable() {
        tileAccessTable = mapAccess.tileAccessTable(map.getMapID());
        // Redraws so a change in owned tiles shows at once.
        invalidate();
    }

    /** Column and row at the pay-per-tile level of a base-level map pixel. */
    private int[] colRow(DBPoint xy) {
        int level = map.payPerTileBaseLevel;
        // A tile at that level spans tileWidth·2^level base-level pixels: 256-pixel tiles at level
        // 3 span 2048, so x = 5000 lies in column 2.
        double w = (double) map.getLayerParameters().tileWidth * (1 << level);
        double h = (double) map.getLayerParameters().tileHeight * (1 << level);
        // floor rather than a cast puts negative coordinates in the tile to their left: x = -10
        // gives column -1.
        return new int[]{(int) Math.floor(xy.x / w), (int) Math.floor(xy.y / h)};
    }

    /** Selects or deselects the tile under xy; false when the user already has that tile. */
    public boolean toggleTileAt(DBPoint xy) {
        // Ownership is tested at the tapped point itself, not by column and row.
        if (tileAccessTable != null && tileAccessTable.containsPoint(xy)) return false;
        int[] cr = colRow(xy);
        if (selectedTable.isSwitchedOn(cr[0], cr[1])) {
            selectedTable.switchOffTile(cr[0], cr[1]);
        } else {
            selectedTable.switchOnTile(cr[0], cr[1]);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int level = map.payPerTileBaseLevel;
        double w = (double) map.getLayerParameters().tileWidth * (1 << level);
        double h = (double) map.getLayerParameters().tileHeight * (1 << level);
        double scale = mapView.getScale();
        double left = mapView.getXYBounds().left, top = mapView.getXYBounds().top;
        // Only columns and rows touching the visible bounds are visited.
        int minCol = (int) Math.floor(left / w), maxCol = (int) Math.floor(mapView.getXYBounds().right / w);
        int minRow = (int) Math.floor(top / h), maxRow = (int) Math.floor(mapView.getXYBounds().bottom / h);
        for (int col = minCol; col <= maxCol; col++) {
            for (int row = minRow; row <= maxRow; row++) {
                DBPoint centre = new DBPoint((col + 0.5) * w, (row + 0.5) * h);
                Paint paint = null;
                // Owned is tested at the tile centre and comes first, so a tile both owned and
                // selected is drawn as owned.
                if (tileAccessTable != null && tileAccessTable.containsPoint(centre)) paint = ownedPaint;
                else if (selectedTable.isSwitchedOn(col, row)) paint = selectedPaint;
                if (paint == null) continue;
                // Map pixels become view pixels by subtracting the visible top-left corner and
                // multiplying by the view's scale.
                canvas.drawRect((float) ((col * w - left) * scale), (float) ((row * h - top) * scale),
                        (float) (((col + 1) * w - left) * scale), (float) (((row + 1) * h - top) * scale), paint);
            }
        }
    }
}
