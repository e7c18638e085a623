/*
 * Connects a Material slider to a text label. The change listener rewrites the label on every
 * value change, whether the user drags or code calls setValue. The touch listener tells this
 * class's listener only when the thumb is released, so a drag produces one notification. After
 * destroy, reads return the minimum and writes are ignored.
 */
package nl.teltevex.topogps.tourgenerator;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;

/**
 * The tour length slider, from minimum to maximum km, with its value shown in the label in the
 * user's unit. Releasing the slider tells the listener.
 */
public class TourGeneratorSliderHandler {

    public interface Listener {
        void didChangeLength();
    }

    private Slider slider;
    private final TextView label;
    private final SystemOfMeasurementFormatter formatter;
    private final double minimumInKM;
    private final double maximumInKM;
    private Listener listener;

    public TourGeneratorSliderHandler(Slider slider, TextView label, SystemOfMeasurementFormatter formatter, double minimumInKM, double maximumInKM) {
        this.slider = slider;
        this.label = label;
        this.formatter = formatter;
        this.minimumInKM = minimumInKM;
        this.maximumInKM = maximumInKM;
        // The range is set before any value is read or written, and setLengthSliderValueInKM
        // clamps to these same bounds.
        slider.setValueFrom((float) minimumInKM);
        slider.setValueTo((float) maximumInKM);
        slider.addOnChangeListener((s, value, fromUser) -> updateLabel());
        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider s) {
            }

            @Override
            public void onStopTrackingTouch(Slider s) {
                // Fires once per touch gesture and not during the drag, so work on a new length
                // starts only after release.
                if (listener != null) listener.didChangeLength();
            }
        });
        updateLabel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public double getLengthSliderValueInKM() {
        // After destroy there is no slider, so the minimum is returned.
        return slider != null ? slider.getValue() : minimumInKM;
    }

    /** Values outside the slider's range are clamped to it. */
    public void setLengthSliderValueInKM(double lengthInKM) {
        if (slider == null) return;
        // For example, with a range of 5 to 100 km, 3 becomes 5 and 300 becomes 100.
        slider.setValue((float) Math.max(minimumInKM, Math.min(maximumInKM, lengthInKM)));
        updateLabel();
    }

    private void updateLabel() {
        // The slider's value is treated as kilometres and formatted into the user's unit.
        if (slider != null) label.setText(formatter.formatLength(slider.getValue()).getDescription());
    }

    public void destroy() {
        listener = null;
        slider = null;
    }
}
