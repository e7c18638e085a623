/*
 * Shows SettingsFragment full-screen under an action bar that has an up arrow.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;

/**
 * Hosts the SettingsFragment, the app's settings screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.general_Settings);
        }
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
