/*
 * Adapts one Performer callback to Android's three-method TextWatcher: the before and during hooks
 * do nothing, and after each edit the field's text goes to the performer.
 */
package nl.teltevex.topogps.tools;

import android.text.Editable;
import android.text.TextWatcher;

import nl.teltevex.topogps.tools.functional.Performer;

/**
 * A TextWatcher that only reports the text after each change.
 */
public class SimpleTextWatcher implements TextWatcher {
    private final Performer<Editable> afterTextChanged;

    public SimpleTextWatcher(Performer<Editable> afterTextChanged) {
        this.afterTextChanged = afterTextChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is the field's live text, so changing it inside the performer fires this
        // watcher again.
        afterTextChanged.perform(s);
    }
}
