/*
 * Builds a preset main-screen state for a map ID and a profile type, written out as one static
 * lookup in nested if/else branches. getProfile first creates a MainScreenProfile for the pair. It
 * then finds the single group of MapID constants that holds the map and, inside that group, the
 * branch for the profile type, which writes a fixed set of public fields on the profile. A pair
 * with no branch, whether in a matched group or in no group at all, yields null and the prepared
 * object is dropped. No state is kept between calls, and each call builds new objects.
 */
package nl.teltevex.topogps.main.mainscreenprofile;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.EqualTools;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Has no fields and only a static method, so it is used without an instance. All preset data lives
 * in the literals inside getProfile, and a new preset is added by writing another branch there.
 */
public class MainScreenProfiles {

    /**
     * Constructs the main screen settings for a map and profile type
     * @param mapID The map ID
     * @param mainScreenProfileType The profile type
     * @return The profile, or null if none is defined for this combination
     */
    public static MainScreenProfile getProfile(MapID mapID, MainScreenProfileType mainScreenProfileType) {
        // The profile is created before any check, so even branches that set only a few fields
        // return an object that carries the mapID and type passed to the constructor. When a
        // branch returns null, this object is simply discarded. Each call allocates a new profile
        // and new DBPoint and Waypoint objects, so a caller can change the result without
        // affecting results returned later.
        MainScreenProfile mainScreenProfile = new MainScreenProfile(mapID, mainScreenProfileType);

        // NL group: four MapID constants share one set of presets, so NL_TOPO_50 and NL_AERIAL,
        // for example, get the same field values and differ only in the mapID stored by the
        // constructor. No MapID constant in this method appears in more than one group, so moving
        // a group up or down does not change which branch runs. A constant added to this list
        // takes on every preset below.
        if (EqualTools.isIn(mapID, MapID.NL_TOPO, MapID.NL_TOPO_50, MapID.NL_TOPO_100, MapID.NL_AERIAL)) {
            // Profile types are compared with ==, which is exact for enum constants. A null type
            // matches no branch and falls through to the final else of whichever group matched the
            // map, so the method returns null.
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                // GPS preset: a fixed position with heading 45, centerMapOnPosition turned on, and
                // zoomScale 1.5 as the starting scale. Every GPS branch in the method uses heading
                // 45 and turns on centerMapOnPosition, so between groups only the position and
                // zoomScale change.
                mainScreenProfile.positionWGS = new DBPoint(52.0097, 5.99984);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                // ROUTE preset: the menu is opened and a route is named by a relative path string
                // ending in .gpx. No zoomScale is written, so the scale stays as the
                // MainScreenProfile constructor left it, and the same holds in every ROUTE branch
                // below.
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(53.45525, 5.759646);
                mainScreenProfile.compasHeading = 115d;
                mainScreenProfile.routeName = "gpx/nl/Hogebultenbos.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                // RECORD preset: turns on map rotation and position following, and gives a speed
                // and a recordedTime. It names two paths, routeName for the full route and
                // recordedRouteName for the recorded part, and both are stored as given. This
                // branch fixes no unit for speed or time; the values are passed through unchanged.
                mainScreenProfile.positionWGS = new DBPoint(53.45525, 5.759646);
                mainScreenProfile.compasHeading = 115d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 37d;
                mainScreenProfile.routeName = "gpx/nl/Hogebultenbos.gpx";
                mainScreenProfile.recordedRouteName = "gpx/nl/HogebultenbosDeels.gpx";
                mainScreenProfile.zoomScale = 0.8d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                // PLAN preset: opens the route planner, not the menu, and names a plan file. It
                // writes only three fields, so heading, zoomScale and the following and rotation
                // flags stay as the constructor set them.
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.routeName = "gpx/nl/ss-plan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                // WAYPOINT preset: selects dashboard panel 2, opens the menu and places one titled
                // waypoint. positionWGS and the waypoint's point are separate DBPoint objects
                // holding different pairs, so changing one does not move the other.
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 1.5d;
                mainScreenProfile.isMenuOpen = true;
                // setTitle on the next line is called through this field, so the assignment must
                // come first. The Waypoint is built from its own new DBPoint, not from
                // positionWGS.
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(52.91542, 6.59697));
                mainScreenProfile.waypoint.setTitle("Radiotelescopen");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_BNN) {
                // Layer preset: sets mapCenterWGS and leaves positionWGS unset, then picks which
                // AppLayerID to show with the menu open. Every LAYER_BNN, LAYER_HNN, LAYER_MTB and
                // LAYER_LDC branch writes mapCenterWGS, zoomScale and appLayerID. Outside the BE
                // group, these branches also set isMenuOpen.
                mainScreenProfile.mapCenterWGS = new DBPoint(52.04897, 6.05958);
                mainScreenProfile.zoomScale = 0.3d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.BICYCLE_NODE_NETWORK;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_HNN) {
                mainScreenProfile.mapCenterWGS = new DBPoint(51.64951, 5.14277);
                // 0.8999999999999999d is a different double from 0.9d. Rewriting it as 0.9 changes
                // the stored zoomScale by one step of double precision, so keep the literal as
                // written wherever exact values matter.
                mainScreenProfile.zoomScale = 0.8999999999999999d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.HIKING_NODE_NETWORK;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                // Grid preset: RD is both the grid projection and the dashboard coordinate mode,
                // and the grid uses GridType.STANDARD. If the projection is changed in only one of
                // these two fields, the grid and the panel readout end up in different systems.
                // Panel index 2 is the same panel the WAYPOINT preset selects.
                mainScreenProfile.positionWGS = new DBPoint(52.424, 4.58988);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.RD;
                mainScreenProfile.gridID = new GridID(ProjectionID.RD, GridType.STANDARD);
                mainScreenProfile.zoomScale = 1.32d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                // In this group, PAY, LAYER_MTB and LAYER_LDC have no branch and reach this return
                // of null, as does a null type. Callers of getProfile must therefore check the
                // result for null.
                return null;
            }
            // Reached only after exactly one branch above has written its fields. Each group ends
            // with its own return, so control never falls through into the checks of a later
            // group.
            return mainScreenProfile;
        }
        // FR_TOPO alone forms this group. It supports nine types: the five shared by every group
        // (GPS, ROUTE, RECORD, PLAN, WAYPOINT), plus PAY, LAYER_MTB, LAYER_LDC and LAYER_COG.
        // Compared with the NL group, it has LAYER_MTB and LAYER_LDC instead of LAYER_BNN and
        // LAYER_HNN, and it adds PAY.
        if (mapID == MapID.FR_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(48.12337, 4.37760);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                // 1.2000000000000002d is the next double above 1.2d and is stored as such. The
                // same literal recurs in several later groups, so a search for 1.2 alone will not
                // find those uses.
                mainScreenProfile.zoomScale = 1.2000000000000002d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(48.51839, 7.163632);
                mainScreenProfile.compasHeading = 260d;
                mainScreenProfile.routeName = "gpx/fr/donon.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                // The RECORD position and heading repeat the ROUTE values literally rather than
                // through a shared variable, so a change to one needs the same edit in the other.
                mainScreenProfile.positionWGS = new DBPoint(48.51839, 7.163632);
                mainScreenProfile.compasHeading = 260d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.1d;
                mainScreenProfile.recordedTime = 53d;
                mainScreenProfile.routeName = "gpx/fr/donon.gpx";
                mainScreenProfile.recordedRouteName = "gpx/fr/dp.gpx";
                // 2.0999999999999996d lies just below 2.1d and is stored as written. Like the
                // other long literals in this method, nothing here rounds or clamps it before the
                // profile is returned.
                mainScreenProfile.zoomScale = 2.0999999999999996d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                // The PLAN position pair (48, 5.3) is also written in the FR PAY branch and in the
                // BE and UK PLAN branches, each as a separate literal.
                mainScreenProfile.positionWGS = new DBPoint(48, 5.3d);
                mainScreenProfile.routeName = "gpx/fr/FRplan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.PAY) {
                // PAY preset: turns on the pay-per-tile layer and gives a default price as a
                // string. It sets both positionWGS and mapCenterWGS to different points, so here
                // the map center is given explicitly rather than taken from the position.
                // isMenuOpen is written as false.
                mainScreenProfile.positionWGS = new DBPoint(48, 5.3d);
                mainScreenProfile.isMenuOpen = false;
                mainScreenProfile.mapCenterWGS = new DBPoint(48.10611, 4.39539);
                mainScreenProfile.showPayPerTileLayer = true;
                // The price is a string, not a number, and the same literal appears in all three
                // PAY branches (FR, BE, UK). Changing the default means editing each branch.
                mainScreenProfile.defaultPayPerTilePrice = "...";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                // This WAYPOINT position is the pair (51.5, 6), which is also used for NL and for
                // many later WAYPOINT and PLAN branches. Within those branches, only the
                // waypoint's own point, its title and zoomScale vary from group to group.
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.4d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(45.83253, 6.86463));
                mainScreenProfile.waypoint.setTitle("Mont Blanc");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                // LAYER_MTB shows AppLayerID.MOUNTAINBIKE_ROUTES around a fixed center with the
                // menu open. It writes the same four fields as the other layer presets.
                mainScreenProfile.mapCenterWGS = new DBPoint(45.51792, 3.71130);
                mainScreenProfile.zoomScale = 0.44999999999999996d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_LDC) {
                // LAYER_LDC selects LONG_DISTANCE_BICYCLE_ROUTES. Its zoomScale of 0.09 is the
                // smallest value in the FR group; for comparison, the FR LAYER_MTB branch uses
                // 0.45.
                mainScreenProfile.mapCenterWGS = new DBPoint(45.98515, -1.02875);
                mainScreenProfile.zoomScale = 0.09d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                // FR grid preset: LAMBERT93 is used for both the grid and the dashboard mode. The
                // view point is set through mapCenterWGS, not positionWGS, while
                // centerMapOnPosition is set to true in the same branch.
                mainScreenProfile.mapCenterWGS = new DBPoint(45.87498, 5.45354);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.LAMBERT93;
                mainScreenProfile.gridID = new GridID(ProjectionID.LAMBERT93, GridType.STANDARD);
                mainScreenProfile.zoomScale = 0.8999999999999999d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                // In the FR group, LAYER_BNN and LAYER_HNN have no branch and return null here.
                return null;
            }
            return mainScreenProfile;
        }
        // BE_TOPO supports nine types, among them PAY, LAYER_BNN and LAYER_HNN, but not LAYER_MTB
        // or LAYER_LDC. Its layer and grid presets are shorter than in other groups: they leave
        // isMenuOpen unwritten.
        if (mapID == MapID.BE_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                // The GPS zoomScale of 0.6 here is lower than the 1.5 used in the NL and several
                // other GPS branches. Only the position and this scale differ from the other GPS
                // presets.
                mainScreenProfile.positionWGS = new DBPoint(50.89491, 4.34152d);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 0.6d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(50.01128, 5.1497);
                mainScreenProfile.compasHeading = 235d;
                mainScreenProfile.routeName = "gpx/be/SecheryShort.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(50.01128, 5.1497);
                // RECORD heading 235 repeats the ROUTE heading. zoomScale 1.9500000000000002d is
                // stored as written and differs from 1.95d.
                mainScreenProfile.compasHeading = 235d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 23d;
                mainScreenProfile.routeName = "gpx/be/SecheryShort.gpx";
                mainScreenProfile.recordedRouteName = "gpx/be/SecheryShortPart.gpx";
                mainScreenProfile.zoomScale = 1.9500000000000002d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                // BE PLAN uses the same position pair (48, 5.3) as FR PLAN and FR PAY; only the
                // plan file differs.
                mainScreenProfile.positionWGS = new DBPoint(48, 5.3d);
                mainScreenProfile.routeName = "gpx/be/BEplan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.PAY) {
                // Unlike the FR and UK PAY branches, the BE PAY branch never writes isMenuOpen, so
                // that flag stays as the constructor left it. The position pair (50, 4) and the
                // map center are two different points.
                mainScreenProfile.positionWGS = new DBPoint(50, 4);
                mainScreenProfile.mapCenterWGS = new DBPoint(50.79687, 4.64428);
                mainScreenProfile.showPayPerTileLayer = true;
                mainScreenProfile.defaultPayPerTilePrice = "...";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.4d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(50.50167, 6.09251));
                mainScreenProfile.waypoint.setTitle("Signal de Botrange");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                // BE grid preset: LAMBERT2008 is used for both the grid and the dashboard. The
                // panel index is 3 instead of 2, and no heading or flags are set. Its mapCenterWGS
                // and zoomScale equal those of LAYER_BNN below.
                mainScreenProfile.gridID = new GridID(ProjectionID.LAMBERT2008, GridType.STANDARD);
                mainScreenProfile.mapCenterWGS = new DBPoint(50.96290, 3.68763);
                mainScreenProfile.zoomScale = 0.3d;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.LAMBERT2008;
                mainScreenProfile.dashboardPanelIndex = 3;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_BNN) {
                // Same center and zoomScale as the grid preset above; only the selected AppLayerID
                // differs. Unlike the NL layer presets, this branch does not open the menu.
                mainScreenProfile.appLayerID = AppLayerID.BICYCLE_NODE_NETWORK;
                mainScreenProfile.mapCenterWGS = new DBPoint(50.96290, 3.68763);
                mainScreenProfile.zoomScale = 0.3d;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_HNN) {
                // LAYER_HNN in BE has its own center and a zoomScale of 0.5. Like the other BE
                // layer presets, it leaves the menu flag unwritten.
                mainScreenProfile.appLayerID = AppLayerID.HIKING_NODE_NETWORK;
                mainScreenProfile.mapCenterWGS = new DBPoint(51.02819, 3.96498);
                mainScreenProfile.zoomScale = 0.5d;
            } else {
                // In the BE group, LAYER_MTB and LAYER_LDC fall through to here and return null.
                return null;
            }
            return mainScreenProfile;
        }
        // UK_TOPO supports the same nine types as FR: the five shared types plus PAY, LAYER_MTB,
        // LAYER_LDC and LAYER_COG. Several zoomScale literals here carry sixteen or more digits
        // and are stored exactly as written.
        if (mapID == MapID.UK_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(50.57979, -3.90608);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                // 1.0499999999999998d is a different double from 1.05d; the FI GPS preset uses the
                // same literal.
                mainScreenProfile.zoomScale = 1.0499999999999998d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(54.423782, -3.319561);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.routeName = "gpx/gb/lake.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(54.423782, -3.319561);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                // The recordedTime of 17 is the only value in this branch that differs from the
                // RECORD presets of other groups in kind. Speed 4.3 matches most RECORD branches.
                mainScreenProfile.recordedTime = 17d;
                mainScreenProfile.routeName = "gpx/gb/lake.gpx";
                mainScreenProfile.recordedRouteName = "gpx/gb/lake-rec.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(48, 5.3d);
                mainScreenProfile.routeName = "gpx/gb/UKplan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.PAY) {
                // For UK PAY, mapCenterWGS equals the UK GPS position (50.57979, -3.90608), while
                // positionWGS is a separate rounder pair, (50, -4). isMenuOpen is written as
                // false, as in FR.
                mainScreenProfile.positionWGS = new DBPoint(50, -4);
                mainScreenProfile.isMenuOpen = false;
                mainScreenProfile.mapCenterWGS = new DBPoint(50.57979, -3.90608);
                mainScreenProfile.showPayPerTileLayer = true;
                mainScreenProfile.defaultPayPerTilePrice = "...";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                // The UK WAYPOINT position is (51.5, -2) rather than the (51.5, 6) pair used by
                // most other groups, and its zoomScale is 0.8999999999999999d.
                mainScreenProfile.positionWGS = new DBPoint(51.5, -2);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.8999999999999999d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(51.17884, -1.82619));
                mainScreenProfile.waypoint.setTitle("Stonehenge");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                mainScreenProfile.mapCenterWGS = new DBPoint(53.07996, -3.48576);
                // Long literals such as 0.5507615990254294d are used as given; nothing in this
                // method rounds or clamps zoomScale values.
                mainScreenProfile.zoomScale = 0.5507615990254294d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_LDC) {
                mainScreenProfile.mapCenterWGS = new DBPoint(51.15872, -2.92065);
                mainScreenProfile.zoomScale = 0.19891554047694593d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                // UK grid preset: OSNG is used for both the grid and the dashboard. It writes
                // compasHeading 45 and opens the menu but never writes centerMapOnPosition, and it
                // sets the view through mapCenterWGS.
                mainScreenProfile.mapCenterWGS = new DBPoint(51.77274, -0.96908);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.OSNG;
                mainScreenProfile.gridID = new GridID(ProjectionID.OSNG, GridType.STANDARD);
                mainScreenProfile.zoomScale = 0.2555715053524223d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                // In the UK group, LAYER_BNN and LAYER_HNN have no branch and return null.
                return null;
            }
            return mainScreenProfile;
        }

        // NZ_TOPO and NZ_AERIAL share one set of presets. A map constant must be listed in some
        // group to get any profile; a MapID that is in no group goes past every check to the final
        // return null.
        if (EqualTools.isIn(mapID, MapID.NZ_TOPO, MapID.NZ_AERIAL)) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                // The first DBPoint argument is negative in the NZ GPS, ROUTE, RECORD and layer
                // positions. DBPoint is called with the same argument order as in every other
                // group.
                mainScreenProfile.positionWGS = new DBPoint(-41.11181, 173.65942);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(-38.139959, 174.711525);
                mainScreenProfile.compasHeading = 115d;
                mainScreenProfile.routeName = "gpx/nz/Matauwai.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(-38.139959, 174.711525);
                mainScreenProfile.compasHeading = 115d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                // recordedTime 87 and speed 4.3 for NZ RECORD; zoomScale 1.5 equals the NZ GPS
                // value.
                mainScreenProfile.recordedTime = 87d;
                mainScreenProfile.routeName = "gpx/nz/Matauwai.gpx";
                mainScreenProfile.recordedRouteName = "gpx/nz/mwd.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                // NZ PLAN and WAYPOINT positions use the pair (51.5, 6), which is shared with many
                // other groups. Only the NZ waypoint point and the plan file belong to this group.
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.routeName = "gpx/nz/NZplan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.6d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(-36.89992, 174.78313));
                mainScreenProfile.waypoint.setTitle("One Tree Hill");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                mainScreenProfile.mapCenterWGS = new DBPoint(-45.60592, 167.3605);
                // Layer center and zoomScale are given to many digits and stored unchanged, as in
                // the other long-literal layer presets.
                mainScreenProfile.zoomScale = 0.37622202643690855d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_LDC) {
                mainScreenProfile.mapCenterWGS = new DBPoint(-41.31171, 175.14320);
                mainScreenProfile.zoomScale = 0.3200070535167156d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                // NZ grid preset: NZTM2000_REVERSED is used for both the grid and the dashboard.
                // The center is given to full double precision, and the menu is opened with
                // heading 45.
                mainScreenProfile.mapCenterWGS = new DBPoint(-43.59504738500672, 170.14220722611103);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.NZTM2000_REVERSED;
                mainScreenProfile.gridID = new GridID(ProjectionID.NZTM2000_REVERSED, GridType.STANDARD);
                mainScreenProfile.zoomScale = 0.3891339740117768d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // DK_TOPO and DK_AERIAL share one set of presets. The group supports eight types: the five
        // shared types plus LAYER_MTB, LAYER_LDC and LAYER_COG.
        if (EqualTools.isIn(mapID, MapID.DK_TOPO, MapID.DK_AERIAL)) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(56.05829, 9.72255);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.35d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(55.69294, 12.36346);
                mainScreenProfile.compasHeading = 138d;
                mainScreenProfile.routeName = "gpx/dk/dk7.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(55.69294, 12.36346);
                mainScreenProfile.compasHeading = 138d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 23d;
                mainScreenProfile.routeName = "gpx/dk/dk7.gpx";
                mainScreenProfile.recordedRouteName = "gpx/dk/dk7d.gpx";
                // 2.4000000000000004d is the next double above 2.4d. The same literal is used by
                // the NO and ES RECORD presets, while CH writes 2.4d.
                mainScreenProfile.zoomScale = 2.4000000000000004d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                // DK PLAN puts the position at the DK ROUTE and RECORD point instead of at one of
                // the fixed pairs that PLAN branches in other groups use.
                mainScreenProfile.positionWGS = new DBPoint(55.69294, 12.36346);
                mainScreenProfile.routeName = "gpx/dk/DKplan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.25d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(55.69303, 12.59936));
                mainScreenProfile.waypoint.setTitle("Den lille havfrue");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                // Both center coordinates are full-precision doubles and are stored unchanged.
                mainScreenProfile.mapCenterWGS = new DBPoint(55.898306799587694, 12.36919667692491);
                mainScreenProfile.zoomScale = 0.4831367233863457d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_LDC) {
                mainScreenProfile.mapCenterWGS = new DBPoint(56.04115514695052, 9.451757625259173);
                mainScreenProfile.zoomScale = 0.18938887444628424d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                mainScreenProfile.mapCenterWGS = new DBPoint(57.69522551142823, 10.50355336143229);
                mainScreenProfile.compasHeading = 45d;
                // This is the only place in the method that writes centerMapOnPosition as false.
                // Other grid presets either set it to true or leave it unwritten.
                mainScreenProfile.centerMapOnPosition = false;
                mainScreenProfile.dashboardPanelIndex = 2;
                // The grid and the dashboard use the same ProjectionID constant here, as they do
                // in every grid preset except ES.
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
                mainScreenProfile.gridID = new GridID(ProjectionID.WGS84_DEGREE_MINUTES_SECONDS, GridType.STANDARD);
                mainScreenProfile.zoomScale = 0.3898671126795066d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // NO_TOPO alone forms this group and supports eight types: the five shared types plus
        // LAYER_MTB, LAYER_LDC and LAYER_COG.
        if (mapID == MapID.NO_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(65.68330, 11.95485);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                // The GPS zoomScale of 1.59d is written with two decimals and is stored as that
                // double.
                mainScreenProfile.zoomScale = 1.59d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(59.972385, 10.589077);
                // ROUTE heading 315 is reused by the RECORD branch below and matches the CH and CZ
                // ROUTE headings.
                mainScreenProfile.compasHeading = 315d;
                mainScreenProfile.routeName = "gpx/no/o.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(59.972385, 10.589077);
                mainScreenProfile.compasHeading = 315d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 37d;
                mainScreenProfile.routeName = "gpx/no/o.gpx";
                mainScreenProfile.recordedRouteName = "gpx/no/op.gpx";
                mainScreenProfile.zoomScale = 2.4000000000000004d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.routeName = "gpx/no/NOplan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                // NO WAYPOINT is the only WAYPOINT branch that also fixes
                // dashboardPanelCoordinateModus, so panel 2 is given a coordinate mode as well as
                // a waypoint.
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
                mainScreenProfile.zoomScale = 1.2000000000000002d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(58.98503, 6.19006));
                mainScreenProfile.waypoint.setTitle("Preikestolen");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                mainScreenProfile.mapCenterWGS = new DBPoint(60.16789740787707, 10.848181410345148);
                mainScreenProfile.zoomScale = 0.7191476362034184d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_LDC) {
                mainScreenProfile.mapCenterWGS = new DBPoint(61.87702541543198, 9.098046338222660);
                // 0.05911043499183152d is the smallest zoomScale anywhere in this method. The FI
                // LAYER_LDC value of 0.065 is the next smallest.
                mainScreenProfile.zoomScale = 0.05911043499183152d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                mainScreenProfile.mapCenterWGS = new DBPoint(67.8436453293746, 12.86166273134861);
                // 45D uses an upper-case suffix and is the same double as the 45d written
                // elsewhere.
                mainScreenProfile.compasHeading = 45D;
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.UTM_NORWAY;
                // NO grid preset: UTM_NORWAY is used for both the grid and the dashboard, with
                // panel 2, heading 45 and the menu open.
                mainScreenProfile.gridID = new GridID(ProjectionID.UTM_NORWAY, GridType.STANDARD);
                mainScreenProfile.zoomScale = 0.8429900947094009d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // SE_TOPO alone forms this group and supports eight types: the five shared types plus
        // LAYER_MTB, LAYER_LDC and LAYER_COG.
        if (mapID == MapID.SE_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(56.16397, 14.46745);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(59.47648, 17.40799);
                mainScreenProfile.compasHeading = 310d;
                mainScreenProfile.routeName = "gpx/se/Enkoping.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(59.47648, 17.40799);
                mainScreenProfile.compasHeading = 310d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 81d;
                mainScreenProfile.routeName = "gpx/se/Enkoping.gpx";
                mainScreenProfile.recordedRouteName = "gpx/se/Enkoping-rec.gpx";
                mainScreenProfile.zoomScale = 1.4d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                // The SE plan file name follows no pattern shared with the other groups' plan
                // files; it is just another relative path ending in .gpx.
                mainScreenProfile.routeName = "gpx/se/Lovon.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 1d;
                // SE WAYPOINT is the only WAYPOINT branch that writes isMenuOpen as false; every
                // other WAYPOINT branch opens the menu.
                mainScreenProfile.isMenuOpen = false;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(67.90013, 18.51611));
                mainScreenProfile.waypoint.setTitle("Kebnekaise");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                mainScreenProfile.mapCenterWGS = new DBPoint(59.43358317934075, 15.012240683246906);
                // 1.2971025589372946d is the largest LAYER_MTB zoomScale in the method and is
                // stored as written.
                mainScreenProfile.zoomScale = 1.2971025589372946d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_LDC) {
                mainScreenProfile.mapCenterWGS = new DBPoint(61.561404491528116, 16.413755211755433);
                mainScreenProfile.zoomScale = 0.5582366450721863d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                // SE grid preset: SWEREF99TM is used for both the grid and the dashboard. It
                // writes no heading and no following flag, and its zoomScale of 2.010545832128596d
                // is the largest among the grid presets.
                mainScreenProfile.mapCenterWGS = new DBPoint(57.72545, 18.59161);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.SWEREF99TM;
                mainScreenProfile.gridID = new GridID(ProjectionID.SWEREF99TM, GridType.STANDARD);
                mainScreenProfile.zoomScale = 2.010545832128596d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // FI_TOPO alone forms this group and supports eight types: the five shared types plus
        // LAYER_MTB, LAYER_LDC and LAYER_COG.
        if (mapID == MapID.FI_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(60.82701, 21.39115);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.0499999999999998d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(65.033546, 25.416933);
                mainScreenProfile.compasHeading = 70d;
                mainScreenProfile.routeName = "gpx/fi/h.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(65.033546, 25.416933);
                mainScreenProfile.compasHeading = 70d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 23d;
                mainScreenProfile.routeName = "gpx/fi/h.gpx";
                mainScreenProfile.recordedRouteName = "gpx/fi/hp.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.routeName = "gpx/fi/FIplan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 1.5d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(67.33348, 23.77975));
                // The waypoint title is a plain string literal stored on the Waypoint through
                // setTitle.
                mainScreenProfile.waypoint.setTitle("Kolari");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                mainScreenProfile.mapCenterWGS = new DBPoint(62.66690665897706, 29.632667379716864);
                mainScreenProfile.zoomScale = 0.3063381272405304d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_LDC) {
                mainScreenProfile.mapCenterWGS = new DBPoint(63.01772443919509, 25.05590301484895);
                mainScreenProfile.zoomScale = 0.06507762304571212d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                mainScreenProfile.mapCenterWGS = new DBPoint(62.76889446721401, 27.665912536557958);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.UTM_FINLAND;
                mainScreenProfile.gridID = new GridID(ProjectionID.UTM_FINLAND, GridType.STANDARD);
                // 0.42000000000000004d is the next double above 0.42d. The FI grid preset uses
                // UTM_FINLAND for both the grid and the dashboard and sets centerMapOnPosition to
                // true.
                mainScreenProfile.zoomScale = 0.42000000000000004d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // DE_TOPO supports eight types: the five shared types plus LAYER_MTB, LAYER_COG and
        // LAYER_BNN. LAYER_LDC, LAYER_HNN and PAY have no branch and return null.
        if (mapID == MapID.DE_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(50.9357, 7.09247);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.2000000000000002d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                // As in the other groups, the ROUTE position, heading and route file match RECORD.
                mainScreenProfile.positionWGS = new DBPoint(51.68174, 6.37523);
                mainScreenProfile.compasHeading = 225d;
                mainScreenProfile.routeName = "gpx/de/Marienbaum.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(51.68174, 6.37523);
                mainScreenProfile.compasHeading = 225d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 81d;
                mainScreenProfile.routeName = "gpx/de/Marienbaum.gpx";
                mainScreenProfile.recordedRouteName = "gpx/de/Marienbaum-rec.gpx";
                // The DE RECORD zoomScale of 2.7d equals the AT and US GPS values and is the
                // largest RECORD zoomScale apart from EE and SI.
                mainScreenProfile.zoomScale = 2.7d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.routeName = "gpx/de/de-plan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.75d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(51.17942, 8.48898));
                mainScreenProfile.waypoint.setTitle("Kahler Asten");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                // The two center arguments are written without a space after the comma; the value
                // is parsed the same way regardless.
                mainScreenProfile.mapCenterWGS = new DBPoint(48.31959965803225,8.10705211225289);
                mainScreenProfile.zoomScale = 0.29212471621158886d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                mainScreenProfile.mapCenterWGS = new DBPoint(47.42122100911825, 10.98757928683453);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.UTM_GERMANY;
                // UTM_GERMANY is used for both the grid and the dashboard, with
                // centerMapOnPosition set to true alongside mapCenterWGS, as in the FR and FI grid
                // presets.
                mainScreenProfile.gridID = new GridID(ProjectionID.UTM_GERMANY, GridType.STANDARD);
                mainScreenProfile.zoomScale = 0.5137536180128645d;
                mainScreenProfile.isMenuOpen = true;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_BNN) {
                // DE LAYER_BNN writes the same four fields as the NL layer presets, with its own
                // long-precision center and zoomScale.
                mainScreenProfile.mapCenterWGS = new DBPoint(50.98161834688418, 6.275008939045631);
                mainScreenProfile.zoomScale = 0.27314469876716246d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.BICYCLE_NODE_NETWORK;
            } else {
                return null;
            }

            // Reached after one of the eight DE branches has run. The blank line before it does
            // not affect control flow.
            return mainScreenProfile;
        }

        // ES_TOPO alone forms this group and supports eight types: the five shared types plus
        // LAYER_MTB, LAYER_LDC and LAYER_COG.
        if (mapID == MapID.ES_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(43.51657, -6.67236);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(42.16474, 2.99777);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.routeName = "gpx/es/vsm.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(42.16474, 2.99777);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 53d;
                mainScreenProfile.routeName = "gpx/es/vsm.gpx";
                mainScreenProfile.recordedRouteName = "gpx/es/vsm-rec.gpx";
                mainScreenProfile.zoomScale = 2.4000000000000004d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.routeName = "gpx/es/ESPlan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.8999999999999999d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(37.05340, -3.31155));
                mainScreenProfile.waypoint.setTitle("Mulhacén");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                mainScreenProfile.mapCenterWGS = new DBPoint(42.31589797550125, 0.49248762319808104);
                mainScreenProfile.zoomScale = 0.29187819838780543d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_LDC) {
                // The first center value has a trailing zero in its literal; this does not change
                // the double that is stored.
                mainScreenProfile.mapCenterWGS = new DBPoint(38.901901486607460, -6.185532366560452);
                mainScreenProfile.zoomScale = 0.14593909919390272d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                mainScreenProfile.mapCenterWGS = new DBPoint(28.467693690297946, -16.251260250429308);
                mainScreenProfile.dashboardPanelIndex = 2;
                // In this grid preset, the dashboard uses WGS84_DEGREE_MINUTES_SECONDS while the
                // grid uses WGS84_DEGREE_MINUTES. It is the only grid preset where the two
                // ProjectionID values differ, and editing one does not change the other.
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
                mainScreenProfile.gridID = new GridID(ProjectionID.WGS84_DEGREE_MINUTES, GridType.STANDARD);
                mainScreenProfile.zoomScale = 0.2866986895930316d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // CH_TOPO supports seven types: the five shared types plus LAYER_MTB and LAYER_COG.
        // LAYER_LDC, LAYER_BNN, LAYER_HNN and PAY return null.
        if (mapID == MapID.CH_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(47.13751, 8.88649);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(46.78435, 8.09074);
                mainScreenProfile.compasHeading = 315d;
                mainScreenProfile.routeName = "gpx/ch/Breitenfeld.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(46.78435, 8.09074);
                mainScreenProfile.compasHeading = 315d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                // The CH RECORD speed of 2.6 and recordedTime of 92 differ from the common 4.3
                // speed. The SI RECORD preset uses the same pair of values.
                mainScreenProfile.speed = 2.6d;
                mainScreenProfile.recordedTime = 92d;
                mainScreenProfile.routeName = "gpx/ch/Breitenfeld.gpx";
                mainScreenProfile.recordedRouteName = "gpx/ch/Breitenfeld-rec.gpx";
                mainScreenProfile.zoomScale = 2.4d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                // CH PLAN and WAYPOINT use the pair (47, 8) as position. The same pair appears in
                // the EE, SI, AT, CZ, SK, US, JP and FO PLAN branches.
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.routeName = "gpx/ch/CH-plan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.8999999999999999d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(45.93689, 7.86677));
                mainScreenProfile.waypoint.setTitle("Dufourspitze");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_MTB) {
                mainScreenProfile.mapCenterWGS = new DBPoint(46.87594511132977, 8.410761246055257);
                mainScreenProfile.zoomScale = 0.4381609265800308d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.appLayerID = AppLayerID.MOUNTAINBIKE_ROUTES;
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                mainScreenProfile.mapCenterWGS = new DBPoint(46.577680511471776, 8.005396102399592);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.dashboardPanelIndex = 2;
                // SWITZERLAND_LV95 is used for both the grid and the dashboard, with heading 45
                // and the menu open. This preset never writes centerMapOnPosition.
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.SWITZERLAND_LV95;
                mainScreenProfile.gridID = new GridID(ProjectionID.SWITZERLAND_LV95, GridType.STANDARD);
                mainScreenProfile.zoomScale = 0.5239035085043786d;
                mainScreenProfile.isMenuOpen = true;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // LU_TOPO supports only the five shared types. Any layer, grid or PAY request for this map
        // returns null.
        if (mapID == MapID.LU_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(49.79968, 6.19782);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 0.75d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(49.83048, 6.34033);
                mainScreenProfile.compasHeading = 265d;
                mainScreenProfile.routeName = "gpx/lu/Berdorf_Tour.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(49.83048, 6.34033);
                mainScreenProfile.compasHeading = 265d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.1d;
                mainScreenProfile.recordedTime = 32d;
                mainScreenProfile.routeName = "gpx/lu/Berdorf_Tour.gpx";
                mainScreenProfile.recordedRouteName = "gpx/lu/Berdorf_Tour_Part.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.routeName = "gpx/lu/LuPlan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 1.2000000000000002d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(49.5394, 5.8591));
                // Non-ASCII characters in title literals are kept only if the source is compiled
                // with a matching file encoding.
                mainScreenProfile.waypoint.setTitle("Tëtelbierg");
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // OSM is matched by a single constant and supports only the five shared types. Its route
        // and plan paths use their own folder prefix.
        if (mapID == MapID.OSM) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(50.44841, 30.52464);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                // 0.44999999999999996d is just below 0.45d and equals the FR LAYER_MTB zoomScale
                // literal.
                mainScreenProfile.zoomScale = 0.44999999999999996d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(52.51815, 13.38044);
                mainScreenProfile.compasHeading = 173d;
                mainScreenProfile.routeName = "gpx/wl/BerlinHike.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(52.51815, 13.38044);
                mainScreenProfile.compasHeading = 173d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 4.3d;
                mainScreenProfile.recordedTime = 37d;
                mainScreenProfile.routeName = "gpx/wl/BerlinHike.gpx";
                mainScreenProfile.recordedRouteName = "gpx/wl/BerlinHikePart.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.routeName = "gpx/wl/WLplan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(51.5, 6);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.4d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(48.16017, 24.50008));
                // This title is written in a non-Latin script. The Java source must be compiled
                // with an encoding that preserves it, or the stored title will differ from what is
                // written here.
                mainScreenProfile.waypoint.setTitle("Говерла");
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // EE_TOPO alone forms this group and supports only the five shared types. Layer, grid and
        // PAY requests return null.
        if (mapID == MapID.EE_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(57.75002, 26.34309);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.29d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(59.39714, 24.29304);
                mainScreenProfile.compasHeading = 275d;
                mainScreenProfile.routeName = "gpx/ee/EE-rte.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(59.39714, 24.29304);
                mainScreenProfile.compasHeading = 275d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 2.6d;
                mainScreenProfile.recordedTime = 14d;
                mainScreenProfile.routeName = "gpx/ee/EE-rte.gpx";
                mainScreenProfile.recordedRouteName = "gpx/ee/EE-rec.gpx";
                // 3.5999999999999996d, used here and in SI RECORD, is the largest zoomScale
                // anywhere in this method. It lies just below 3.6d.
                mainScreenProfile.zoomScale = 3.5999999999999996d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.routeName = "gpx/ee/EE-plan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.8999999999999999d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(57.71397, 27.06012));
                mainScreenProfile.waypoint.setTitle("Suur Munamägi");
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // SI_TOPO supports six types: the five shared types plus LAYER_COG.
        if (mapID == MapID.SI_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(45.88371, 14.66872);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(46.34805, 13.90275);
                mainScreenProfile.compasHeading = 110d;
                mainScreenProfile.routeName = "gpx/si/SI-rte.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(46.34805, 13.90275);
                mainScreenProfile.compasHeading = 110d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 2.6d;
                mainScreenProfile.recordedTime = 92d;
                mainScreenProfile.routeName = "gpx/si/SI-rte.gpx";
                mainScreenProfile.recordedRouteName = "gpx/si/SI-rec.gpx";
                mainScreenProfile.zoomScale = 3.5999999999999996d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.routeName = "gpx/si/SI-plan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.4d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(46.37836, 13.83645));
                mainScreenProfile.waypoint.setTitle("Triglav");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                // SI grid preset: mapCenterWGS repeats the SI GPS position, and SLOVENIA96 is used
                // for both the grid and the dashboard. It uses panel 3, as BE and FO do, and
                // leaves the menu and heading unwritten.
                mainScreenProfile.mapCenterWGS = new DBPoint(45.88371, 14.66872);
                mainScreenProfile.dashboardPanelIndex = 3;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.SLOVENIA96;
                mainScreenProfile.gridID = new GridID(ProjectionID.SLOVENIA96, GridType.STANDARD);
                mainScreenProfile.zoomScale = 1.7d;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // AT_TOPO alone forms this group and supports only the five shared types.
        if (mapID == MapID.AT_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(46.70489, 13.41771);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 2.7d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47.56204, 12.27762);
                mainScreenProfile.compasHeading = 80d;
                mainScreenProfile.routeName = "gpx/at/Wilder_Kaiser.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(47.56204, 12.27762);
                mainScreenProfile.compasHeading = 80d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 2.3d;
                // recordedTime 194 is the largest in the method and is also used by JP RECORD.
                // Speed 2.3 matches CZ and JP.
                mainScreenProfile.recordedTime = 194d;
                mainScreenProfile.routeName = "gpx/at/Wilder_Kaiser.gpx";
                mainScreenProfile.recordedRouteName = "gpx/at/Wilder_Kaiser_Rec.gpx";
                mainScreenProfile.zoomScale = 2.0d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                // The AT plan file name does not follow the country-prefix pattern used by most
                // other groups' plan files; only the path string matters to this method.
                mainScreenProfile.routeName = "gpx/at/RDK.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 1.35d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(47.07444, 12.69384));
                mainScreenProfile.waypoint.setTitle("Großglockner");
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // CZ_TOPO alone forms this group and supports only the five shared types.
        if (mapID == MapID.CZ_TOPO) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                // The GPS position is written with full double precision, unlike the five-decimal
                // positions used in most groups.
                mainScreenProfile.positionWGS = new DBPoint(49.408265093113236, 16.581998907181582);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 0.8999999999999999d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(50.27525, 16.41316);
                mainScreenProfile.compasHeading = 315d;
                mainScreenProfile.routeName = "gpx/cz/Vapenny.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(50.27525, 16.41316);
                mainScreenProfile.compasHeading = 315d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 2.3d;
                mainScreenProfile.recordedTime = 81d;
                mainScreenProfile.routeName = "gpx/cz/Vapenny.gpx";
                mainScreenProfile.recordedRouteName = "gpx/cz/Vapenny-rec.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.routeName = "gpx/cz/Prameny.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                // CZ WAYPOINT uses the pair (50, 15) as its position. SK, US and JP WAYPOINT
                // branches reuse the same pair.
                mainScreenProfile.positionWGS = new DBPoint(50, 15);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 1.2000000000000002d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(50.73823, 15.74138));
                mainScreenProfile.waypoint.setTitle("Sněžka");
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // SK_TOPO, SK_AERIAL and SK_TOPO25 share one set of presets, which covers only the five
        // shared types.
        if (EqualTools.isIn(mapID, MapID.SK_TOPO, MapID.SK_AERIAL, MapID.SK_TOPO25)) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(49.02500574453706, 20.279153883529343);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.7999999999999998d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(49.12469, 20.05728);
                mainScreenProfile.compasHeading = 260d;
                mainScreenProfile.routeName = "gpx/sk/Strbskre.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(49.12469, 20.05728);
                mainScreenProfile.compasHeading = 260d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 2.0d;
                mainScreenProfile.recordedTime = 44d;
                mainScreenProfile.routeName = "gpx/sk/Strbskre.gpx";
                mainScreenProfile.recordedRouteName = "gpx/sk/Strbskre-rec.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                // Here routeName is written before the planner flag. Each line is a plain field
                // assignment, so their order does not change the returned profile.
                mainScreenProfile.routeName = "gpx/sk/Sk_plan.gpx";
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(50, 15);
                mainScreenProfile.dashboardPanelIndex = 2;
                // 0.6000000000000001d is the next double above 0.6d and differs from the 0.6d
                // written in BE and NZ.
                mainScreenProfile.zoomScale = 0.6000000000000001d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(49.16403863263879, 20.13402341425529));
                mainScreenProfile.waypoint.setTitle("Gerlachovský štít");
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // US_TOPO, US_AERIAL and US_AERIAL_TOPO share one set of presets, which covers only the
        // five shared types.
        if (EqualTools.isIn(mapID, MapID.US_TOPO, MapID.US_AERIAL, MapID.US_AERIAL_TOPO)) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(37.71686143172655, -119.66145208349032);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                // The US GPS zoomScale of 2.7d equals the AT GPS value and is the largest GPS
                // zoomScale in the method.
                mainScreenProfile.zoomScale = 2.7d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(37.57992, -112.20363);
                mainScreenProfile.compasHeading = 310d;
                mainScreenProfile.routeName = "gpx/us/Bryce.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(37.57992, -112.20363);
                mainScreenProfile.compasHeading = 310d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 2.1d;
                mainScreenProfile.recordedTime = 62d;
                mainScreenProfile.routeName = "gpx/us/Bryce.gpx";
                mainScreenProfile.recordedRouteName = "gpx/us/Bryce-rec.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.routeName = "gpx/us/MtWashington.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(50, 15);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 1.2000000000000002d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(36.57855, -118.29216));
                mainScreenProfile.waypoint.setTitle("Mount Whitney");
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // JP_TOPO and JP_AERIAL share one set of presets, which covers only the five shared types.
        if (EqualTools.isIn(mapID, MapID.JP_TOPO, MapID.JP_AERIAL)) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(37.644318042541784, 140.0504147215186);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.zoomScale = 1.2000000000000002d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(34.34676, 135.87061);
                mainScreenProfile.compasHeading = 80d;
                mainScreenProfile.routeName = "gpx/jp/Yoshino.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(34.34676, 135.87061);
                mainScreenProfile.compasHeading = 80d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 2.3d;
                mainScreenProfile.recordedTime = 194d;
                mainScreenProfile.routeName = "gpx/jp/Yoshino.gpx";
                mainScreenProfile.recordedRouteName = "gpx/jp/Yoshino-rec.gpx";
                mainScreenProfile.zoomScale = 1.5d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.routeName = "gpx/jp/Hakkoda.gpx";
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(50, 15);
                mainScreenProfile.dashboardPanelIndex = 2;
                // 0.6060000000000001d is stored as written and differs from both 0.606d and 0.6d.
                mainScreenProfile.zoomScale = 0.6060000000000001d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(35.36061238254973, 138.72737629692253));
                // This title mixes non-Latin characters with a Latin part in parentheses. The
                // whole text is one literal passed to setTitle.
                mainScreenProfile.waypoint.setTitle("富士山 (Mount Fuji)");
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // FO_TOPO, FO_AERIAL and FO_TOPO_OLD share one set of presets: the five shared types plus
        // LAYER_COG.
        if (EqualTools.isIn(mapID, MapID.FO_TOPO, MapID.FO_AERIAL, MapID.FO_TOPO_OLD)) {
            if (mainScreenProfileType == MainScreenProfileType.GPS) {
                mainScreenProfile.positionWGS = new DBPoint(62.33525, -6.26681);
                mainScreenProfile.compasHeading = 45d;
                mainScreenProfile.centerMapOnPosition = true;
                // The FO GPS and RECORD presets both use zoomScale 0.2. The FO WAYPOINT value of
                // 0.15 is lower still.
                mainScreenProfile.zoomScale = 0.2d;
            } else if (mainScreenProfileType == MainScreenProfileType.ROUTE) {
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(62.377066, -6.531225);
                mainScreenProfile.compasHeading = 150d;
                mainScreenProfile.routeName = "gpx/fo/FO-rte.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.RECORD) {
                mainScreenProfile.positionWGS = new DBPoint(62.377066, -6.531225);
                mainScreenProfile.compasHeading = 150d;
                mainScreenProfile.rotateMap = true;
                mainScreenProfile.centerMapOnPosition = true;
                mainScreenProfile.speed = 2.6d;
                mainScreenProfile.recordedTime = 112d;
                mainScreenProfile.routeName = "gpx/fo/FO-rte.gpx";
                mainScreenProfile.recordedRouteName = "gpx/fo/FO-rec.gpx";
                mainScreenProfile.zoomScale = 0.2d;
            } else if (mainScreenProfileType == MainScreenProfileType.PLAN) {
                mainScreenProfile.isRoutePlannerOpen = true;
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.routeName = "gpx/fo/FO-plan.gpx";
            } else if (mainScreenProfileType == MainScreenProfileType.WAYPOINT) {
                mainScreenProfile.positionWGS = new DBPoint(47, 8);
                mainScreenProfile.dashboardPanelIndex = 2;
                mainScreenProfile.zoomScale = 0.15d;
                mainScreenProfile.isMenuOpen = true;
                mainScreenProfile.waypoint = new Waypoint(new DBPoint(62.29674, -7.01313));
                mainScreenProfile.waypoint.setTitle("Slættaratindur");
            } else if (mainScreenProfileType == MainScreenProfileType.LAYER_COG) {
                mainScreenProfile.mapCenterWGS = new DBPoint(62.33525, -6.26681);
                // Written without a d suffix, 0.5 is still a double literal in Java, the same
                // value as 0.5d.
                mainScreenProfile.zoomScale = 0.5;
                // FO grid preset: FAROE_TM is used for both the grid and the dashboard, with panel
                // 3. mapCenterWGS repeats the FO GPS position, and the menu and heading are left
                // unwritten.
                mainScreenProfile.gridID = new GridID(ProjectionID.FAROE_TM, GridType.STANDARD);
                mainScreenProfile.dashboardPanelIndex = 3;
                mainScreenProfile.dashboardPanelCoordinateModus = ProjectionID.FAROE_TM;
            } else {
                return null;
            }
            return mainScreenProfile;
        }

        // Reached for any mapID that appears in none of the groups above. To support a new map,
        // add its constant to an existing isIn list or write a new group; otherwise every profile
        // type for that map returns null.
        return null;
    }

}
