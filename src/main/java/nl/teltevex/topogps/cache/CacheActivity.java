package nl.teltevex.topogps.cache;

import androidx.appcompat.app.AppCompatActivity;

public class CacheActivity extends AppCompatActivity {
}
