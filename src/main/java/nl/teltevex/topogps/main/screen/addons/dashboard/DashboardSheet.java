package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The sheet at the bottom of the main screen. Moving it up or down (translation Y) is reported to
 * a listener, so map add-ons can move along.
 */
public class DashboardSheet extends LinearLayout {

    public interface TranslationListener {
        void didUpdateDashboardTranslationY(float ty);
    }

    private TranslationListener translationListener = null;

    public DashboardSheet(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setTranslationListener(TranslationListener translationListener) {
        this.translationListener = translationListener;
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        if (translationListener != null) {
            translationListener.didUpdateDashboardTranslationY(translationY);
        }
    }
}
