/*
 * Checks that ProgressBarManager hides its bar with no tasks, shows a bar at the mean progress of
 * the unfinished tasks, and hides it again once all have finished.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressBarManagerTest {

    @Test
    public void barShowsWeightedMeanOfUnfinishedTasksAndHidesWhenAllAreDone() {
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        ProgressBarManager manager = new ProgressBarManager();
        manager.setProgressBar(bar);
        // With no tasks registered, the bar starts hidden.
        assertEquals(View.GONE, bar.getVisibility());

        ProgressBarTask download = new ProgressBarTask("url");
        // A download weight of 0.5 with download progress 1.0 counts as 0.5 of the task's total.
        download.relativeDownloadProgressWeight = 0.5;
        download.downloadProgress = 1.0;          // half of its work done
        ProgressBarTask file = new ProgressBarTask("file");
        file.importProgress = 0.1;
        manager.update(download);
        manager.update(file);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(300, bar.getProgress());     // (0.5 + 0.1) / 2 of 1000

        download.isFinished = true;
        manager.update(download);
        // The finished download drops out of the mean, leaving only the file task's 0.1 of 1000.
        assertEquals(100, bar.getProgress());
        file.isFinished = true;
        manager.update(file);
        // Once the last task finishes, the bar is hidden again.
        assertEquals(View.GONE, bar.getVisibility());
    }
}
