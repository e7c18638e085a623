package nl.teltevex.topogps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;

/**
 * The welcome screen shown once on the first start of the main screen when no map has been
 * bought; its button returns to the map.
 */
public class IntroductionActivity extends AppCompatActivity {

    public static void startFromActivity(Activity activity) {
        activity.startActivity(new Intent(activity, IntroductionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_activity);
        findViewById(R.id.introduction_start_button).setOnClickListener(v -> finish());
    }
}
