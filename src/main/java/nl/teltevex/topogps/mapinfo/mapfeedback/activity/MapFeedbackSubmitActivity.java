/*
 * Shows a screen where the user reviews map feedback before sending it: a small map with the
 * feedback's waypoint, drawing and route, the description text, and a note saying where the
 * feedback goes. The feedback lives in a static field that startFromActivity fills with a copy
 * before launching, while only the map scale travels in the intent. Pressing send hands the
 * feedback to a MapFeedbackSubmitter. The result comes back as a local broadcast, which the
 * receiver registered in onCreate turns into a thank-you or error dialog. That receiver is
 * unregistered in onDestroy.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dialog.OkDialog;
import nl.teltevex.topogps.mapinfo.legend.LanguageCode;
import nl.teltevex.topogps.mapinfo.mapfeedback.MapFeedback;
import nl.teltevex.topogps.mapinfo.mapfeedback.MapFeedbackSettings;
import nl.teltevex.topogps.mapinfo.mapfeedback.MapFeedbackSubmissionMethod;
import nl.teltevex.topogps.mapinfo.mapfeedback.MapFeedbackSubmitter;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.purchase.MapAccess.FullMapAccess;
import nl.teltevex.topogps.tools.ActivityTools;

public class MapFeedbackSubmitActivity extends AppCompatActivity
{
    private static final String INTENT_KEY_SCALE = "scale";

    /**
     * Shared by every instance and read in onCreate. startFromActivity replaces it with a copy of
     * the caller's feedback, so the fixed default built here is shown only when the screen is
     * opened some other way.
     */
    private static MapFeedback mapFeedback = new MapFeedback(MapID.NL_TOPO , new GPoint( new DBPoint(155000,463000), ProjectionID.RD));

    private MapViewManager mapViewManager;
    /**
     * One submitter per screen. Its results reach this activity only through the broadcast handled
     * by submissionReceiver.
     */
    private final MapFeedbackSubmitter feedbackSubmitter = new MapFeedbackSubmitter();
    /**
     * Kept so onDestroy can unregister it. It is null before registration and after unregistering.
     */
    private BroadcastReceiver submissionReceiver;

    //---------------------------------------------------------------------------------------------//

    //-- Overrides Activity

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mapfeedback_submit);
        ActivityTools.setMaterial3Colors(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {  // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registered before the send button is wired, so the receiver already exists when any
        // submission can start.
        registerSubmissionBroadCastReceiver();

        {
            MaterialButton sendButton = findViewById(R.id.map_feedback_send_button);
            sendButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    submitFeedback();
                }
            });
        }
        {
            TextView descriptionTextView = findViewById(R.id.map_feedback_desc);
            descriptionTextView.setText(mapFeedback.description);
        }
        {
            TextView infoTextView = findViewById(R.id.map_feedback_info);
            infoTextView.setText(getSubmissionInfoText());
        }

        setupMapViewManager();

    }

    @Override
    protected void onDestroy()
    {
        if (submissionReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(submissionReceiver);
            submissionReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Builds a map view for the feedback's map, sized for a strip 150 points high and the full
     * display width, and places it in the layout container. It then loads the feedback's waypoint,
     * drawing state, centre and route.
     */
    private void setupMapViewManager()
    {
        // height of the map view in points
        final float                DEFAULT_MAP_VIEW_HEIGHT_POINTS = 150f;
        ViewGroup                  mapViewContainer = findViewById(R.id.map_feedback_map_container);
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(this);
        DisplayProperties displayProperties = new DisplayProperties(getResources());

        BaseLayerManagerParameters baseLayerManagerParameters = new BaseLayerManagerParameters(mapFeedback.mapID);
        // These are only estimates. The converted height depends on the display's pixel density,
        // so the same 150 points give more pixels on a denser screen.
        baseLayerManagerParameters.estimatedContainerHeightInPixels = displayProperties.pointsToPixels(DEFAULT_MAP_VIEW_HEIGHT_POINTS);
        baseLayerManagerParameters.estimatedContainerWidthInPixels = displayProperties.getDisplayWidth();
        baseLayerManagerParameters.pixelDensity = displayProperties.getPixelDensity();
        baseLayerManagerParameters.manageCache = false;

        FullMapAccess mapAccess = new FullMapAccess(this, topoGPSApp.getMapAccess());
        mapViewManager = topoGPSApp.createMapViewManager(this, baseLayerManagerParameters, mapAccess);
        mapViewContainer.addView(mapViewManager.getMapViewContainer());

        // set center and scale
        mapViewManager.getWaypointManager().addWaypoint(mapFeedback.getWaypoint(), true, true);
        mapViewManager.getDrawingManager().setDrawingState(mapFeedback.drawingState);
        mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(mapFeedback.getWGS(), getInitialScale() );

        // add route
        if (mapFeedback.route != null)
        {
            // clear the waypoints of the route
            mapFeedback.route.getWaypoints().clear();
            // The route's waypoints were emptied just above on the shared static feedback, so only
            // the route line is drawn. That emptied list stays in mapFeedback afterwards.
            mapViewManager.getRouteManager().addRoute(mapFeedback.route);
        }
    }

    /**
     * Returns the scale passed by startFromActivity and falls back to 0.3 when there is no intent
     * or no "scale" extra. For example, an intent carrying 0.8 gives 0.8, and one without the
     * extra gives 0.3.
     */
    private double getInitialScale()
    {
        final double DEFAULT_SCALE = 0.3d;

        Intent intent = getIntent();
        if (intent == null) return DEFAULT_SCALE;
        return intent.getDoubleExtra(INTENT_KEY_SCALE , DEFAULT_SCALE);
    }

    // private methods
    private void submitFeedback()
    {
        // The outcome is not returned here; this screen learns it from the broadcast caught by
        // submissionReceiver.
        feedbackSubmitter.submit( this, mapFeedback );
    }

    //-- Overrides AppCompatActivity
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action-bar Up button acts as Back. Any other item returns false, so it is left to
        // other handlers.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return false;
    }

    // public methods
    public static void startFromActivity( Activity sourceActivity, MapFeedback feedback, double currentScale )
    {
        // Only the scale goes in the intent. The feedback is handed over by copying it into the
        // static field, which must happen before startActivity so onCreate sees it.
        Intent intent = new Intent(sourceActivity, MapFeedbackSubmitActivity.class);

        mapFeedback = new MapFeedback(feedback);
        intent.putExtra(INTENT_KEY_SCALE, currentScale);

        sourceActivity.startActivity(intent);
    }

    private void registerSubmissionBroadCastReceiver()
    {
        // Reads the "message" and "result" extras. A broadcast without "result" counts as false
        // and shows the error dialog.
        submissionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String message = intent.getStringExtra("message");
                boolean result = intent.getBooleanExtra("result", false);
                if (result)
                {
                    showOKMessage(message);
                } else
                {
                    showErrorMessage(message);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(submissionReceiver, new IntentFilter(MapFeedbackSubmitter.RESULT_ACTION));
    }

    private void showOKMessage(String message)
    {
        // Uses dialog ID 1. The message is followed by a blank line and a second resource text.
        OkDialog okDialog = OkDialog.newInstance(
                getResources().getString(R.string.mapFeedback_thanks),
                message + "\n\n" + getResources().getString(R.string.mapFeedback_together),
                getResources().getString(R.string.general_OK),
                1);
        // Confirming the thank-you dialog leaves this screen for MainActivity.
        okDialog.setListener(resultID -> MainActivity.startFromSourceActivity(MapFeedbackSubmitActivity.this));
        okDialog.showIfPossible(getSupportFragmentManager(), null);
    }

    private void showErrorMessage(String message)
    {
        // Dialog ID 2 has no listener, so after an error the user stays on this screen and can
        // send again.
        OkDialog okDialog = OkDialog.newInstance(
                getResources().getString(R.string.mapFeedback_error),
                message,
                getResources().getString(R.string.general_OK),
                2);
        okDialog.showIfPossible(getSupportFragmentManager(), null);
    }

    /**
     * Builds the note under the description that says where the feedback is sent, based on the
     * submission method set for the feedback's map ID.
     */
    private String getSubmissionInfoText()
    {
        final MapFeedbackSubmissionMethod method = MapFeedbackSettings.submissionMethod(mapFeedback.mapID);

        switch (method)
        {
            case KADASTER:
            {
                // The organization name gets a Dutch article only when the device language is
                // Dutch.
                String organization = LanguageCode.deviceLanguageCode() == LanguageCode.DUTCH ? "het Kadaster" : "Kadaster";
                String point = "verbeterdekaart.nl";
                StringBuilder stringBuilder = new StringBuilder();

                // organisation
                stringBuilder.append(String.format( Locale.getDefault() , getResources().getString(R.string.mapFeedback_submissionMethodOrganization) , organization ));
                stringBuilder.append("\n"); // newline

                // point
                stringBuilder.append(String.format( Locale.getDefault() , getResources().getString(R.string.mapFeedback_submissionMethodPoint) , point ));

                // email address
                if (mapFeedback.emailAddress != null)
                {
                    // A third line is added only when the feedback carries an email address. That
                    // line is a fixed resource text, not the address itself.
                    stringBuilder.append("\n"); // newline
                    stringBuilder.append(getResources().getString(R.string.mapFeedback_emailAddress));
                }
                return stringBuilder.toString();
            }
            case EMAIL:
            {
                return getResources().getString(R.string.mapFeedback_submissionMethodEmail);
            }
            default:
            {
                // Any method other than the two handled here throws a RuntimeException out of
                // onCreate.
                throw new RuntimeException("unknown value: " + method);
            }
        }
    }

}
