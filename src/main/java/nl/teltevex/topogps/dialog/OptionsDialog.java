/*
 * Shows a list of options from which one is picked; everything is set up through the arguments
 * Bundle so it survives recreation. The listener is resolved at press time: the set listener
 * first, otherwise the hosting activity if it implements OptionsDialogListener. The optional
 * cancel button has no handler of its own, so cancelling reports nothing.
 */
package nl.teltevex.topogps.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topo.gps.R;

/**
 * A list of options to choose one from, optionally with a cancel button. The choice goes to the
 * listener set, or else to the hosting activity when it is an OptionsDialogListener.
 */
public class OptionsDialog extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_ID = "dialogID";

    private OptionsDialogListener listener;

    /**
     * The form without a cancel button.
     */
    public static OptionsDialog newInstance(String title, List<String> options, int dialogID) {
        return newInstance(title, options, false, dialogID);
    }

    public static OptionsDialog newInstance(String title, List<String> options, boolean showCancelButton, int dialogID) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        // Copied into an ArrayList because the Bundle stores only that list type; later changes to
        // the caller's list do not reach the dialog.
        arguments.putStringArrayList(KEY_OPTIONS, new ArrayList<>(options));
        arguments.putBoolean(KEY_CANCEL, showCancelButton);
        arguments.putInt(KEY_ID, dialogID);
        OptionsDialog dialog = new OptionsDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setListener(OptionsDialogListener listener) {
        this.listener = listener;
    }

    public void showIfPossible(FragmentManager fragmentManager, String tag) {
        if (!fragmentManager.isStateSaved()) {
            show(fragmentManager, tag);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        final int dialogID = arguments.getInt(KEY_ID);
        ArrayList<String> options = arguments.getStringArrayList(KEY_OPTIONS);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString(KEY_TITLE))
                .setItems(options.toArray(new String[0]), (d, which) -> {
                    OptionsDialogListener l = listener;
                    if (l == null && getActivity() instanceof OptionsDialogListener) {
                        l = (OptionsDialogListener) getActivity();
                    }
                    if (l != null) {
                        l.optionsDialogDidSelectOption(which, dialogID);
                    }
                });
        // The null click listener still closes the dialog, with no call to any listener.
        if (arguments.getBoolean(KEY_CANCEL)) {
            builder.setNegativeButton(R.string.dialog_cancel, null);
        }
        return builder.create();
    }
}
