package nl.teltevex.topogps.main.screen;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.main.screen.addons.FullBuyPurchaseView;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.mapaddons.MapLabel;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.mapview.ScreenCoverHeightsProvider;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;

/**
 * The views the main screen lays over the map: the dashboard at the bottom; at the top the import
 * progress bar, the full-buy bar and the map-change suggestion; the planner copyright label above
 * the dashboard. It tells the map view how much of each screen edge these views cover.
 */
public class MainScreenElements implements ScreenCoverHeightsProvider {

    private final FixedLayout container;
    private final float pixelDensity;
    private final Dashboard dashboard;
    private final MapLabel plannerCopyrightLabel;
    private final ProgressBar importProgressBar;
    private final FullBuyPurchaseView fullBuyPurchaseView;
    private final TextView mapChangeSuggestorView;
    private final LinearLayout topViews;

    /**
     * Edge offsets in pixels, all 0 until setOffsets; they act both as view margins and as the
     * reported side and top covers.
     */
    private int leftOffset = 0;
    private int rightOffset = 0;
    private int topOffset = 0;
    private int bottomOffset = 0;

    public MainScreenElements(FixedLayout container,
                              Preferences preferences,
                              float pixelDensity,
                              MapViewManager mapViewManager,
                              DashboardPanel.Modus dashboardModus,
                              DisplayCoordinates displayCoordinates,
                              PurchaseManager purchaseManager) {
        this.container = container;
        this.pixelDensity = pixelDensity;
        Context context = container.getContext();

        // Measurement system and angle format come from the preferences once, at construction.
        dashboard = new Dashboard(context, dashboardModus, displayCoordinates);
        dashboard.getControllerView().setSystemOfMeasurement(preferences.getSystemOfMeasurement());
        dashboard.getControllerView().setAngleFormat(preferences.getAngleFormat());

        plannerCopyrightLabel = new MapLabel(context);
        plannerCopyrightLabel.setTextColor(0xff202020);
        plannerCopyrightLabel.setBackgroundColor(0xc0ffffff);

        topViews = new LinearLayout(context);
        topViews.setOrientation(LinearLayout.VERTICAL);
        importProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // GONE keeps the bar from taking space in the top stack until it is shown.
        importProgressBar.setVisibility(View.GONE);
        topViews.addView(importProgressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The bar gets the base layer's map access, which update uses to decide whether it shows.
        fullBuyPurchaseView = new FullBuyPurchaseView(context, mapViewManager.getBaseLayerManager().getMapAccess());
        topViews.addView(fullBuyPurchaseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mapChangeSuggestorView = new TextView(context);
        mapChangeSuggestorView.setBackgroundColor(0xc0323232);
        mapChangeSuggestorView.setPadding(16, 8, 16, 8);
        mapChangeSuggestorView.setGravity(Gravity.CENTER);
        mapChangeSuggestorView.setMovementMethod(LinkMovementMethod.getInstance());
        // INVISIBLE, unlike GONE, still keeps its space in the top stack.
        mapChangeSuggestorView.setVisibility(View.INVISIBLE);
        topViews.addView(mapChangeSuggestorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // In a FrameLayout later children draw above earlier ones, so the dashboard, added last,
        // is on top.
        container.addView(topViews, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        container.addView(plannerCopyrightLabel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        container.addView(dashboard, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Lays out again only when the dashboard's height changes, since the label's bottom margin
        // includes that height; e.g. growing from 200 to 260 px lifts the label by 60 px.
        dashboard.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (b - t != ob - ot) {
                layoutViews();
            }
        });
        // First layout; the dashboard has no height yet, so the label sits just above the bottom
        // offset until the listener fires.
        layoutViews();
        // Shows or hides the full-buy bar for the map on display.
        fullBuyPurchaseView.update(mapViewManager.getBaseLayerManager().getBaseLayerMapID());
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    public MapLabel getPlannerCopyrightLabel() {
        return plannerCopyrightLabel;
    }

    public ProgressBar getImportProgressBar() {
        return importProgressBar;
    }

    public FullBuyPurchaseView getFullBuyPurchaseView() {
        return fullBuyPurchaseView;
    }

    public TextView getMapChangeSuggestorView() {
        return mapChangeSuggestorView;
    }

    public void setOffsets(int leftOffset, int rightOffset, int topOffset, int bottomOffset) {
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        layoutViews();
    }

    /** Height of the dashboard in pixels (0 before the first layout). */
    public int getDashboardHeight() {
        // Before layout getHeight is 0 while a measured height may already exist, so the larger of
        // the two is used.
        return Math.max(dashboard.getHeight(), dashboard.getMeasuredHeight());
    }

    /** Raises the overlay views above the map view added later. */
    public void bringToFront() {
        // The dashboard is raised last so it ends up above the top views and the label.
        topViews.bringToFront();
        plannerCopyrightLabel.bringToFront();
        dashboard.bringToFront();
    }

    public void destroy() {
        dashboard.setTopoButtonListener(null);
        dashboard.setTranslationListener(null);
        dashboard.getNetworkNodeListView().setListener(null);
        dashboard.getNetworkNodeListView().destroy();
        fullBuyPurchaseView.setParentActivity(null);
    }

    private void layoutViews() {
        setMargins(dashboard, leftOffset, 0, rightOffset, bottomOffset);
        setMargins(topViews, leftOffset, topOffset, rightOffset, 0);
        // Label margins: right offset plus 4 dp, and bottom offset plus dashboard height plus 4
        // dp; with density 2, bottom offset 48 and dashboard 200, the bottom margin is 48 + 200 +
        // 8 = 256.
        setMargins(plannerCopyrightLabel, 0, 0, rightOffset + Math.round(4 * pixelDensity), bottomOffset + getDashboardHeight() + Math.round(4 * pixelDensity));
    }

    private static void setMargins(View view, int left, int top, int right, int bottom) {
        // All three views get FrameLayout params when added in the constructor, so the cast holds;
        // a view without params is left alone.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.setMargins(left, top, right, bottom);
        // Setting the params again makes the new margins take effect.
        view.setLayoutParams(params);
    }

    // ScreenCoverHeightsProvider

    @Override
    public int getScreenLeftCoverHeightInPixels() {
        // Side and top covers are the offsets alone; the overlay views' sizes don't count there.
        return leftOffset;
    }

    @Override
    public int getScreenTopCoverHeightInPixels() {
        return topOffset;
    }

    @Override
    public int getScreenRightCoverHeightInPixels() {
        return rightOffset;
    }

    /** The visible part of the dashboard (its height minus how far it is moved down). */
    @Override
    public int getScreenBottomCoverHeightInPixels() {
        // With a dashboard of 200 px moved down by 150, 50 px show, plus the bottom offset; moved
        // down beyond its height, the dashboard counts as 0.
        return bottomOffset + Math.max(0, Math.round(getDashboardHeight() - dashboard.getTranslationY()));
    }
}
