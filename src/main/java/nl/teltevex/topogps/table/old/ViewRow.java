/*
 * Hosts a view supplied by the caller inside the layout's FrameLayout. setMyView and setHeight
 * store values and call update(), and bind moves the view into the container and sizes it.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import nl.teltevex.topo.gps.R;

/**
 * A row that shows a given view, such as a map, at a height in pixels.
 */
public class ViewRow extends TableRow {
    private View myView;
    /**
     * Stays WRAP_CONTENT until setHeight is called, so the view takes its own height.
     */
    private int heightInPixels = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ViewRow(long ID) {
        super(R.layout.row_view, ID);
    }

    public void setHeight(int heightInPixels) {
        this.heightInPixels = heightInPixels;
        update();
    }

    public void setMyView(View myView) {
        this.myView = myView;
        update();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void bind(View view) {
        FrameLayout container = view.findViewById(R.id.row_view_container);
        if (myView == null) {
            container.removeAllViews();
            return;
        }
        // A view can have only one parent, so a view that sits elsewhere is detached first. If it
        // is already in this container, it is not removed and added again.
        if (myView.getParent() != container) {
            container.removeAllViews();
            if (myView.getParent() instanceof ViewGroup) {
                ((ViewGroup) myView.getParent()).removeView(myView);
            }
            container.addView(myView);
        }
        myView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels));
    }
}
