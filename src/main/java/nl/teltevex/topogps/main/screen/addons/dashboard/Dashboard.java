/*
 * Builds the bottom dashboard as a vertical stack of a purchase bar, the controller view, a node
 * list container and a menu row. The modus only shows or hides the purchase bar. The bottom panel
 * index decides which of the node list and the menu is visible, and at most one of them is shown
 * at a time. Buttons made through DashboardButtons look up the current TopoButtonListener when
 * they are clicked, so a listener set after construction still gets their clicks. The controller's
 * menu button instead toggles the menu through setBottomPanel.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview.NetworkNodeListView;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;

/**
 * The dashboard at the bottom of the main screen: the controller view (buttons and panels), a
 * purchase bar shown in PURCHASE modus, and one bottom panel: none (0), the network node list (1)
 * or the menu (2).
 */
public class Dashboard extends DashboardSheet {

    public enum DashboardModus {
        NORMAL, PURCHASE
    }

    // Button IDs reported to the TopoButtonListener.
    public static final int BUTTON_CENTER    = 1;
    public static final int BUTTON_RECORD    = 2;
    public static final int BUTTON_CAMERA    = 3;
    public static final int BUTTON_MAPS      = 20;
    public static final int BUTTON_ROUTES    = 21;
    public static final int BUTTON_WAYPOINTS = 22;
    public static final int BUTTON_PLAN      = 23;
    public static final int BUTTON_SEARCH    = 24;
    public static final int BUTTON_SETTINGS  = 25;
    public static final int BUTTON_BUY       = 30;

    /**
     * These are the values kept in bottomPanel; setBottomPanel maps any other number to
     * BOTTOM_PANEL_NONE.
     */
    public static final int BOTTOM_PANEL_NONE      = 0;
    public static final int BOTTOM_PANEL_NODE_LIST = 1;
    public static final int BOTTOM_PANEL_MENU      = 2;

    private final DashboardControllerView controllerView;
    private final LinearLayout purchaseBar;
    private final TextView purchaseLabel;
    private final FrameLayout nodeListContainer;
    private final NetworkNodeListView networkNodeListView;
    private final LinearLayout menuView;
    private TopoButtonListener topoButtonListener = null;
    private DashboardModus modus = DashboardModus.NORMAL;
    private int bottomPanel = BOTTOM_PANEL_NONE;

    public Dashboard(Context context, DashboardPanel.Modus panelModus, DisplayCoordinates displayCoordinates) {
        super(context);
        // A click on the menu button toggles the menu. With the menu open it closes every bottom
        // panel; otherwise it opens the menu, which also hides a node list that was showing. The
        // lambda runs only on a click, after bottomPanel has been initialised.
        controllerView = new DashboardControllerView(context, panelModus, displayCoordinates,
                v -> setBottomPanel(isMenuOpen() ? BOTTOM_PANEL_NONE : BOTTOM_PANEL_MENU, true));

        purchaseBar = new LinearLayout(context);
        purchaseBar.setOrientation(LinearLayout.HORIZONTAL);
        purchaseBar.setBackgroundColor(0xff1e4d2b);
        purchaseLabel = new TextView(context);
        purchaseLabel.setTextColor(0xffffffff);
        purchaseLabel.setPadding(16, 8, 16, 8);
        // Width 0 with weight 1 lets the label take all the space the buy button leaves in the
        // bar.
        purchaseBar.addView(purchaseLabel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        purchaseBar.addView(button(R.string.dashboard_buy, BUTTON_BUY));

        nodeListContainer = new FrameLayout(context);
        networkNodeListView = new NetworkNodeListView(context, context.getResources().getDisplayMetrics().density, false);
        // The list has a fixed height of 160 dp scaled by the screen density, so it is 320 pixels
        // at density 2.
        nodeListContainer.addView(networkNodeListView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(160 * context.getResources().getDisplayMetrics().density)));

        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setBackgroundColor(0xf0282828);
        // Each row pairs a string resource with the button ID it reports. Each button gets weight
        // 1, so the six share the row width equally.
        int[][] menu = {
                {R.string.dashboard_maps, BUTTON_MAPS},
                {R.string.routes_title, BUTTON_ROUTES},
                {R.string.waypoints_title, BUTTON_WAYPOINTS},
                {R.string.dashboard_plan, BUTTON_PLAN},
                {R.string.dashboard_search, BUTTON_SEARCH},
                {R.string.general_Settings, BUTTON_SETTINGS}};
        for (int[] item : menu) {
            menuView.addView(button(item[0], item[1]), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        // Views are added in this order, and the sheet is vertical, so the purchase bar sits above
        // the controller view and the two bottom panels come below it.
        addView(purchaseBar);
        addView(controllerView);
        addView(nodeListContainer);
        addView(menuView);
        // This hides the purchase bar and both bottom panels until a caller changes them.
        setModus(DashboardModus.NORMAL);
        setBottomPanel(BOTTOM_PANEL_NONE, false);
    }

    /**
     * The lambda reads the field at each click, so buttons made in the constructor follow later
     * calls to setTopoButtonListener.
     */
    private Button button(int titleRes, int buttonID) {
        return DashboardButtons.create(getContext(), titleRes, buttonID, () -> topoButtonListener);
    }

    public DashboardControllerView getControllerView() {
        return controllerView;
    }

    public void setTopoButtonListener(TopoButtonListener topoButtonListener) {
        this.topoButtonListener = topoButtonListener;
        // The controller view keeps its own listener field for its own buttons, so it must be
        // updated here as well.
        controllerView.setTopoButtonListener(topoButtonListener);
    }

    public void setModus(DashboardModus modus) {
        this.modus = modus;
        purchaseBar.setVisibility(modus == DashboardModus.PURCHASE ? View.VISIBLE : View.GONE);
    }

    public void setPurchaseText(String text) {
        purchaseLabel.setText(text);
    }

    /**
     * Shows bottom panel 0 (none), 1 (network node list) or 2 (menu); other values show none.
     */
    public void setBottomPanel(int index, boolean animated) {
        // Both visibilities below follow this single index, so opening one panel always hides the
        // other.
        bottomPanel = (index == BOTTOM_PANEL_NODE_LIST || index == BOTTOM_PANEL_MENU) ? index : BOTTOM_PANEL_NONE;
        nodeListContainer.setVisibility(bottomPanel == BOTTOM_PANEL_NODE_LIST ? View.VISIBLE : View.GONE);
        menuView.setVisibility(bottomPanel == BOTTOM_PANEL_MENU ? View.VISIBLE : View.GONE);
    }

    public NetworkNodeListView getNetworkNodeListView() {
        return networkNodeListView;
    }

    /**
     * Shows the node list as bottom panel when it has nodes and nothing else is open; hides it
     * when it became empty.
     */
    public void networkNodeListViewDidUpdate() {
        // An open menu is never replaced. The list opens only when no panel is shown, and it
        // closes only when it is the panel being shown, so the menu stays open in both cases.
        if (networkNodeListView.isEmpty()) {
            if (bottomPanel == BOTTOM_PANEL_NODE_LIST) {
                setBottomPanel(BOTTOM_PANEL_NONE, true);
            }
        } else if (bottomPanel == BOTTOM_PANEL_NONE) {
            setBottomPanel(BOTTOM_PANEL_NODE_LIST, true);
        }
    }

    public boolean isMenuOpen() {
        return bottomPanel == BOTTOM_PANEL_MENU;
    }
}
