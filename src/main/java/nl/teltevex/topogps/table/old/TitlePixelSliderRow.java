/*
 * Lets the user pick one entry of pixelSizes with a SeekBar whose positions are the array indices,
 * so index is the only selection state. setPixels maps any value onto the nearest entry. The
 * slider writes index directly while dragging, and getPixels reads the entry back.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A title and a slider over a list of pixel sizes; the chosen size shows beside the title.
 */
public class TitlePixelSliderRow extends TableRow {
    private final String title;
    private final int[] pixelSizes;
    /**
     * Starts at 0, so a new row shows pixelSizes[0]; with an empty array, getPixels throws.
     */
    private int index = 0;

    public TitlePixelSliderRow(DisplayProperties displayProperties, String title, long ID, int[] pixelSizes) {
        super(R.layout.row_title_slider, ID);
        this.title = title;
        this.pixelSizes = pixelSizes;
    }

    public int getPixels() {
        return pixelSizes[index];
    }

    /**
     * Selects the listed size nearest to pixels.
     */
    public void setPixels(int pixels) {
        int nearest = 0;
        for (int i = 1; i < pixelSizes.length; i++) {
            // The strict less-than keeps the earlier entry on a tie: with sizes {2, 4} and pixels
            // 3, both are 1 away, so index 0 (2 px) is chosen.
            if (Math.abs(pixelSizes[i] - pixels) < Math.abs(pixelSizes[nearest] - pixels)) {
                nearest = i;
            }
        }
        index = nearest;
        update();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void bind(View view) {
        final TextView titleView = view.findViewById(R.id.row_title_slider_title);
        titleView.setText(title + ": " + getPixels() + " px");
        SeekBar seekBar = view.findViewById(R.id.row_title_slider_slider);
        // The listener is cleared before setMax and setProgress, so restoring the stored index
        // does not fire a listener.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(pixelSizes.length - 1);
        seekBar.setProgress(index);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                index = progress;
                titleView.setText(title + ": " + getPixels() + " px");
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
