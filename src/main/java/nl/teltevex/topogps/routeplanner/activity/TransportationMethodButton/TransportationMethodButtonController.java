/*
 * Keeps the transportation method shown on a button and turns taps into requests to the parent
 * activity: a tap starts the type picker, a long press the type settings, and both only once
 * setParentActivity has been called. The activity's results come back through
 * setTransportationMethod, which stores the method and relabels the button with the type's name.
 * destroy detaches the listeners and drops the button and the activity. Afterwards the method can
 * still be set and read, but no label is updated.
 */
package nl.teltevex.topogps.routeplanner.activity.TransportationMethodButton;

import android.app.Activity;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.routeplanner.activity.TransportationTypePickerActivity;
import nl.teltevex.topogps.routeplanner.activity.TransportationTypeSettingsActivity;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;

/**
 * Shows a transportation method on its button; a tap opens the type picker, a long press the
 * settings of the type. The parent activity receives the results (request codes
 * ROUTE_PLANNER_TRANSPORTATION_TYPE_PICKER and ROUTE_PLANNER_TRANSPORTATION_SETTINGS_PICKER) and
 * sets the new method here.
 */
public class TransportationMethodButtonController {

    /**
     * Defaults are walking with default settings, hill settings shown and no type disallowed.
     */
    public static class Parameters {
        public TransportationMethod initialTransportationMethod = new TransportationMethod(TransportationType.PEDESTRIAN, new TransportationTypeSettings());
        public boolean hideHillSettings = false;
        public TransportationType[] disallowedTransportationTypes = new TransportationType[0];
    }

    private TransportationMethodButton button;
    private final Parameters parameters;
    private TransportationMethod transportationMethod;
    private Activity parentActivity;

    public TransportationMethodButtonController(TransportationMethodButton button, Parameters parameters) {
        this.button = button;
        this.parameters = parameters;
        // The initial method object is held as is, not copied, so the getter returns that same
        // instance until a new method is set.
        this.transportationMethod = parameters.initialTransportationMethod;
        button.setOnClickListener(v -> {
            if (parentActivity != null) {
                TransportationTypePickerActivity.startFromActivity(parentActivity, transportationMethod.type,
                        parameters.disallowedTransportationTypes, RequestID.ROUTE_PLANNER_TRANSPORTATION_TYPE_PICKER.ordinal());
            }
        });
        button.setOnLongClickListener(v -> {
            // Without a parent activity, returning false leaves the long press unconsumed.
            if (parentActivity == null) return false;
            TransportationTypeSettingsActivity.startFromActivity(parentActivity, transportationMethod,
                    parameters.hideHillSettings, RequestID.ROUTE_PLANNER_TRANSPORTATION_SETTINGS_PICKER.ordinal());
            return true;
        });
        updateButton();
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public TransportationMethod getTransportationMethod() {
        return transportationMethod;
    }

    public void setTransportationMethod(TransportationMethod transportationMethod) {
        this.transportationMethod = transportationMethod;
        updateButton();
    }

    /**
     * Only the type's name is shown, so a change of settings alone leaves the label as it was.
     */
    private void updateButton() {
        if (button != null) button.setText(transportationMethod.type.getName(button.getResources()));
    }

    public void destroy() {
        if (button != null) {
            button.setOnClickListener(null);
            button.setOnLongClickListener(null);
        }
        button = null;
        parentActivity = null;
    }
}
