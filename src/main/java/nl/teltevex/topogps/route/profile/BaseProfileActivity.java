/*
 * Shows route track data as a scrolling plot with a ruler, a summary list, and, when the
 * parameters allow it, a map, with tabs to switch between the list and the map. Parameters come
 * from saved state or the intent. Subclasses supply tracks through updateData, which builds the
 * plot data and summary on one background thread and posts the result back to the main thread for
 * updateScreen. Moving the plot ruler moves the map icon, and moving the map icon moves the ruler;
 * the movedByCode flag stops each side from echoing the other. Menu choices replace the plot axes
 * and call reloadData, which subclasses override.
 */
package nl.teltevex.topogps.route.profile;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.ShareHelper;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.MetricFormatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.data.PlotDataFactory;
import nl.teltevex.topogps.plot.data.PlotDataType;
import nl.teltevex.topogps.plot.data.PlotHorizontalData;
import nl.teltevex.topogps.plot.data.PlotVerticalData;
import nl.teltevex.topogps.plot.scrollable.ScrollablePlot;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.profile.data.ProfileDataHandler;
import nl.teltevex.topogps.route.profile.map.ProfileMapHandler;
import nl.teltevex.topogps.route.profile.map.ProfileMapViewPosition;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.NT;

/**
 * ProfileActivity shows a scrolling plot (ScrollablePlot) with a ruler. The type of data shown can be
 * changed via the appbar option menu.
 *
 * The data is delivered by the subclass of ProfileActivity.
 */


public class BaseProfileActivity extends AppCompatActivity implements ScrollablePlot.Listener, ProfileMapHandler.Listener, ExtendedLocationListener
{
  // Keys for intent parameters
  protected static final String INTENT_KEY_PARAMETERS       = "parameters";

  // Models
  private                BaseProfileActivityParameters parameters = new BaseProfileActivityParameters();

  // Data
  private                SystemOfMeasurementFormatter      formatter = new MetricFormatter();

  // Views
  private                ProfileDataHandler  profileDataHandler;
  /**
   * Stays null when the parameters forbid a map or the layout has no profile_map container, so
   * every use is guarded by a null check.
   */
  private                ProfileMapHandler profileMapHandler;

  // Executors
  private final          ExecutorService plotExecutor  = Executors.newSingleThreadExecutor();
  /**
   * Created while the activity is constructed, which Android does on the main thread, so the
   * posted updateScreen calls run on the main thread where views may be touched.
   */
  private                Handler         handler       = new Handler();
  /**
   * Read and written only in updateData, so a newer request can cancel the plot task that is still
   * pending.
   */
  private                Future<?>       lastSubmittedTask = null;

  // Flags
  public boolean  didCenterRulerPosition;


  ////////////////////////////////////////////////////
  // Lifecycle

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The formatter is set before the views are built because setupProfileDataHandler hands this
    // same formatter to the data handler.
    super.onCreate(savedInstanceState);

    // Initialize this activity


    formatter = Formatter.createSystemOfMeasureFormatter(TopoGPSApp.getInstance(this).getPreferences().getSystemOfMeasurement());
    // Saved state is preferred over the intent, so axis and tab changes made by the user survive
    // recreation.
    BaseProfileActivityParameters parameters = getParameters(savedInstanceState);

    // Get parameters from bundle or intent
    if (parameters == null)
    {
      // Without parameters nothing can be shown; the return skips all view setup for the finishing
      // activity.
      finish();
      return;
    }
    else
    {
      this.parameters = parameters;
    }

    // Setup view

    ActionBar actionBar = getSupportActionBar();

    // The action bar can be null, depending on the theme, so the title is set only when it exists.
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(getBarTitle());
    }


    // With the no-map layout, setupProfileMapHandler returns early and profileMapHandler stays
    // null.
    setContentView(this.parameters.canShowMap ? R.layout.profile_activity_map : R.layout.profile_activity_no_map);

    // The tab bar is set up last, because selecting its initial tab toggles the list and map
    // views, which must already be in place.
    setupProfileDataHandler();
    setupProfileMapHandler();
    setupTabBar();

    ActivityTools.setMaterial3Colors(this);
  }



  /**
   * Returns null only when neither the saved bundle nor the intent carries a parameters object.
   */
  @Nullable
  private BaseProfileActivityParameters getParameters(@Nullable Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      BaseProfileActivityParameters savedParameters = savedInstanceState.getParcelable(INTENT_KEY_PARAMETERS);
      if (savedParameters != null)
      {
        return savedParameters;
      }
    }
    return getIntent().getParcelableExtra(INTENT_KEY_PARAMETERS);
  }


  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Stores the live parameters object, which includes the current axes and the last selected
    // tab.
    super.onSaveInstanceState(outState);
    // Save internal state
    outState.putParcelable(INTENT_KEY_PARAMETERS, parameters);
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    int menuID;
    // Menus with axis choices are offered only when the data has timing information; when distance
    // is already the vertical data, the variant without the distance option is inflated.
    if (parameters.hasTimingInformation)
    {
      menuID = (  parameters.dataType.verticalData == PlotVerticalData.DISTANCE)
               ? R.menu.track_profile_axis_no_distance
               : R.menu.track_profile_axis;
    }
    else
    {
      menuID = R.menu.track_profile;
    }

    // Inflate the menu.
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(menuID, menu);

    // Absent from menus that have no time axis choice, hence the null check.
    MenuItem item = menu.findItem(R.id.track_profile_time);
    if (item != null)
    {
      // The short zone name currently in effect is appended to the menu title, so time values can
      // be read in the device's zone.
      TimeZone timeZone = TimeZone.getDefault();
      // inDaylightTime(new Date()) picks the daylight or standard short name for the current
      // moment, not for the track's own timestamps.
      String timezoneString = timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT);
      item.setTitle(getResources().getString(R.string.general_Time)+" ("+timezoneString+")");
    }

    // Runs again on every invalidateOptionsMenu, so the check marks always follow
    // parameters.dataType.
    setHorizontalMenuItemSelected(menu);
    setChangeProfileMenuItemSelected(menu);

    return true;
  }


  private void setHorizontalMenuItemSelected(Menu menu)
  {
    // An unmapped axis yields -1, findItem returns null for it, and no item gets checked.
    int selectedItem = getHorizontalAxisMenuItemID(parameters.dataType.horizontalData);
    MenuItem item = menu.findItem(selectedItem);
    if (item != null)
    {
      item.setChecked(true);
    }
  }


  private void setChangeProfileMenuItemSelected(Menu menu)
  {
    int selectedItem = getChangeProfileMenuItemID(parameters.dataType.verticalData);
    MenuItem item = menu.findItem(selectedItem);
    if (item != null)
    {
      item.setChecked(true);
    }
  }


  private int getHorizontalAxisMenuItemID(PlotHorizontalData horizontalAxisData)
  {
    switch (horizontalAxisData)
    {
      case DISTANCE: return R.id.track_profile_distance;
      case DURATION: return R.id.track_profile_duration;
      case TIME:     return R.id.track_profile_time;
      default:       return -1;
    }
  }


  private int getChangeProfileMenuItemID(PlotVerticalData verticalData)
  {
    switch (verticalData)
    {
      case ALTITUDE:       return R.id.track_profile_altitude;
      case ELEVATION:      return R.id.track_profile_elevation;
      case GRADE:          return R.id.track_profile_grade;
      case DISTANCE:       return R.id.track_profile_dist;
      // Both speed kinds map to one menu item, and choosing that item always sets COMPUTED_SPEED.
      case COMPUTED_SPEED:
      case MEASURED_SPEED: return R.id.track_profile_speed;
      default:             return -1;
    }
  }


  @Override
  protected void onStart()
  {
    super.onStart();
  }


  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Interrupts a running plot task and drops any queued ones.
    plotExecutor.shutdownNow();
    if (profileMapHandler != null)
    {
      // The parent activity is detached before the map handler is destroyed, so the map manager
      // keeps no reference to this activity.
      profileMapHandler.getMapViewManager().setParentActivity(null);
      profileMapHandler.destroy();

    }
    ScrollablePlot scrollablePlot = getScrollablePlot();
    if (scrollablePlot != null)
    {
      // Stops ruler callbacks into a destroyed activity.
      scrollablePlot.setListener(null);
    }
    if (locationServiceConnector != null)
    {
      // Undoes the activate call made in activateLocationServicesIfNecessary; the connector exists
      // only if that call happened.
      locationServiceConnector.deactivate(this);
    }
  }



  ////////////////////////////////////////////////////
  // Public methods

  /**
   * Actualize routeTracks.
   */


  protected void updateData(RouteTracks tracks, boolean centerRulerPosition)
  {

    // A local copy is taken before lastSubmittedTask is replaced below.
    final Future<?> lastTask = lastSubmittedTask;
    if (lastTask != null)
    {
      // Interrupts the old task if it is running, or drops it if it is still queued, so a stale
      // plot does not overwrite a newer one.
      lastTask.cancel(true);
    }

    // Axes are captured now, so a menu change during the computation does not mix the axes of two
    // requests.
    PlotHorizontalData x = parameters.dataType.horizontalData;
    PlotVerticalData   y = parameters.dataType.verticalData;
    lastSubmittedTask = plotExecutor.submit(() -> {
      PlotData plotData = getPlotData(tracks, x, y);
      Object summary = ProfileDataHandler.computeSummary(tracks, y);
      // The plot and summary are computed off the main thread; only the screen update is posted
      // back.
      handler.post(() -> updateScreen(plotData, summary, centerRulerPosition));
    });

    // If map should show
    if (profileMapHandler != null)
    {
      // A throwaway route wraps the tracks on every call so the map can draw them; "tmp" is its
      // fixed ID.
      Route route = new Route();
      route.setTracks(tracks);
      route.setMetadataTrackInfo();
      route.setUniqueID("tmp");
      profileMapHandler.setRoute(route);
      // Starts location services only once, since later calls see a non-null connector.
      activateLocationServicesIfNecessary(tracks);
    }
  }


  private void updateScreen(PlotData plotData, Object summary, boolean centerRulerPosition)
  {
    ScrollablePlot scrollablePlot = getScrollablePlot();
    if (scrollablePlot == null)
    {
      return;
    }
    // A null result leaves the previously shown plot and the plotData field unchanged.
    if (plotData == null)
    {
      return;
    }
    // The listener is attached only once data exists, so ruler callbacks never arrive before a
    // plot is shown.
    scrollablePlot.setListener(this);
    scrollablePlot.setPlotData(plotData);

    // Kept for sharing the PDF and for placing the position marker.
    this.plotData = plotData;

    if (profileDataHandler != null)
    {
      profileDataHandler.update(summary, plotData);
    }
    if (profileMapHandler != null)
    {
      profileMapHandler.setDynamicMarkerColor(scrollablePlot.getPlotFillColor());
      profileMapHandler.getMapViewManager().getRouteManager().zoomToLoadedRoutes();
      // Distance markers appear on the map whenever either axis shows distance.
      boolean showDistanceMarkers = (plotData.getDataType().verticalData == PlotVerticalData.DISTANCE || plotData.getDataType().horizontalData == PlotHorizontalData.DISTANCE);
      profileMapHandler.getMapViewManager().getRouteManager().setShowDistanceMarkers(showDistanceMarkers);
    }

    // Centering comes last, after the plot has its new data.
    if (centerRulerPosition)
    {
      scrollablePlot.centerPlotRulerPosition();
    }
  }


  /**
   * May return null; each caller checks before use.
   */
  protected ScrollablePlot getScrollablePlot()
  {
    return findViewById(R.id.profile_plot);
  }


  private void setupProfileDataHandler()
  {
    ProfileDataHandler profileDataHandler =  new ProfileDataHandler(this, formatter);
    ListView listView = findViewById(R.id.profile_listview);
    listView.setAdapter(profileDataHandler.getTableAdapter());
    this.profileDataHandler = profileDataHandler;
  }


  private void setupTabBar()
  {
    // Some layouts have no tabs, in which case both list and map keep their layout-defined
    // visibility.
    TabLayout tabs = findViewById(R.id.profile_tabs);
    if (tabs == null)
    {
      // No tabs in current UI mode
      return;
    }

    // Init Preferences
    Preferences preferences = TopoGPSApp.getInstance(this).getPreferences();

    // Register tab selection listener
    tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
              @Override
              public void onTabSelected(final TabLayout.Tab tab) {
                // Position 0 shows the details list and position 1 the map; any position is also
                // stored in preferences.
                switch (tab.getPosition())
                {
                  case 0:
                    setMapTabVisibility(false);
                    setDetailsTabVisibility(true);
                    // Updating initialTabIndex lets the saved parameters restore this tab after
                    // recreation.
                    parameters.initialTabIndex = 0;
                    break;
                  case 1:
                    setMapTabVisibility(true);
                    setDetailsTabVisibility(false);
                    parameters.initialTabIndex = 1;
                    break;
                }
                preferences.setProfileTabIndex(tab.getPosition());
              }

              @Override
              public void onTabUnselected(final TabLayout.Tab tab) { }

              @Override
              public void onTabReselected(final TabLayout.Tab tab) { }
    });

    // Selecting the stored tab goes through the listener above, which sets the matching
    // visibility.
    TabLayout.Tab tab = tabs.getTabAt(parameters.initialTabIndex);
    if (tab != null)
    {
      tab.select();
    }
  }


  private void setupProfileMapHandler()
  {
    // No map handler is made when the map is not allowed; callers rely on profileMapHandler being
    // null then.
    if (!parameters.canShowMap)
    {
      return;
    }
    RelativeLayout layout = findViewById(R.id.profile_map);
    if (layout == null)
    {
      return;
    }
    ProfileMapHandler handler = new ProfileMapHandler(this, parameters.initialMapID);
    // The map view container is placed inside the profile_map layout, which the tab listener shows
    // or hides.
    layout.addView(handler.getMapViewManager().getMapViewContainer());
    handler.getMapViewManager().setParentActivity(this);
    this.profileMapHandler = handler;
    // Lets map icon moves reach didMoveIcon.
    profileMapHandler.setListener(this);

  }


  private void setDetailsTabVisibility(boolean visible)
  {
    ListView listView = findViewById(R.id.profile_listview);
    if (listView != null)
    {
      if (visible)
      {
        listView.setVisibility(View.VISIBLE);
      }
      else
      {
        // INVISIBLE keeps the hidden view's space in the layout, unlike GONE.
        listView.setVisibility(View.INVISIBLE);
      }
    }
  }


  private void setMapTabVisibility(boolean visible)
  {
    RelativeLayout layout  = findViewById(R.id.profile_map);
    if (layout != null)
    {
      if (visible)
      {
        layout.setVisibility(View.VISIBLE);
      }
      else
      {
        layout.setVisibility(View.INVISIBLE);
      }
    }
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    // The home arrow behaves exactly like the back button.
    if (id == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    if (id == R.id.track_profile_share)
    {
      sharePDFProfile();
      return true;
    }
    // Each axis branch builds a new PlotDataType with one axis changed, asks the subclass to
    // reload, and rebuilds the menu so the check marks and the menu variant follow the change.
    if (id == R.id.track_profile_distance)
    {
      parameters.dataType = new PlotDataType(PlotHorizontalData.DISTANCE, parameters.dataType.verticalData);
      reloadData();
      invalidateOptionsMenu();
    }
    else
    if (id == R.id.track_profile_duration)
    {
      parameters.dataType = new PlotDataType(PlotHorizontalData.DURATION, parameters.dataType.verticalData);
      reloadData();
      invalidateOptionsMenu();
    }
    else
    if (id == R.id.track_profile_time)
    {
      parameters.dataType = new PlotDataType(PlotHorizontalData.TIME, parameters.dataType.verticalData);
      reloadData();
      invalidateOptionsMenu();
    }
    else
    if (id == R.id.track_profile_dist)
    {
      parameters.dataType = new PlotDataType(parameters.dataType.horizontalData, PlotVerticalData.DISTANCE);
      reloadData();
      invalidateOptionsMenu();
      // Only vertical changes update the title, because getBarTitle depends on the vertical data
      // alone.
      updateBarTitle();
    }
    else
    if (id == R.id.track_profile_altitude)
    {
      parameters.dataType = new PlotDataType(parameters.dataType.horizontalData, PlotVerticalData.ALTITUDE);
      reloadData();
      invalidateOptionsMenu();
      updateBarTitle();
    }
    else
    if (id == R.id.track_profile_elevation)
    {
      parameters.dataType = new PlotDataType(parameters.dataType.horizontalData, PlotVerticalData.ELEVATION);
      reloadData();
      invalidateOptionsMenu();
      updateBarTitle();
    }
    else
    if (id == R.id.track_profile_grade)
    {
      parameters.dataType = new PlotDataType(parameters.dataType.horizontalData, PlotVerticalData.GRADE);
      reloadData();
      invalidateOptionsMenu();
      updateBarTitle();
    }
    else
    if (id == R.id.track_profile_speed)
    {
      parameters.dataType = new PlotDataType(parameters.dataType.horizontalData, PlotVerticalData.COMPUTED_SPEED);
      reloadData();
      invalidateOptionsMenu();
      updateBarTitle();
    }


    // True is returned for every item, including those that match no branch.
    return true;
  }



  /**
   * Subclasses are expected to call updateData with fresh tracks here; the base does nothing, so
   * menu changes have no visible effect without an override.
   */
  protected void reloadData()
  {
    // Can be overridden by subclasses.
  }



  public BaseProfileActivityParameters getParameters()
  {
    return parameters;
  }


  /**
   * An unmapped vertical type gives an empty title.
   */
  protected String getBarTitle()
  {
    switch (parameters.dataType.verticalData)
    {
      case ALTITUDE : return getString(R.string.route_altitudeProfile);
      case ELEVATION: return getString(R.string.route_elevationProfile);
      case GRADE    : return getString(R.string.L_slope);
      case DISTANCE : return getString(R.string.general_Distance);
      case COMPUTED_SPEED:
      case MEASURED_SPEED : return getString(R.string.positionMarkerInfo_speed);
      default: return "";
    }
  }

  private void updateBarTitle()
  {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setTitle(getBarTitle());
    }
  }


  /**
   * Runs on the executor thread; a new factory is built for every request using the current
   * formatter.
   */
  private PlotData getPlotData(RouteTracks tracks, PlotHorizontalData horizontalData, PlotVerticalData verticalData)
  {
    // create PlotData for selected tracks, x and y axis
    PlotDataFactory plotDataFactory = new PlotDataFactory(tracks, formatter);
    return plotDataFactory.create(horizontalData, verticalData);
  }


  /**
   * Null until the first updateScreen stores a result.
   */
  private PlotData plotData;
  private void sharePDFProfile()
  {
    PDFProfileMaker pdfProfileMaker = new PDFProfileMaker(getResources());
    Uri profileURL = pdfProfileMaker.generateSharablePDFProfile(this, plotData, getBarTitle());

    // A null URI means no PDF was produced, and nothing is shared.
    if (profileURL != null)
    {
      ShareHelper.newInstance().setMimeType("application/pdf").setChooserTitle(getBarTitle()).setSubject(getBarTitle()).shareUri(profileURL, this);
    }
  }


  ////////////////////////////////////////////////////
  // ----- ScrollablePlot.Listener / ProfileMapHandler.Listener ------------------------------

  @Override
  public void didUpdateRulerPosition(double plotPositionX, PlotData plotData, boolean movedByCode)
  {
    // Moves caused by code are ignored so that map and plot do not keep updating each other.
    if (movedByCode)
    {
      return;
    }
    if (profileMapHandler == null)
    {
      return;
    }
    // The ruler's x value is converted from plot axis units to what the map handler expects.
    switch (plotData.getDataType().horizontalData)
    {
      case DISTANCE:
        // Distance is matched against the sub unit and then the main unit; if neither matches, the
        // map is not moved.
        if (plotData.getXAxisUnit().equals(formatter.getSubLengthUnit()))
        {
          profileMapHandler.setDistance(formatter.lengthInKMfromSubUnit(plotPositionX), true);
        }
        if (plotData.getXAxisUnit().equals(formatter.getMainLengthUnit()))
        {
          profileMapHandler.setDistance(formatter.lengthInKM(plotPositionX), true);
        }
        break;
      // Axis hours, minutes or seconds are turned into seconds, for example 1.5 h gives 1.5 × 3600
      // = 5400 s; an unknown unit is ignored.
      case DURATION:
        switch(plotData.getXAxisUnit())
        {
          case "h"  :
              profileMapHandler.setDuration(plotPositionX*3600);
              break;
          case "m": case "min":
              profileMapHandler.setDuration(plotPositionX*60);
              break;
          case "s":
              profileMapHandler.setDuration(plotPositionX);
              break;
          default:
              break;
        }
        break;
      case TIME:
        // On a time axis, the x value is passed unchanged as unix time.
        profileMapHandler.setUnixTime(plotPositionX);
        break;
      default:
        // Any other horizontal type ends in an exception.
        throw new RuntimeException();
    }
  }

  @Override
  public void didMoveIcon(ProfileMapViewPosition mapViewPosition, boolean movedByCode)
  {
    if (movedByCode)
    {
      return;
    }
    // Null means the map position cannot be expressed on the current axis, and the ruler stays
    // put.
    Double horizontalAxisValue = getHorizontalAxisValue(mapViewPosition);
    if (horizontalAxisValue == null)
    {
      return;
    }
    ScrollablePlot scrollablePlot = getScrollablePlot();
    if (scrollablePlot != null)
    {
      scrollablePlot.setPlotRulerPositionWithHorizontalAxisValue(horizontalAxisValue);
    }
  }


  /**
   * Inverse of the conversion in didUpdateRulerPosition: for example 5400 s on an hour axis gives
   * 5400 / 3600 = 1.5, and a kilometre distance is converted to the axis length unit.
   */
  @Nullable
  private Double getHorizontalAxisValue(ProfileMapViewPosition mapViewPosition)
  {
    ScrollablePlot scrollablePlot = getScrollablePlot();
    if (scrollablePlot == null)
    {
      return null;
    }
    PlotData plotData = scrollablePlot.getPlotData();
    if (plotData == null)
    {
      return null;
    }
    switch (plotData.getDataType().horizontalData)
    {
      case DISTANCE:
        if (plotData.getXAxisUnit().equals(formatter.getSubLengthUnit()))
        {
          return formatter.lengthInSubUnit(mapViewPosition.distanceInKM);
        }
        if (plotData.getXAxisUnit().equals(formatter.getMainLengthUnit()))
        {
          return formatter.lengthInMainUnit(mapViewPosition.distanceInKM);
        }
        // An axis unit matching neither length unit gives no value.
        return null;
      case DURATION:
        // A map position without a duration or a time cannot be placed on those axes.
        if (mapViewPosition.durationInSeconds == null)
        {
          return null;
        }
        double durationInSeconds = mapViewPosition.durationInSeconds;
        switch(plotData.getXAxisUnit())
        {
          case "h"  :      return durationInSeconds/3600;
          case "m": case "min": return durationInSeconds/60;
          case "s": return durationInSeconds;
          default: return null;
        }
      case TIME:
        if (mapViewPosition.unixTime == null)
        {
          return null;
        }
        return mapViewPosition.unixTime;
      default:
        throw new RuntimeException();
    }
  }


  ////////////////////////////////////////////////////
  // ----- locationService ------------------------------

  private LocationServiceConnector locationServiceConnector;
  /**
   * Location and compass updates are started only when a map exists, the connector has not been
   * made yet, and the last known position lies on the tracks' area.
   */
  private void activateLocationServicesIfNecessary(RouteTracks tracks)
  {
    if (profileMapHandler == null)
    {
      return;
    }
    if (locationServiceConnector != null)
    {
      return;
    }
    if (shouldActivateLocationServices(tracks))
    {
      locationServiceConnector = new LocationServiceConnector(this);
      // The compass must be enabled before activate, so the compass listener added below receives
      // headings.
      locationServiceConnector.setActivateCompass(true);
      locationServiceConnector.activate(this);
      // The map's position manager and this activity both receive locations; the activity uses
      // them for the plot marker.
      locationServiceConnector.addLocationListener(profileMapHandler.getMapViewManager().getPositionManager(), true);
      locationServiceConnector.getCompass().addCompassListener(profileMapHandler.getMapViewManager().getPositionManager());
      locationServiceConnector.addLocationListener(this, true);
    }
  }

  private boolean shouldActivateLocationServices(RouteTracks tracks)
  {
    Preferences preferences = TopoGPSApp.getInstance(this).getPreferences();
    // Without a stored last position there is no reason to start location services.
    DBPoint lastKnownPosition = preferences.getLastKnownPositionWGS();
    if (lastKnownPosition == null)
    {
      return false;
    }
    WGSBounds bounds = tracks.computeWGSBounds();
    if (bounds == null)
    {
      return false;
    }
    // Uses the tracks' WGS bounds with a tolerance of 0.01 passed to contains.
    return bounds.contains(lastKnownPosition, 0.01);

  }


  protected boolean hasImmutableRouteTracks()
  {
    return true;
  }


  @Override
  public void onLocationChanged(ExtendedLocation location)
  {
    ScrollablePlot scrollablePlot = getScrollablePlot();
    if (scrollablePlot == null)
    {
      return;
    }
    // The marker is shown only when a plot position could be computed, and is hidden otherwise.
    DBPoint positionMarkerPlotValues = getPositionMarkerPlotValues(location.getPositionWGS(), location.getAltitudeAboveMeanSeaLevel());
    scrollablePlot.setPositionMarkerVisibility(positionMarkerPlotValues != null);
    if (positionMarkerPlotValues != null)
    {
      scrollablePlot.setPositionMarkerPlotDataPosition(positionMarkerPlotValues);
    }
  }

  private DBPoint getPositionMarkerPlotValues(DBPoint positionWGS, double altitudeAboveMeanSeaLevel)
  {
    // A marker is placed only on an altitude or elevation plot over distance, with a map present
    // to locate the device on the track.
    if (plotData == null)
    {
      return null;
    }
    if (profileMapHandler == null)
    {
      return null;
    }
    if (plotData.getDataType().horizontalData != PlotHorizontalData.DISTANCE)
    {
      return null;
    }
    if (plotData.getDataType().verticalData != PlotVerticalData.ALTITUDE &&
        plotData.getDataType().verticalData != PlotVerticalData.ELEVATION)
    {
      return null;
    }
    // The distance along the track closest to the device position, with 0.1 passed as the search
    // tolerance; null means the device is not near the track.
    Double distance = profileMapHandler.getDistanceOnTrackNearWGS(positionWGS, 0.1);
    if (distance == null)
    {
      return null;
    }
    // x stays 0 if the axis unit matches neither length unit.
    double x = 0;
    if (plotData.getXAxisUnit().equals(formatter.getSubLengthUnit()))
    {
      x = formatter.lengthInSubUnit(distance);
    }
    if (plotData.getXAxisUnit().equals(formatter.getMainLengthUnit()))
    {
      x = formatter.lengthInMainUnit(distance);
    }
    double y = NT.nonNull(plotData.getFirstY(x), formatter.altitudeInMainUnit(altitudeAboveMeanSeaLevel));
    return new DBPoint(x, y);
  }

}
