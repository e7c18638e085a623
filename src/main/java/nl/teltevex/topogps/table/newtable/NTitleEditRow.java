/*
 * Shows a key label beside a one-line text field and passes the keyboard's Next or Done action to
 * an optional listener so that the owner can move focus on. The nextButtonListener field is read
 * only when the action arrives, so it can be set or replaced after construction. Getters and
 * setters reach the field through the row's view every time rather than caching it.
 */
package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A key label with a one-line text field. The keyboard's Next or Done key is reported to the
 * next-button listener.
 */
public class NTitleEditRow extends NBaseTableRow implements NKeyRow {

    /**
     * Nullable; with no listener set, Next and Done fall through to the keyboard's default
     * handling.
     */
    private NNextButtonListener nextButtonListener;

    public NTitleEditRow(Context context, String title, long rowID) {
        this(context, R.layout.nrow_title_edit, title, rowID);
    }

    /**
     * Package-private so that NTitleLongEditRow can reuse this wiring with its own layout, which
     * must hold the same title and input view IDs.
     */
    NTitleEditRow(Context context, int layoutResourceID, String title, long rowID) {
        super(context, layoutResourceID, rowID);
        getKeyTextView().setText(title);
        getInputEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                if (nextButtonListener != null) {
                    nextButtonListener.didTapNextButton(this);
                    // True tells the editor the action was consumed, so the default focus move or
                    // keyboard close does not also happen.
                    return true;
                }
            }
            // Any other action, or Next or Done with no listener, is left to the default handling.
            return false;
        });
    }

    @Override
    public TextView getKeyTextView() {
        return getView().findViewById(R.id.nrow_title_edit_title);
    }

    public EditText getInputEditText() {
        return getView().findViewById(R.id.nrow_title_edit_input);
    }

    public String getInput() {
        return getInputEditText().getText().toString();
    }

    public void setInput(String input) {
        getInputEditText().setText(input);
    }

    public void setHint(String hint) {
        getInputEditText().setHint(hint);
    }

    public void requestFocus() {
        getInputEditText().requestFocus();
    }

    public void setNextButtonListener(NNextButtonListener nextButtonListener) {
        this.nextButtonListener = nextButtonListener;
    }
}
