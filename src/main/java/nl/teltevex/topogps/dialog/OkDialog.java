/*
 * Shows a one-button message whose title, message, button text and dialog ID travel in the
 * arguments Bundle and are read back in onCreateDialog. The ok press goes only to a listener set
 * with setListener. That field is not kept in the arguments, so a dialog recreated by the system
 * just closes on ok without telling anyone.
 */
package nl.teltevex.topogps.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A message with one ok button. The press goes to the listener, if one is set, with the dialog
 * ID.
 */
public class OkDialog extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OK = "ok";
    private static final String KEY_ID = "dialogID";

    public interface Listener {
        void didPressOk(int dialogID);
    }

    private Listener listener;

    /**
     * The message-less form, which stores a null message.
     */
    public static OkDialog newInstance(String title, String okButtonText, int dialogID) {
        return newInstance(title, null, okButtonText, dialogID);
    }

    public static OkDialog newInstance(String title, String message, String okButtonText, int dialogID) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_MESSAGE, message);
        arguments.putString(KEY_OK, okButtonText);
        arguments.putInt(KEY_ID, dialogID);
        OkDialog dialog = new OkDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Skips showing once the fragment manager has saved its state, since show would throw then.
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
        // Captured once, so the button handler reports the ID given to newInstance, or 0 if it is
        // absent.
        final int dialogID = arguments.getInt(KEY_ID);
        return new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString(KEY_TITLE))
                .setMessage(arguments.getString(KEY_MESSAGE))
                .setPositiveButton(arguments.getString(KEY_OK), (d, which) -> {
                    if (listener != null) {
                        listener.didPressOk(dialogID);
                    }
                })
                .create();
    }
}
