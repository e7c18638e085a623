/*
 * Manages the bar above a folder list. Two filter buttons are inflated once, and the one matching
 * the current state is swapped into the container. A tap on either button flips the state, redraws
 * the button, then runs the state listener. Each navigation setter clears the bar and rebuilds it
 * from plain TextViews. Tap handlers read the listener fields at tap time, so listeners set after
 * the bar is built still apply. After destroy clears them, taps do nothing.
 */
package nl.teltevex.topogps.folder.filterlistactivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.Folder;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Performer;

/**
 * The bar above a folder list: the filter on/off button, and either the folder path (each folder
 * tappable) or the filter's description (tappable to edit the filter).
 */
public class FilterBarController {
    private final LinearLayout navigationBar;
    private final ViewGroup filterButtonContainer;
    private final MaterialButton enabledButton;
    private final MaterialButton disabledButton;
    private FilterState filterState;
    private boolean showFilterButton = true;
    private Runnable filterStateListener;
    private Runnable filterDescriptionListener;
    private Performer<Folder> folderListener;

    public FilterBarController(LinearLayout navigationBar, ViewGroup filterButtonContainer, FilterState initialState) {
        this.navigationBar = navigationBar;
        this.filterButtonContainer = filterButtonContainer;
        // A null initial state starts as DISABLED.
        this.filterState = initialState != null ? initialState : FilterState.DISABLED;
        LayoutInflater inflater = LayoutInflater.from(navigationBar.getContext());
        // Both buttons are inflated once without a parent and reused. showFilterButton moves them
        // in and out of the container.
        enabledButton = (MaterialButton) inflater.inflate(R.layout.filter_button_enabled, null);
        disabledButton = (MaterialButton) inflater.inflate(R.layout.filter_button_disabled, null);
        View.OnClickListener toggle = v -> {
            // The state flips before the listener runs, so getFilterState inside the listener
            // returns the new state.
            filterState = filterState == FilterState.ENABLED ? FilterState.DISABLED : FilterState.ENABLED;
            showFilterButton();
            if (filterStateListener != null) {
                filterStateListener.run();
            }
        };
        enabledButton.setOnClickListener(toggle);
        disabledButton.setOnClickListener(toggle);
        showFilterButton();
    }

    public FilterState getFilterState() {
        return filterState;
    }

    public void setShowFilterButton(boolean showFilterButton) {
        this.showFilterButton = showFilterButton;
        showFilterButton();
    }

    private void showFilterButton() {
        // Each button view can have only one parent, and removing the old views first keeps
        // addView from failing on a button that is still attached.
        filterButtonContainer.removeAllViews();
        // When the button is hidden, the container is simply left empty.
        if (showFilterButton) {
            filterButtonContainer.addView(filterState == FilterState.ENABLED ? enabledButton : disabledButton);
        }
    }

    public void setFilterStateListener(Runnable listener) {
        this.filterStateListener = listener;
    }

    public void setFilterDescriptionListener(Runnable listener) {
        this.filterDescriptionListener = listener;
    }

    public void setFolderListener(Performer<Folder> listener) {
        this.folderListener = listener;
    }

    public void clearFilterNavigationBar() {
        navigationBar.removeAllViews();
    }

    public void setFilterNavigationBarWithText(String text) {
        clearFilterNavigationBar();
        // Color 0 keeps the default text color, and the null listener makes the text untappable.
        addText(text, 0, null);
    }

    public void setFilterNavigationBarWithFilterDescription(String description, int colorResourceID) {
        clearFilterNavigationBar();
        addText(description, colorResourceID, v -> {
            if (filterDescriptionListener != null) {
                filterDescriptionListener.run();
            }
        });
    }

    /** The icon is shown as its label, in its fill colour. */
    public void setFilterNavigationBarWithIconAndFilterDescription(MarkerIcon icon, String description, int colorResourceID) {
        clearFilterNavigationBar();
        // An icon without a label is shown as a dot.
        TextView iconView = addText(icon.label != null ? icon.label : "\u25CF", 0, null);
        // fillColor is used directly as a color value, not a resource ID.
        iconView.setTextColor(icon.fillColor);
        addText(description, colorResourceID, v -> {
            if (filterDescriptionListener != null) {
                filterDescriptionListener.run();
            }
        });
    }

    /** Folders are separated by "›"; a tap on one opens it. */
    public void setFilterNavigationBarWithFolderPath(FList<Folder> folderTreePath, int colorResourceID) {
        clearFilterNavigationBar();
        for (int i = 0; i < folderTreePath.size(); i++) {
            // The final local gives each tap handler the folder of its own iteration.
            final Folder folder = folderTreePath.get(i);
            // A separator goes before every folder but the first, so [A, B, C] shows as "A › B ›
            // C".
            if (i > 0) {
                addText(" \u203A ", 0, null);
            }
            addText(folder.title, colorResourceID, v -> {
                if (folderListener != null) {
                    folderListener.perform(folder);
                }
            });
        }
    }

    private TextView addText(String text, int colorResourceID, View.OnClickListener listener) {
        TextView textView = new TextView(navigationBar.getContext());
        textView.setText(text);
        // setPadding takes pixels, so the gap does not scale with screen density.
        textView.setPadding(8, 8, 8, 8);
        if (colorResourceID != 0) {
            // A resource ID of 0 skips this step and keeps the default text color.
            textView.setTextColor(navigationBar.getResources().getColor(colorResourceID));
        }
        if (listener != null) {
            textView.setOnClickListener(listener);
        }
        navigationBar.addView(textView);
        return textView;
    }

    /**
     * Only the listeners are dropped. The views keep their click handlers, but each handler checks
     * for null, so later taps do nothing.
     */
    public void destroy() {
        filterStateListener = null;
        filterDescriptionListener = null;
        folderListener = null;
    }
}
