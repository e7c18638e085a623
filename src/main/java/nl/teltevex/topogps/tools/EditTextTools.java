package nl.teltevex.topogps.tools;

import android.text.InputFilter;
import android.widget.EditText;

import nl.teltevex.topogps.tools.functional.Predicate;

public class EditTextTools {

    public static void requestFocusAndSetCursorToEnd(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Installs a filter that refuses every edit (typing, pasting or deleting) whose resulting text
     * fails the predicate: the field then keeps its text. setText hands the filter the new text
     * alone, so a refused setText leaves the field empty. A null predicate removes the filter.
     */
    public static void setInputPredicate(final Predicate<String> predicate, EditText editText) {
        if (predicate == null) {
            editText.setFilters(new InputFilter[0]);
            return;
        }
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            if (predicate.test(result)) {
                return null;
            }
            // Putting back the replaced part leaves the text unchanged.
            return dest.subSequence(dstart, dend);
        }});
    }
}
