/*
 * Shows a bundled coverage image in a simple screen whose action bar home button goes back.
 */
package nl.teltevex.topogps.purchase.store;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;

import nl.teltevex.topo.gps.R;

public class CoverageActivity extends FragmentActivity {

    private AppCompatDelegate delegate = null;

    /**
     * Created on first use and reused afterwards.
     */
    protected AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an action bar from the delegate, no up button is shown.
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.coverage);

        ImageView imageView = this.findViewById(R.id.coverage_imageview);
        // If the asset cannot be opened or decoded, the error is caught and the image view keeps
        // its layout default.
        try {
            InputStream is = this.getAssets().open("legends/SE/SE-coverage.png");
            imageView.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled; other items return false.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
