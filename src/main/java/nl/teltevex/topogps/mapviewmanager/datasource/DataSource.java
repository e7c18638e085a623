package nl.teltevex.topogps.mapviewmanager.datasource;

import nl.teltevex.topogps.route.RouteAuthor;
import nl.teltevex.topogps.route.RouteCopyright;

/**
 * Where network data comes from (a row of ZNETWORKDATASOURCEENTITY): its author and its licence.
 */
public class DataSource {
    public int index;
    public String title;
    public String url;
    public String copyrightHolder;
    public String license;
    public Integer year;

    /** The author routes from this source carry; null without a title. */
    public RouteAuthor getRouteAuthor() {
        if (title == null) return null;
        return new RouteAuthor(title, null, url);
    }

    /** The copyright routes from this source carry; null without holder and licence. */
    public RouteCopyright getRouteCopyright() {
        if (copyrightHolder == null && license == null) return null;
        return new RouteCopyright(copyrightHolder, license, year);
    }
}
