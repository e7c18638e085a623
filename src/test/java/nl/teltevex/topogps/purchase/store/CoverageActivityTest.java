package nl.teltevex.topogps.purchase.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topo.gps.R;

@RunWith(RobolectricTestRunner.class)
public class CoverageActivityTest {

    @Test
    public void showsTheCoverageImageFromTheAssets() {
        CoverageActivity activity = Robolectric.buildActivity(CoverageActivity.class).setup().get();

        ImageView imageView = activity.findViewById(R.id.coverage_imageview);
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        assertNotNull(drawable);
        assertEquals(64, drawable.getBitmap().getWidth());
    }
}
