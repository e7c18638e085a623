package nl.teltevex.topogps.folder.filterlistactivity;

import nl.teltevex.topo.gps.R;

/**
 * How a folder list looks: whether it offers the filter button, and the backgrounds of selected
 * and loaded rows.
 */
public class FilterListActivityLayoutParameters {
    public boolean showFilterButton = true;
    public int selectedColorResourceID = R.color.filter_list_selected;
    public int loadedColorResourceID = R.color.filter_list_loaded;
}
