package nl.teltevex.topogps.mapviewmanager.map;

import android.content.res.Resources;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

public class BaseMapDescription {

    /** Information about mapID + parentMapID + mapBackgroundColor */
    private final MapID mapID;
    private final MapID parentMapID;
    private final int  mapBackgroundColor;

    /** Keys used in the info and route sites bundles */
    public static final String      INFO_KEY_KEY                    = "infokey";
    public static final String      INFO_VALUE_KEY                  = "infovalue";
    public static final String      INFO_URL_KEY                    = "urlkey";
    public static final String      ROUTE_SITES_TITLE_KEY           = "rstitle";
    public static final String      ROUTE_SITES_URL_KEY             = "rsurl";

    protected String        shortTitle;

    protected int           titleResourceID                     = 0;

    protected int           shortDescriptionResourceID          = 0;

    protected int           mapAccessTitleResourceID            = 0;

    private ArrayList<Bundle>       infoBundle;
    private ArrayList<Bundle>       routeSitesBundle;
    private ArrayList<Bundle>       routePlanInfoBundle;

    public boolean  allowScreenshot                             = true;
    public String   copyright                                   = "";
    public String   licenseDescription                          = null;
    public double   defaultScreenshotScale                      = 0.6d;
    public DBPoint defaultScreenshotPosition                    = new DBPoint( 52.0d, 6.0d );

    protected String legendFilename                             = null;

    /**
     * A value of -1 is the default here.
     */
    public int      maxScreenshotPixels                         = -1;

    /**
     * Position of the map name and description label in WGS coordinates.
     */
    public DBPoint      labelPositionWGS;

    /**
     * Center of the map in WGS coordinates.
     */
    public DBPoint      mapCenterWGS;

    /** =================================================
     *  ===============  INITIALISATION =================
     *  =================================================
     */

    public BaseMapDescription(MapDescriptionParameters mapDescriptionParameters )
    {
        // IDs and background colour are fixed here; the bundle lists start empty and only grow
        // through the add methods.
        this.mapID = mapDescriptionParameters.mapID;
        this.parentMapID = mapDescriptionParameters.parentMapID;
        this.mapBackgroundColor = mapDescriptionParameters.mapBackgroundColor;
        infoBundle = new ArrayList<>();
        routeSitesBundle = new ArrayList<>();
        routePlanInfoBundle = new ArrayList<>();
    }

    public int getMapBackgroundColor(){ return mapBackgroundColor; }
    public final MapID getParentMapID(){ return parentMapID; }
    public final MapID getMapID(){ return mapID; }

    /**
     * Returns the current four-digit year as text, formatted with the US locale so the digits are
     * ASCII.
     */
    protected static String getYear(){
        // current year in the default time zone
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(new Date());
    }


    /** Default implementations, subclasses may override these methods */
    public String getCopyright( int level, boolean withLicense)
    {
        if( licenseDescription == null){
            return copyright;
        }else{
            if( withLicense ){
                return copyright + " " + licenseDescription;
            }
        }
        return copyright;
    }
    public Legend getLegend(int level)
    {
        return null;
    }
    public String legendFilename(int level)
    {
        return legendFilename;
    }
    public String getCoverageImageFilename()
    {
        return null;
    }
    public String getCoverageDescription(Resources resources)
    {
        return null;
    }
    /**
     * Returns the live list, not a copy, so changes by the caller show up in this description.
     */
    public ArrayList<Bundle> getInfoBundle()
    {
        return infoBundle;
    }
    public ArrayList<Bundle> getRouteSitesBundle()
    {
        return routeSitesBundle;
    }
    /**
     * Needs titleResourceID to be set to a real resource; the default 0 is passed to
     * Resources.getString as is.
     */
    public String getTitle(Resources resources){ return resources.getString(titleResourceID); }
    /**
     * Prefers the explicit short title and falls back to the resource title.
     */
    public final String getShortTitle(Resources resources){
        if( shortTitle != null) return shortTitle;
        return getTitle( resources );
    }
    public String getShortDescription(Resources resources){
        return resources.getString(shortDescriptionResourceID);
    }
    public String getMapAccessTitle(Resources resources){ return resources.getString(mapAccessTitleResourceID); }
    public String getReadMoreDescription(Resources resources)
    {
        return null;
    }

    protected void addToInfoBundle(int stringResourceID, String value, String urlString)
    {
        addToBundleArray( infoBundle, stringResourceID, value, urlString );
    }

    protected void addToInfoBundle(int stringResourceID, String value)
    {
        addToInfoBundle(stringResourceID, value, null);
    }

    protected void addToRouteSitesBundle(String title, String url)
    {
        Bundle bundle = new Bundle();
        bundle.putString(ROUTE_SITES_TITLE_KEY, title);
        bundle.putString(ROUTE_SITES_URL_KEY, url);
        routeSitesBundle.add(bundle);
    }

    /**
     * Nothing is added when the list is null or the value is null. The URL is stored only when it
     * is non-null and non-empty, so readers must treat the URL key as optional.
     */
    private void addToBundleArray(ArrayList<Bundle> bundleArray, int  stringResourceID, String value, String urlString){
        if(bundleArray==null) return;
        Bundle bundle = new Bundle();
        if (value==null) return;

        bundle.putInt(INFO_KEY_KEY, stringResourceID);
        bundle.putString(INFO_VALUE_KEY, value);
        if (urlString!=null) if (!urlString.isEmpty()) bundle.putString(INFO_URL_KEY, urlString);
        bundleArray.add(bundle);
    }


}
