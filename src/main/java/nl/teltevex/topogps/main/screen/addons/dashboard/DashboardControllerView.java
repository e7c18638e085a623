/*
 * Lays out a row of four equal-width buttons above the panel manager's view. The centre, record
 * and camera buttons report their IDs to the TopoButtonListener that is current at click time. The
 * menu button calls the listener the dashboard passes in instead. Unit and angle settings are
 * handed straight on to the panel manager, and the centre button's background reflects the centre
 * icon type.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

/**
 * The always visible part of the dashboard: the buttons (centre, record, camera, menu) and the
 * panels.
 */
public class DashboardControllerView extends LinearLayout {

    private final DashboardPanelManager dashboardPanelManager;
    private final Button centerButton;
    private TopoButtonListener topoButtonListener = null;

    public DashboardControllerView(Context context, DashboardPanel.Modus modus, DisplayCoordinates displayCoordinates, View.OnClickListener menuButtonListener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xe0323232);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        centerButton = addButton(buttons, R.string.dashboard_center, Dashboard.BUTTON_CENTER);
        addButton(buttons, R.string.dashboard_record, Dashboard.BUTTON_RECORD);
        addButton(buttons, R.string.dashboard_camera, Dashboard.BUTTON_CAMERA);
        // The menu button is built by hand rather than through DashboardButtons, so its clicks go
        // to menuButtonListener and it has no long-click handler.
        Button menuButton = new Button(context);
        menuButton.setText(R.string.dashboard_menu);
        menuButton.setBackgroundResource(R.drawable.dashboard_button);
        menuButton.setTextColor(0xffffffff);
        menuButton.setOnClickListener(menuButtonListener);
        buttons.addView(menuButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);

        dashboardPanelManager = new DashboardPanelManager(context, modus, displayCoordinates);
        addView(dashboardPanelManager.getView());
        // The centre button starts with the plain background of type 1; this call needs
        // centerButton, which is assigned above.
        setCenterButtonIconType(1);
    }

    private Button addButton(LinearLayout parent, int titleRes, int buttonID) {
        // The lambda reads the field at each click, so buttons built in the constructor still see
        // a listener set later through setTopoButtonListener.
        Button button = DashboardButtons.create(getContext(), titleRes, buttonID, () -> topoButtonListener);
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setTopoButtonListener(TopoButtonListener topoButtonListener) {
        this.topoButtonListener = topoButtonListener;
    }

    public DashboardPanelManager getDashboardPanelManager() {
        return dashboardPanelManager;
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        dashboardPanelManager.setSystemOfMeasurement(systemOfMeasurement);
    }

    public void setAngleFormat(AngleFormat angleFormat) {
        dashboardPanelManager.setAngleFormat(angleFormat);
    }

    /**
     * 1 = not centred, 2 = centred and turned to the heading, 3 = centred on the position; other
     * types show like 1.
     */
    public void setCenterButtonIconType(int iconType) {
        // For example, type 2 selects the rotate drawable, while 0 or 4 fall through to the plain
        // button drawable.
        centerButton.setBackgroundResource(iconType == 3 ? R.drawable.dashboard_center_on
                : iconType == 2 ? R.drawable.dashboard_rotate_on : R.drawable.dashboard_button);
    }
}
