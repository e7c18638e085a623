package nl.teltevex.topogps.route.list;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;

/**
 * How the route list opens: filter on or off and its settings (kept in the preferences when
 * saveFilter), and whether the bottom bar and selection (of one or more routes) are offered.
 */
public class RouteListActivityParameters implements Parcelable {
    public FilterState initialFilterState = FilterState.DISABLED;
    public boolean saveFilter = true;
    public RouteFilterParameters filterParameters = new RouteFilterParameters();
    public boolean showBottomBar = true;
    public boolean allowSelectionMode = true;
    public boolean allowMultipleSelection = true;

    public RouteListActivityParameters() {
    }

    protected RouteListActivityParameters(Parcel in) {
        initialFilterState = FilterState.createWithRawValue(in.readInt());
        saveFilter = in.readInt() != 0;
        filterParameters = in.readParcelable(RouteFilterParameters.class.getClassLoader());
        showBottomBar = in.readInt() != 0;
        allowSelectionMode = in.readInt() != 0;
        allowMultipleSelection = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(initialFilterState.getRawValue());
        dest.writeInt(saveFilter ? 1 : 0);
        dest.writeParcelable(filterParameters, flags);
        dest.writeInt(showBottomBar ? 1 : 0);
        dest.writeInt(allowSelectionMode ? 1 : 0);
        dest.writeInt(allowMultipleSelection ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteListActivityParameters> CREATOR = new Creator<RouteListActivityParameters>() {
        @Override
        public RouteListActivityParameters createFromParcel(Parcel in) {
            return new RouteListActivityParameters(in);
        }

        @Override
        public RouteListActivityParameters[] newArray(int size) {
            return new RouteListActivityParameters[size];
        }
    };
}
