/*
 * Builds the whole sheet in its constructor as a vertical stack: a top row of controls, the
 * transportation method button with its controller, the route info container with its handler, the
 * start hint, and a fixed-height node list. Callers reach the controls through getters to attach
 * behaviour, and they show or hide the two sections with add and remove. A TranslationListener is
 * told of each vertical move made through setTranslationY. destroy releases the controller, the
 * handler and the node list.
 */
package nl.teltevex.topogps.routeplanner.activity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview.NetworkNodeListView;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.routeplanner.activity.TransportationMethodButton.TransportationMethodButton;
import nl.teltevex.topogps.routeplanner.activity.TransportationMethodButton.TransportationMethodButtonController;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;

/**
 * The sheet over the plan map: a row with close, search box, undo, centre and more; the
 * transportation method button; section 1 (the route's info) or section 2 (how to start); and the
 * nodes of the planned node-network route.
 */
public class RoutePlanSheet extends LinearLayout {

    /**
     * Receives the new vertical offset after it has been applied, each time setTranslationY is
     * called on the sheet.
     */
    public interface TranslationListener {
        void didTranslate(float translation);
    }

    /** The close button; its listener runs on a tap. */
    public static class CloseButton extends AppCompatImageButton {
        public interface Listener {
            void didPress();
        }

        public CloseButton(Context context) {
            super(context);
        }

        public void setListener(Listener listener) {
            // A null listener clears the click handler instead of wrapping null in a lambda.
            setOnClickListener(listener == null ? null : v -> listener.didPress());
        }
    }

    /** The search box: a text that opens the place search when tapped. */
    public static class RoutePlanTextBox extends AppCompatTextView {
        public interface Listener {
            void didPress();
        }

        public RoutePlanTextBox(Context context) {
            super(context);
        }

        /**
         * The AttributeSet constructor lets the view be created from a layout file.
         */
        public RoutePlanTextBox(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public void setRoutePlanTextBoxListener(Listener listener) {
            setOnClickListener(listener == null ? null : v -> listener.didPress());
        }
    }

    private final CloseButton closeButton;
    private final ImageButton undoButton;
    private final ImageButton centerButton;
    private final ImageButton moreButton;
    private final RoutePlanTextBox searchBox;
    private final TransportationMethodButtonController transportationMethodButtonController;
    private final RouteInfoContainerHandler infoContainerHandler;
    private final LinearLayout infoContainer;
    private final TextView startHint;
    private final NetworkNodeListView networkNodeListView;
    /**
     * Null until set, and null again after destroy; setTranslationY checks for null before calling
     * it.
     */
    private TranslationListener translationListener;

    public RoutePlanSheet(Context context, TransportationMethod initialTransportationMethod, float pixelDensity, MapViewManager mapViewManager, float topCornerRadius) {
        super(context);
        setOrientation(VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.planner_sheetBackground));
        // The array holds eight radii, x and y for each corner, starting top-left and going
        // clockwise. The two top corners get topCornerRadius scaled to pixels and the bottom
        // corners stay square; for example, 16 at density 2 gives 32 px.
        background.setCornerRadii(new float[]{topCornerRadius * pixelDensity, topCornerRadius * pixelDensity,
                topCornerRadius * pixelDensity, topCornerRadius * pixelDensity, 0, 0, 0, 0});
        setBackground(background);

        LinearLayout topRow = new LinearLayout(context);
        closeButton = new CloseButton(context);
        closeButton.setImageResource(R.drawable.vic_close_24dp);
        searchBox = new RoutePlanTextBox(context);
        searchBox.setText(R.string.routePlan_searchPlace);
        searchBox.setPadding(16, 16, 16, 16);
        undoButton = imageButton(context, R.drawable.planner_undo_24dp);
        centerButton = imageButton(context, R.drawable.planner_center_24dp);
        moreButton = imageButton(context, R.drawable.planner_more_24dp);
        topRow.addView(closeButton);
        // Width 0 with weight 1 gives the search box all the row width left over by the four
        // buttons.
        topRow.addView(searchBox, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topRow.addView(undoButton);
        topRow.addView(centerButton);
        topRow.addView(moreButton);
        addView(topRow);

        TransportationMethodButton methodButton = new TransportationMethodButton(context);
        TransportationMethodButtonController.Parameters parameters = new TransportationMethodButtonController.Parameters();
        parameters.initialTransportationMethod = initialTransportationMethod;
        transportationMethodButtonController = new TransportationMethodButtonController(methodButton, parameters);
        addView(methodButton);

        infoContainer = new LinearLayout(context);
        infoContainer.setOrientation(VERTICAL);
        // The handler adds its own length view into infoContainer. The formatter follows the
        // system of measurement stored in preferences when the sheet is built and stays fixed for
        // the sheet's lifetime.
        infoContainerHandler = new RouteInfoContainerHandler(infoContainer, mapViewManager,
                Formatter.createSystemOfMeasureFormatter(TopoGPSApp.getInstance(context).getPreferences().getSystemOfMeasurement()));
        addView(infoContainer);
        startHint = new TextView(context);
        startHint.setText(R.string.routePlan_tapToAddPoints);
        startHint.setPadding(16, 8, 16, 8);
        addView(startHint);

        networkNodeListView = new NetworkNodeListView(context, pixelDensity, false);
        // The node list is full width with a fixed height of 40 scaled by pixel density, for
        // example 80 px at density 2.
        addView(networkNodeListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(40 * pixelDensity)));
    }

    private static ImageButton imageButton(Context context, int drawable) {
        ImageButton button = new AppCompatImageButton(context);
        button.setImageResource(drawable);
        return button;
    }

    public CloseButton getCloseButton() {
        return closeButton;
    }

    public ImageButton getUndoButton() {
        return undoButton;
    }

    public ImageButton getCenterButton() {
        return centerButton;
    }

    public ImageButton getMoreButton() {
        return moreButton;
    }

    public RoutePlanTextBox getSearchBox() {
        return searchBox;
    }

    public RouteInfoContainerHandler getInfoContainerHandler() {
        return infoContainerHandler;
    }

    public TransportationMethodButtonController getTransportationMethodButtonController() {
        return transportationMethodButtonController;
    }

    public NetworkNodeListView getNetworkNodeListView() {
        return networkNodeListView;
    }

    /** Shows section 1 (route info) or 2 (start hint). */
    public void add(int section, boolean animated) {
        sectionView(section).setVisibility(VISIBLE);
    }

    /** Hides section 1 (route info) or 2 (start hint). */
    public void remove(int section, boolean animated) {
        sectionView(section).setVisibility(GONE);
    }

    private android.view.View sectionView(int section) {
        // Any section number other than 1, not only 2, selects the start hint.
        return section == 1 ? infoContainer : startHint;
    }

    public void setTranslationListener(TranslationListener translationListener) {
        this.translationListener = translationListener;
    }

    @Override
    public void setTranslationY(float translationY) {
        // The listener is called after the offset is applied, so it sees the sheet already moved.
        super.setTranslationY(translationY);
        if (translationListener != null) translationListener.didTranslate(translationY);
    }

    public void destroy() {
        // The listener is dropped so later translation calls no longer reach it.
        translationListener = null;
        transportationMethodButtonController.destroy();
        infoContainerHandler.destroy();
        networkNodeListView.destroy();
    }
}
