package nl.teltevex.topogps.routeplanner.activity.TransportationMethodButton;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/** The button showing the chosen transportation method; its controller handles it. */
public class TransportationMethodButton extends MaterialButton {

    public TransportationMethodButton(Context context) {
        super(context);
    }

    public TransportationMethodButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
