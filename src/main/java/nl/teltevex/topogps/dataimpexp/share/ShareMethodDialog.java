/*
 * Shows a share dialog whose list rows hold the chosen parts to share and the export settings.
 * newInstance must supply the parameters and setListener the receiver before the dialog is shown.
 * Each of the Share, View and Cancel buttons, and cancelling by back or an outside touch, passes
 * the rows' current ShareMethod and the current export parameters to the listener. Share and View
 * are enabled only while at least one part is chosen, and this is rechecked when the dialog shows
 * and on every row change. Returning from the export settings screen replaces the parameters in
 * both pars and the rows.
 */
package nl.teltevex.topogps.dataimpexp.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.miscactivity.settings.ExportSettingsActivity;

/**
 * Lets the user choose what to share (geodata, photos, map) and how (export settings), then send
 * or view it. Each button hands the current choice to the listener.
 */
public class ShareMethodDialog extends DialogFragment {

    public interface Listener {
        void shareMethodDialogDidPressCancel(ShareMethod shareMethod, FileExportParameters exportParameters);
        void shareMethodDialogDidPressExport(ShareMethod shareMethod, FileExportParameters exportParameters);
        void shareMethodDialogDidPressView(ShareMethod shareMethod, FileExportParameters exportParameters);
    }

    /**
     * Held only in memory, not in the arguments bundle; rows exists only after onCreateDialog has
     * found pars.
     */
    private ShareMethodDialogParameters pars;
    private ShareMethodDialogRows rows;
    private Listener listener;

    public static ShareMethodDialog newInstance(ShareMethodDialogParameters pars) {
        ShareMethodDialog dialog = new ShareMethodDialog();
        dialog.pars = pars;
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (pars == null) {
            // recreated by the system without its parameters and listener: nothing to share
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return new Dialog(requireContext());
        }
        // The rows start from the caller's item types, export parameters, photo availability and
        // initial choice, and rows.getShareMethod() is read back on every button press.
        rows = new ShareMethodDialogRows(requireContext(), pars.exportedItemTypes, pars.exportParameters);
        rows.setHasPhotos(pars.hasPhotos);
        rows.setShareMethod(pars.initialShareMethod);

        View view = requireActivity().getLayoutInflater().inflate(R.layout.share_method_dialog, null);
        ListView listView = view.findViewById(R.id.share_method_dialog_list);
        listView.setAdapter(rows.getAdapter());
        // The settings screen reports back through onActivityResult, which updates the parameters
        // used here.
        view.findViewById(R.id.share_method_dialog_settings).setOnClickListener(v ->
                ExportSettingsActivity.startActivity(this, pars.exportParameters, pars.exportedItemTypes));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.general_Share)
                .setView(view)
                .setNegativeButton(R.string.general_Cancel, (d, w) -> {
                    if (listener != null) listener.shareMethodDialogDidPressCancel(rows.getShareMethod(), pars.exportParameters);
                })
                .setPositiveButton(R.string.general_Share, (d, w) -> {
                    if (listener != null) listener.shareMethodDialogDidPressExport(rows.getShareMethod(), pars.exportParameters);
                });
        if (!pars.isExpectedMultipleUncompressedGeodataFiles) {
            builder.setNeutralButton(R.string.general_View, (d, w) -> {
                if (listener != null) listener.shareMethodDialogDidPressView(rows.getShareMethod(), pars.exportParameters);
            });
        }
        AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown, so the first enable check waits for the
        // show event; after that, each row change rechecks them.
        dialog.setOnShowListener(d -> updateButtons(dialog));
        rows.setListener(shareMethod -> updateButtons(dialog));
        return dialog;
    }

    /** Nothing chosen, nothing to send. */
    private void updateButtons(AlertDialog dialog) {
        // A raw value of 0 means data, photos and map are all off; a getButton result that is null
        // is skipped.
        boolean anything = rows.getShareMethod().getRawValue() != 0;
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setEnabled(anything);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with an OK result and a parameters extra is taken; a recreated
        // dialog without pars ignores it.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && pars != null) {
            FileExportParameters exportParameters = data.getParcelableExtra(ExportSettingsActivity.INTENT_KEY_PARAMETERS);
            if (exportParameters != null) {
                pars.exportParameters = exportParameters;
                rows.setExportParameters(exportParameters);
            }
        }
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        // rows is set only after pars was checked non-null, so a non-null rows also means pars can
        // be read for the listener call.
        if (listener != null && rows != null) {
            listener.shareMethodDialogDidPressCancel(rows.getShareMethod(), pars.exportParameters);
        }
    }
}
