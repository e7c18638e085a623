/*
 * Shows a title and a ProgressBar. setProgressRatio stores a fraction and calls update(), and bind
 * turns the fraction into a whole number out of MAXIMUM. The row is built with ID -1.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A title above a progress bar; the ratio runs from 0 to 1.
 */
public class TitleProgressBarRow extends TableRow {
    /**
     * The bar has this many steps, a resolution of one thousandth of the ratio.
     */
    private static final int MAXIMUM = 1000;
    private final String title;
    private double progressRatio;

    public TitleProgressBarRow(String title) {
        super(R.layout.row_title_progress, -1);
        this.title = title;
    }

    public void setProgressRatio(double progressRatio) {
        this.progressRatio = progressRatio;
        update();
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_title_progress_title)).setText(title);
        ProgressBar bar = view.findViewById(R.id.row_title_progress_bar);
        bar.setMax(MAXIMUM);
        // The ratio is first clamped to [0, 1], then scaled and rounded: 0.4567 gives 457, 1.3
        // gives 1000 and -0.2 gives 0.
        bar.setProgress((int) Math.round(Math.max(0, Math.min(1, progressRatio)) * MAXIMUM));
    }
}
