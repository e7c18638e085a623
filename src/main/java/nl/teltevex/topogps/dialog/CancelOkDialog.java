/*
 * Shows a two-button question built from a Bundle of title, message, button texts and dialog ID,
 * so the texts survive when the system recreates the fragment. newInstance fills the arguments and
 * onCreateDialog reads them back, and each button looks up its receiver at press time through
 * getListener. A listener set with setListener is preferred. Because it is a plain field, it is
 * gone after recreation, and the hosting activity is then used when it implements
 * CancelOkDialogListener.
 */
package nl.teltevex.topogps.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A question with a cancel and an ok button. The answer goes to the listener set, or else to the
 * hosting activity when it is a CancelOkDialogListener (so it still arrives after recreation),
 * with the dialog ID.
 */
public class CancelOkDialog extends DialogFragment {
    /**
     * These argument keys are shared by newInstance and onCreateDialog; renaming only one side
     * would read back null texts and an ID of 0.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_OK = "ok";
    private static final String KEY_ID = "dialogID";

    private CancelOkDialogListener listener;

    /**
     * Same as the full form, with a null title stored.
     */
    public static CancelOkDialog newInstance(String message, String cancelButtonText, String okButtonText, int dialogID) {
        return newInstance(null, message, cancelButtonText, okButtonText, dialogID);
    }

    public static CancelOkDialog newInstance(String title, String message, String cancelButtonText, String okButtonText, int dialogID) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_MESSAGE, message);
        arguments.putString(KEY_CANCEL, cancelButtonText);
        arguments.putString(KEY_OK, okButtonText);
        arguments.putInt(KEY_ID, dialogID);
        CancelOkDialog dialog = new CancelOkDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setListener(CancelOkDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog unless the fragment manager has already saved its state, when showing
     * would throw.
     */
    public void showIfPossible(FragmentManager fragmentManager, String tag) {
        if (!fragmentManager.isStateSaved()) {
            show(fragmentManager, tag);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        // Read once here so both button handlers report the same ID; a missing ID reads as 0.
        final int dialogID = arguments.getInt(KEY_ID);
        return new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString(KEY_TITLE))
                .setMessage(arguments.getString(KEY_MESSAGE))
                .setNegativeButton(arguments.getString(KEY_CANCEL), (d, which) -> {
                    CancelOkDialogListener l = getListener();
                    if (l != null) {
                        l.didPressCancel(dialogID);
                    }
                })
                .setPositiveButton(arguments.getString(KEY_OK), (d, which) -> {
                    CancelOkDialogListener l = getListener();
                    if (l != null) {
                        l.didPressOk(dialogID);
                    }
                })
                .create();
    }

    /**
     * Looked up on every press rather than once, so a listener set after creation, or an activity
     * attached after recreation, is still found; null means the press is dropped.
     */
    private CancelOkDialogListener getListener() {
        if (listener != null) {
            return listener;
        }
        return (getActivity() instanceof CancelOkDialogListener) ? (CancelOkDialogListener) getActivity() : null;
    }
}
