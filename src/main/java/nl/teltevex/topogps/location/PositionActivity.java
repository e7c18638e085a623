/*
 * Screen for the device's current position: an embedded map on top, then rows for coordinates,
 * altitude, accuracy, heading, course, speed, fix time and magnetic declination. An address row is
 * added once reverse geocoding returns. onCreate builds a dedicated map view manager and the rows,
 * then subscribes the map's position manager and this activity to a LocationServiceConnector.
 * onStart and onStop switch updates on and off. Each fix goes through onLocationChanged, which
 * refreshes the rows, feeds the compass, computes declination once and may start a geocode.
 * Compass callbacks fill the heading row. The menu shares or saves a waypoint built from the
 * latest fix.
 */
package nl.teltevex.topogps.location;

import android.content.res.Resources;
import android.hardware.GeomagneticField;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Future;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.dataimpexp.share.SharePopup;
import nl.teltevex.topogps.location.compass.CompassListener;
import nl.teltevex.topogps.location.compass.MagneticAccelerationCompass;
import nl.teltevex.topogps.location.compass.SensorAccuracy;
import nl.teltevex.topogps.location.compass.SensorType;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.CoordinateRows;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.PointsPixels;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.AngleFormatter;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.positionsearch.AddressProcessor;
import nl.teltevex.topogps.positionsearch.DisplayCoordinateTypeSettingsActivity;
import nl.teltevex.topogps.positionsearch.ReverseGeocoder;
import nl.teltevex.topogps.purchase.MapAccess.FullMapAccess;
import nl.teltevex.topogps.table.newtable.NKeyRow;
import nl.teltevex.topogps.table.newtable.NKeyValueRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleDescriptionRow;
import nl.teltevex.topogps.table.newtable.NViewRow;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;

public class PositionActivity extends NTableRowActivity implements ExtendedLocationListener, CompassListener
{
	// Variables
	private ExtendedLocation              currentLocation = null;
	/**
	 * Activated in onCreate and again in every onStart, deactivated in onStop and destroyed in
	 * onDestroy.
	 */
	private LocationServiceConnector      locationServiceConnector;

	// Variables for showing a map
	private MapViewManager mapViewManager;

	// Row items
	private NViewRow           mapViewRow;
	/**
	 * Built against the app-wide map view manager, not this screen's own mapViewManager.
	 */
	private CoordinateRows     coordinateRows;
	/**
	 * Stays null until the first geocoded address with formatted text arrives; it is then inserted
	 * at index 2.
	 */
	private NTitleDescriptionRow addressRow;
	private NKeyValueRow       altitudeRow;
	private NKeyValueRow       locationAccuracyRow;
	private NKeyValueRow       timeStampRow;
	private NKeyValueRow       speedRow;
	private NKeyValueRow       courseRow;
	private NKeyValueRow       headingRow;
	private NKeyValueRow       declinationRow;


	// Share popup
	private SharePopup sharePopup = null;

	/**
	 * A separate compass with one-second averaging; onLocationChanged hands it every fix.
	 */
	private MagneticAccelerationCompass compass;

	/**
	 * These three defaults are replaced from the preferences in onCreate.
	 */
	private SystemOfMeasurementFormatter formatter  = Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC);
	private DateFormat                 dateFormat     = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	private AngleFormat angleFormat = AngleFormat.DEGREES;

	/**
	 * Created lazily on the first geocode request.
	 */
	private ReverseGeocoder reverseGeocoder;

	// Waypoint for the current address
	// Its address properties are added to the waypoint if user clicks 'save current position'
	private DBPoint addressPositionWGS;
	private Waypoint addressWaypoint;

	/**
	 * Only the newest geocode task is kept; the previous one is cancelled when a new one is
	 * submitted.
	 */
	private Future<?> lastSubmittedReverseGeocoderTask = null;

	//----------------------------------------- Activity life cycle ----------------------------------------------------

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Preferences preferences = new Preferences( this );
		// The activity's formatters follow the user's unit and angle-format preferences.
		formatter = Formatter.createSystemOfMeasureFormatter( preferences.getSystemOfMeasurement() );
		angleFormat = preferences.getAngleFormat();

		TopoGPSApp application = TopoGPSApp.getInstance( this );

		// Copies the main map's scale but never goes below 0.5: a scale of 0.2 becomes 0.5, and
		// 2.0 stays 2.0.
		double desiredMapScale = Math.max(application.getMapViewManager().getBaseLayerManager().getMapView().getScale(),0.5);
		DBPoint desiredPositionWGS = application.getPreferences().getLastKnownPositionWGS();

		// Runs before any other row is added, so the map row sits at index 0.
		this.setupMapViewManager( desiredPositionWGS, desiredMapScale );

		// Location service
		locationServiceConnector = new LocationServiceConnector( this );
		// Compass activation is requested before activate() so it applies to this activation.
		locationServiceConnector.setActivateCompass(true);
		locationServiceConnector.activate( this );
		// Guards the case where createMapViewManager returned null.
		if (mapViewManager != null)
		{
			// The embedded map's position manager gets fixes and compass headings directly, so its
			// marker moves without this activity.
			locationServiceConnector.addLocationListener( mapViewManager.getPositionManager(), false );
			locationServiceConnector.getCompass().addCompassListener( mapViewManager.getPositionManager() );
		}
		Resources resources = this.getResources();
		PointsPixels pp = new PointsPixels( this );

		coordinateRows = new CoordinateRows( this, TopoGPSApp.getInstance( this ).getMapViewManager(), 0 );
		// Value rows start empty and are filled by the first fix.
		headingRow = new NKeyValueRow( this, CurrentPositionRowType.HEADING.getLabel(resources), "", 0);
		courseRow = new NKeyValueRow( this, CurrentPositionRowType.COURSE.getLabel(resources), "", 0);

		speedRow = new NKeyValueRow( this, CurrentPositionRowType.SPEED.getLabel(resources), "", 0);
		locationAccuracyRow = new NKeyValueRow( this, CurrentPositionRowType.LOCATION_ACCURACY.getLabel(resources), "", 0 );
		altitudeRow = new NKeyValueRow( this, CurrentPositionRowType.ALTITUDE.getLabel(resources), "", 0 );

		timeStampRow = new NKeyValueRow( this, CurrentPositionRowType.TIMESTAMP.getLabel(resources), "", 0);

		declinationRow = new NKeyValueRow( this, CurrentPositionRowType.DECLINATION.getLabel(resources), "", 0);

		compass = new MagneticAccelerationCompass( this);
		compass.setAverageTime(1000);
		compass.addCompassListener( this );

		// Final order: map (0), coordinates (1), altitude, accuracy, heading, course, speed, time,
		// declination. The address row is later inserted at 2, between coordinates and altitude.
		adapter.getItems().add( coordinateRows.getRow() );
		adapter.getItems().add( altitudeRow );
		adapter.getItems().add( locationAccuracyRow );
		adapter.getItems().add( headingRow );
		adapter.getItems().add( courseRow );
		adapter.getItems().add( speedRow );
		adapter.getItems().add( timeStampRow );
		adapter.getItems().add( declinationRow );

		// The count 7 matches the seven key-value rows added just above, from altitude to
		// declination.
		NKeyRow.alignLastKeyRows( adapter.getItems(), pp.pixels(10), 7);

		// No fix has arrived on this new instance yet, so the address update just below returns at
		// once. Real geocoding starts from onLocationChanged.
		adapter.notifyDataSetChanged();

		// Immediately update address row (asynchronous task)
		updateAddressRowIfNecessary();

		// Add this activity to location receiver
		locationServiceConnector.addLocationListener( this, false );
		// The activity subscribes only after every row exists, so callbacks never reach unbuilt
		// rows.
		locationServiceConnector.getCompass().addCompassListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// This call is needed after every onStop, which deactivates the connector. On the first
		// start it repeats the activation from onCreate.
		locationServiceConnector.activate( this ); // Tell locationReceiver that this activity wants to receive location updates
		// When returning to the screen, the last fix's coordinates show at once instead of waiting
		// for a new fix.
		if ( currentLocation != null && coordinateRows != null ) // If we already have a currentLocation, show its coordinates right away
		{
			coordinateRows.updatePosition( currentLocation.getPositionWGS(), null );
		}

		if ( mapViewManager != null ) // Enable auto scroll gps location on screen
		{
			// Auto-center is switched back on at every start, even if the user panned the map
			// earlier.
			mapViewManager.getPositionManager().setAutoCenterOnLocation( true );
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Updates stop while the screen is not visible. Listeners stay registered until onDestroy.
		locationServiceConnector.deactivate( this ); // Disable position notification updates
	}

	private void updateAddressRowIfNecessary()
	{
		// Without a fix there is nothing to geocode.
		if ( currentLocation == null )                                 { return; }
		// Skips fixes within 0.1 (in Distance.wgs units) of the last geocoded address. The
		// comparison uses the address waypoint's own position, not the fix that was sent for
		// geocoding.
		if ( addressPositionWGS != null && Distance.wgs( currentLocation.getPositionWGS(), addressPositionWGS ) < 0.1 ) { return; }

		TopoGPSApp application = TopoGPSApp.getInstance( this );

		// The user preference is checked only after the cheaper distance test.
		if (! application.getPreferences().getFindAddressesAutomatically())
		{
			return;
		}

		if (reverseGeocoder == null)
		{
			reverseGeocoder = new ReverseGeocoder( this );
		}

		// Start new task for acquiring the new address row.
		// No use waiting for result of last task; only the result of the last task is used
		if (lastSubmittedReverseGeocoderTask != null)
		{
			// cancel(true) may interrupt the running lookup. Its result is dropped either way.
			lastSubmittedReverseGeocoderTask.cancel( true );
		}

		// The callback ignores results that arrive after the activity is finishing or destroyed,
		// results that are null, and addresses AddressProcessor cannot turn into a waypoint.
		lastSubmittedReverseGeocoderTask = reverseGeocoder.reverseGeocode(currentLocation.getPositionWGS(), (Address address) ->
		{
			if (isFinishing()) { return; }
			if (isDestroyed()) { return; }

			if (address == null)         { return; }
			final Waypoint waypoint = AddressProcessor.getWaypoint( address );
			if (waypoint == null)
			{
				return;
			}

			// The address is stored before the text check, so saved and shared waypoints get its
			// properties even when no address row is shown.
			addressWaypoint = waypoint;
			addressPositionWGS = waypoint.getPositionWGS();

			// Set the address string on multiple lines in addressRow
			String formattedAddressOnMultipleLines = waypoint.getFormattedAddressOnMultipleLines();
			if (formattedAddressOnMultipleLines != null)
			{
				// The first address creates the row and inserts it at index 2, which shifts the
				// rows below it down. Later addresses only replace its text.
				if ( addressRow == null )
				{
					addressRow = new NTitleDescriptionRow( PositionActivity.this, CurrentPositionRowType.ADDRESS.getLabel(getResources()), 0 );
					addressRow.setDescription( formattedAddressOnMultipleLines );
					adapter.getItems().add( 2, addressRow );
					adapter.notifyDataSetChanged();
				}
				else
				{
					addressRow.setDescription( formattedAddressOnMultipleLines );
				}
			}
		});
	}

	private void setupMapViewManager( DBPoint desiredPositionWGS, double desiredMapScale)
	{
		TopoGPSApp application = TopoGPSApp.getInstance( this );

		// The map row is added to the adapter before anything else, so it stays first.
		mapViewRow = new NViewRow( this, false, 0 );

		adapter.getItems().add( mapViewRow );

		// OSM is used whenever the stored position is not valid. Otherwise the app's map suggestor
		// chooses the map for that position.
		MapID initialMapID = MapID.OSM;

		if ( WGSPoint.isValid(desiredPositionWGS ))
		{
			initialMapID = application.getMapViewManager().getBaseLayerManager().getMapSuggestor().suggestedMapID(desiredPositionWGS );
		}

		FullMapAccess mapAccess = new FullMapAccess( this, application.getMapAccess() );
		BaseLayerManagerParameters layerManagerParameters = new BaseLayerManagerParameters(initialMapID);
		DisplayProperties displayProperties = new DisplayProperties( this );
		layerManagerParameters.pixelDensity = displayProperties.getPixelDensity();
		layerManagerParameters.manageCache = false;
		layerManagerParameters.allowDownloading = true;
		layerManagerParameters.addPurchaseLayer = false;
		// 150 matches the container height passed to addView below. The width is the full display
		// width.
		layerManagerParameters.estimatedContainerHeightInPixels = 150;
		layerManagerParameters.estimatedContainerWidthInPixels = displayProperties.getDisplayWidth();

		mapViewManager = application.createMapViewManager( this, layerManagerParameters, mapAccess );
		mapViewManager.getPositionManager().setShowAccuracyView( true );

		// Centering only needs a non-null position; the map choice above also needs
		// WGSPoint.isValid.
		if (desiredPositionWGS != null)
		{
			mapViewManager.getBaseLayerManager().getMapView().setWGSCenter( desiredPositionWGS, desiredMapScale );
		}

		mapViewRow.addView( mapViewManager.getMapViewContainer(), 150 );
	}

	//----------------------------------------- ExtendedLocationListener --------------------------------------------------

	@Override public void onLocationChanged( ExtendedLocation extendedLocation )
	{
		Location location = extendedLocation.getLocation();
		// Stored before the row updates, so the address lookup and later menu actions use this
		// fix.
		currentLocation = extendedLocation;
		// Any exception is logged and ends this fix's updates early. For example, if altitude
		// formatting throws, speed, time and course keep their old values.
		try
		{
			coordinateRows.updatePosition( currentLocation.getPositionWGS(), null );
			updateAddressRowIfNecessary();
			altitudeRow.setValue( getAltitudeString( currentLocation ) );
			locationAccuracyRow.setValue( getAccuracyString( location ) );

			timeStampRow.setValue( getTimeStampString( location ) );
			courseRow.setValue( getCourseString( location ) );

			speedRow.setValue( getSpeedString( location ) );
			compass.updateLocation(location);
			// Declination is computed once per activity instance from the first fix, at altitude 0
			// and the current time. x goes into GeomagneticField's latitude argument and y into
			// its longitude argument.
			if (!didUpdateDeclination)
			{
				Date date = new Date();
				DBPoint positionWGS = currentLocation.getPositionWGS();
				GeomagneticField geomagneticField = new GeomagneticField((float) positionWGS.x, (float) positionWGS.y, 0f, date.getTime());
				double declination = geomagneticField.getDeclination();
				updateDeclination(declination);
				didUpdateDeclination = true;
			}
		}
		catch ( Exception e )
		{
			Log.e( "PositionActivity", "Updating position rows failed", e );
		}
	}

	/**
	 * Set after the first declination has been computed, so later fixes skip the geomagnetic
	 * model.
	 */
	private boolean didUpdateDeclination = false;

	/**
	 * Reads the angle format fresh from the app preferences instead of using the angleFormat
	 * field.
	 */
	private void updateDeclination(double declinationInDegrees)
	{
		// A NaN declination leaves the row empty.
		if (Double.isNaN(declinationInDegrees)) { return; }

		TopoGPSApp application = TopoGPSApp.getInstance( this );
		Preferences preferences = application.getPreferences();
		AngleFormat angleFormat = preferences.getAngleFormat();

		double angle = angleFormat.getAngle(declinationInDegrees);

		int nDecimals;
		// Fine-grained formats get one decimal, coarse ones none. A format whose maximum is 360
		// shows one decimal; one whose maximum is 1000 or more shows none.
		if ( angleFormat.getMaxValue() < 1000 )
		{
			nDecimals = 1;
		}
		else
		{
			nDecimals = 0;
		}
		String separator;
		if ( angleFormat.separateUnitFromDescription() )
		{
			separator = " ";
		}
		else
		{
			separator = "";
		}

		// Uses the default locale, so the decimal separator follows the device settings.
		String angleText = DoubleTools.roundToString(angle, nDecimals, Locale.getDefault());
		declinationRow.setValue( angleText + separator + angleFormat.getUnit() );
	}

	/**
	 * Accuracy changes are ignored; only headings are used.
	 */
	@Override public void didUpdateCompassSensorAccuracy( SensorType sensorType, SensorAccuracy sensorAccuracy )
	{
	}

	// Altitude

	private String getAltitudeString( ExtendedLocation extendedLocation )
	{
		// An empty string leaves the row blank when the fix has no mean-sea-level altitude.
		if ( !extendedLocation.hasAltitudeAboveMeanSeaLevel() )
		{
			return "";
		}
		else
		{
			// Location.getVerticalAccuracyMeters exists only from API level 26, so older devices
			// show the altitude without accuracy.
			if ( Build.VERSION.SDK_INT >= 26 )
			{
				return formatter.formatAltitudeWithAccuracy( extendedLocation.getAltitudeAboveMeanSeaLevel(), extendedLocation.getLocation().getVerticalAccuracyMeters() );
			}
			else
			{
				return formatter.formatAltitude( extendedLocation.getAltitudeAboveMeanSeaLevel() ).getDescription();
			}
		}
	}

	private String getAccuracyString( Location location )
	{
		if ( !location.hasAccuracy() )
		{
			return "";
		}
		// A zero or negative accuracy counts as unknown.
		if ( location.getAccuracy() <= 0 )
		{
			return "";
		}
		// Metres are divided by 1000 before formatting; for example, 25 m becomes 0.025.
		return formatter.formatLength( location.getAccuracy() / 1000.0d ).getDescription();
	}

	private String getCourseString( Location location )
	{
		if ( !location.hasBearing() )
		{
			return "";
		}
		// The bearing is passed through formatAngle, so it uses the same wrap and format as the
		// heading.
		return formatAngle( location.getBearing() );
	}

	private String getTimeStampString( Location location )
	{
		// Shows the time the fix was taken, not the time it was received, as a medium-length time
		// with no date.
		long locationTime = location.getTime();
		Date date         = new Date( locationTime );
		return dateFormat.format( date );
	}

	private String getSpeedString( Location location )
	{
		if ( !location.hasSpeed() )
		{
			return "";
		}
		return formatter.formatSpeed( location.getSpeed() ).getDescription();
	}

	//----------------------------------------------- Menu ---------------------------------------------------------------


	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Handle item selection
		int itemId = item.getItemId();
		if ( itemId == R.id.current_position_share )
		{
			shareCurrentPosition();
			return true;
		}
		else if ( itemId == R.id.current_position_save )
		{
			saveCurrentPosition();
			return true;
		}
		else if ( itemId == R.id.current_position_coordinates)
		{
			// Passes a null position when there is no fix yet. This branch then falls through to
			// the superclass handler.
			DisplayCoordinateTypeSettingsActivity.startFromActivity( this, null, currentLocation != null ? currentLocation.getPositionWGS() : null );
		}
		return super.onOptionsItemSelected( item );
	}

	private void saveCurrentPosition()
	{
		// Returns null when there is no fix, so saving quietly does nothing.
		Waypoint waypoint = this.createWaypointForSaving();
		if ( waypoint == null )
		{
			return;
		}
		TopoGPSApp application    = TopoGPSApp.getInstance( this );
		UserData   userData       = application.getUserData();
		// This local variable is the app-wide map view manager, not this screen's own
		// mapViewManager field, so the waypoint appears on the main map.
		MapViewManager mapViewManager = application.getMapViewManager();

		// Try-with-resources closes the cache even when saving fails.
		try ( WaypointCache waypointCache = userData.createWaypointCache() )
		{
			waypointCache.getMetadataCache().saveItem( waypoint );

			mapViewManager.getWaypointManager().addWaypoint( waypoint,true, true );
			// The screen closes only after both the save and the map insertion succeed. On failure
			// it stays open and shows a toast.
			this.finish();
		}
		catch ( Exception e )
		{
			Log.e( "PositionActivity", "Saving current position failed", e );
			Toast.makeText( this, R.string.general_UnknownError, Toast.LENGTH_LONG ).show();
			return;
		}
	}

	private void shareCurrentPosition()
	{
		Waypoint waypoint = createWaypointForSharing();
		if ( waypoint == null )
		{
			return;
		}
		// One popup is reused. An open one is cancelled before it is shown again.
		if ( sharePopup == null )
		{
			sharePopup = new SharePopup( this );
			sharePopup.setFragmentActivity( this );
		}
		else
		{
			sharePopup.cancel();
		}
		// Without a map, the popup is created but not shown.
		if (mapViewManager == null)
		{
			return;
		}
		// Shares with the embedded map's current base map and scale.
		sharePopup.showItem( waypoint, mapViewManager.getBaseLayerManager().getBaseLayerMapID(), null, null, new FList<>(), mapViewManager.getBaseLayerManager().getMapView().getScale(), null );
	}

	private Waypoint createWaypointForSharing()
	{
		Waypoint waypoint = createWaypointWithCurrentLocation();
		if (waypoint == null) { return null; }

		String waypointTitle = null;
		// Give waypoint a description
		TopoGPSApp application = TopoGPSApp.getInstance( this );
		Preferences preferences = application.getPreferences();
		String defaultAuthorName = preferences.getDefaultAuthorName(); // might be null or empty string

		// Without an author name the title is the short date and time. With one it is the name
		// plus a short time, e.g. "name 14:05".
		if ((defaultAuthorName == null || defaultAuthorName.isEmpty()) && waypoint.getCreationDate() != null )
		{
			// title is date + hours:minutes
			waypointTitle = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(waypoint.getCreationDate());
		}
		else if ( waypoint.getCreationDate() != null )
		{
			// title is author name + hours:minutes
			waypointTitle = defaultAuthorName + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format( waypoint.getCreationDate());
		}
		waypoint.setTitle( waypointTitle );

		return waypoint;
	}

	private Waypoint createWaypointForSaving()
	{
		Waypoint waypoint = createWaypointWithCurrentLocation();
		if (waypoint == null) { return null; }

		// Without a creation date there is no title to build, so nothing is saved.
		if ( waypoint.getCreationDate() == null )
		{
			return null;
		}
		// Give waypoint title
		waypoint.setTitle( DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(waypoint.getCreationDate()));

		return waypoint;
	}

	private Waypoint createWaypointWithCurrentLocation()
	{
		if ( currentLocation == null )
		{
			return null;
		}

		Waypoint waypoint = new Waypoint();
		waypoint.setPositionWGS( currentLocation.getPositionWGS() );
		waypoint.setCreationDate( new Date() );
		// The updated date starts equal to the creation date.
		waypoint.setUpdatedDate( waypoint.getCreationDate() );

		if (addressWaypoint != null)
		{
			// Copies the properties of the last geocoded address, which may come from an earlier
			// fix than the position just set.
			waypoint.insertAddressPropertiesOfWaypoint( addressWaypoint );
		}

		if ( currentLocation == null )
		{
			return waypoint;
		}
		if ( currentLocation.hasAltitudeAboveMeanSeaLevel() )
		{
			waypoint.setAltitude( currentLocation.getAltitudeAboveMeanSeaLevel() );
		}
		// Location.getAccuracy returns 0 when there is no accuracy, so 0 is skipped. Otherwise the
		// same radius is used both along and across the direction.
		double accuracy = currentLocation.getLocation().getAccuracy();
		if ( accuracy != 0 )
		{
			waypoint.setHorizontalAccuracyParallelToDirection( accuracy );
			waypoint.setHorizontalAccuracyPerpendicularToDirection( accuracy );
		}

		return waypoint;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.current_position, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public String formatAngle(double angle)
	{
		double correctAngle = angle;
		// Adding 36000 (100 full turns) before % 360 brings angles above −36000 into [0, 360). For
		// example, −90 becomes 35910 % 360 = 270, and 370 becomes 10.
		final double BIG_NUMBER = 36000;
		correctAngle += BIG_NUMBER;
		correctAngle = correctAngle % 360.0d;

		return AngleFormatter.format(correctAngle, angleFormat ).getDescription();
	}

	@Override
	public void didUpdateCompasHeading( float angle )
	{
		try
		{
			// Any exception is swallowed, and the row keeps its previous heading.
			headingRow.setValue(formatAngle(angle));
		}
		catch (Exception e)
		{
			return;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (compass != null)
		{
			// Removes the listener from this activity's own compass. The connector's compass is
			// handled by its destroy call at the end.
			compass.removeCompassListener( this );
		}
		if (lastSubmittedReverseGeocoderTask != null)
		{
			// Cancels the pending geocode. Its callback also checks isDestroyed for a result that
			// arrives anyway.
			lastSubmittedReverseGeocoderTask.cancel( true );
		}

		if (reverseGeocoder != null)
		{
			reverseGeocoder.destroy();
		}
		if (sharePopup != null)
		{
			sharePopup.destroy();
			// Cleared so the destroyed popup cannot be reused.
			sharePopup = null;
		}

		if (mapViewManager != null)
		{
			// This screen's own map view manager is destroyed here; the app-wide one is left
			// alone.
			mapViewManager.destroy();
		}

		if (locationServiceConnector != null)
		{
			locationServiceConnector.destroy(this);
		}
	}
}
