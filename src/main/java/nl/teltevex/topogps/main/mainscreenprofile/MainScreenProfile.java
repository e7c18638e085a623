package nl.teltevex.topogps.main.mainscreenprofile;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * A preset main-screen state for one map (see MainScreenProfiles). A null field or a false flag
 * leaves that part of the screen as it is. Positions are WGS points (x = latitude, y = longitude).
 */
public class MainScreenProfile {

    private final MapID mapID;
    private final MainScreenProfileType type;

    public DBPoint      positionWGS                   = null;
    public DBPoint      mapCenterWGS                  = null;
    public double       compasHeading                 = 0;
    public boolean      centerMapOnPosition           = false;
    public double       zoomScale                     = 1.0;
    public boolean      isMenuOpen                    = false;
    public boolean      rotateMap                     = false;
    /** km/h */
    public double       speed                         = 0;
    /** minutes */
    public double       recordedTime                  = 0;
    public String       routeName                     = null;
    public String       recordedRouteName             = null;
    public boolean      isRoutePlannerOpen            = false;
    public int          dashboardPanelIndex           = 0;
    public ProjectionID dashboardPanelCoordinateModus = ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
    public Waypoint     waypoint                      = null;
    public AppLayerID   appLayerID                    = null;
    public GridID       gridID                        = null;
    public boolean      showPayPerTileLayer           = false;
    public String       defaultPayPerTilePrice        = null;

    public MainScreenProfile(MapID mapID, MainScreenProfileType type) {
        this.mapID = mapID;
        this.type = type;
    }

    public MapID getMapID() {
        return mapID;
    }

    public MainScreenProfileType getType() {
        return type;
    }
}
