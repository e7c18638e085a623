/*
 * Opens the tour generator screen from another activity, with the parameters carried in the
 * intent. The screen's only view is a FrameLayout built in code, which holds one
 * TourGeneratorFragment added under a tag. On recreation the fragment already attached is found by
 * that tag and used again, so the intent's parameters are read only the first time. The Save menu
 * item and activity results are passed on to that fragment.
 */
package nl.teltevex.topogps.tourgenerator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;

/**
 * Hosts a TourGeneratorFragment for the parameters it is started with; its Save menu item saves
 * the generated tour, and activity results go to the fragment.
 */
public class TourGeneratorActivity extends AppCompatActivity {

    private static final String KEY_PARAMETERS = "parameters";
    private static final String TAG_FRAGMENT = "tourGenerator";
    private static final int MENU_SAVE = 1;

    private TourGeneratorFragment fragment;

    /**
     * The parameters go into the intent as a Parcelable under KEY_PARAMETERS, which onCreate reads
     * back.
     */
    public static void startFromActivity(Activity activity, TourGeneratorActivityParameters parameters) {
        Intent intent = new Intent(activity, TourGeneratorActivity.class);
        intent.putExtra(KEY_PARAMETERS, parameters);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tourGenerator_title);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.route_generator_fragment_container);
        setContentView(container);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up first; adding another would put two fragments in the container.
        fragment = (TourGeneratorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (fragment == null) {
            TourGeneratorActivityParameters parameters = getIntent().getParcelableExtra(KEY_PARAMETERS);
            // Without parameters no fragment can be built, so the activity closes and fragment
            // stays null, which the menu and result handlers check for.
            if (parameters == null) {
                finish();
                return;
            }
            fragment = TourGeneratorFragment.create(parameters);
            // commitNow attaches the fragment before onCreate returns, so the field and the
            // fragment manager agree from the start.
            getSupportFragmentManager().beginTransaction().add(R.id.route_generator_fragment_container, fragment, TAG_FRAGMENT).commitNow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.routePlan_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // fragment is null when onCreate finished early; the item then falls through to the
        // default handling.
        if (item.getItemId() == MENU_SAVE && fragment != null) {
            fragment.didPressSaveButton();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on after super, and only when a fragment exists.
        if (fragment != null) fragment.procesActivityResult(requestCode, resultCode, data);
    }
}
