/*
 * Shows a title beside a round marker sample. bind converts the size in points to pixels with
 * displayProperties and resizes the ImageView's layout params to that square. It then fills the
 * square with an oval GradientDrawable coloured from a resource.
 */
package nl.teltevex.topogps.table.old;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.marker.PositionMarkerColor;
import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A title with a sample of the position marker, a dot of the given size in points.
 */
public class TitlePositionMarkerRow extends TableRow {
    private final DisplayProperties displayProperties;
    private final String title;
    private final int markerSizeInPoints;
    /**
     * Stays NORMAL until setPositionMarkerColor is called, which also calls update().
     */
    private PositionMarkerColor positionMarkerColor = PositionMarkerColor.NORMAL;

    public TitlePositionMarkerRow(DisplayProperties displayProperties, String title, int markerSizeInPoints, long ID) {
        super(R.layout.row_title_marker, ID);
        this.displayProperties = displayProperties;
        this.title = title;
        this.markerSizeInPoints = markerSizeInPoints;
    }

    public void setPositionMarkerColor(PositionMarkerColor positionMarkerColor) {
        this.positionMarkerColor = positionMarkerColor;
        update();
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_title_marker_title)).setText(title);
        ImageView marker = view.findViewById(R.id.row_title_marker_marker);
        // The point size is converted on every bind, so the sample uses the conversion
        // displayProperties gives at that moment.
        int size = displayProperties.pointsToPixels(markerSizeInPoints);
        ViewGroup.LayoutParams params = marker.getLayoutParams();
        params.width = size;
        params.height = size;
        // The edited params are set again so that the view asks for a new layout with the changed
        // width and height.
        marker.setLayoutParams(params);
        GradientDrawable dot = new GradientDrawable();
        // Because width and height are equal, the oval fills the square as a circle.
        dot.setShape(GradientDrawable.OVAL);
        // PositionMarkerColor has only the NORMAL scheme: the blue dot.
        dot.setColor(view.getResources().getColor(R.color.table_check, null));
        marker.setImageDrawable(dot);
    }
}
