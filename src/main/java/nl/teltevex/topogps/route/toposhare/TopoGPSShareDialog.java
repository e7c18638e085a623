/*
 * Shows a dialog that shares one route. On Share it exports the route to a GPX ZIP with images,
 * starts TopoGPSRouteUploadService with the file path and the route, and follows the service's
 * broadcasts to show progress and the outcome. A stage value decides both the single status row
 * above the route description and the Share button's state and label. setStage is the one place
 * that changes the stage and refreshes both. The stage is saved in instance state and applied
 * again in onStart, once the views exist, and the receiver is unregistered in onDestroy.
 */
package nl.teltevex.topogps.route.toposhare;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRequest;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportResult;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FileExporter;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.routeimport.RouteSubtitleCreator;
import nl.teltevex.topogps.table.old.TableAdapter;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TitleDescriptionRow;
import nl.teltevex.topogps.table.old.TitleProgressBarRow;
import nl.teltevex.topogps.userdata.UserData;

public class TopoGPSShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * In START and ERROR_RETRY_ALLOWED, Share starts a transfer. UPLOAD and ERROR disable it, and
     * SUCCESS turns it into an OK button that dismisses the dialog.
     */
    static final private int STAGE_START = 0;
    static final private int STAGE_UPLOAD = 1;
    static final private int STAGE_ERROR = 2;
    static final private int STAGE_ERROR_RETRY_ALLOWED = 3;
    static final private int STAGE_SUCCESS = 4;

    static final private String STAGE_KEY = "stage";

    public static final String ROUTE_KEY = "route";

    /**
     * Set directly by newInstance, or read back from the arguments in onCreate after the dialog is
     * recreated.
     */
    private Route route;

    private Button shareButton;
    private Button cancelButton;

    private TableAdapter adapter;
    /**
     * The adapter holds this same list, so updateListView changes it in place instead of replacing
     * it.
     */
    private ArrayList<TableRow> rows = new ArrayList<>();

    private TitleDescriptionRow shareRow;
    private TitleDescriptionRow descriptionRow;
    private TitleProgressBarRow uploadRow;
    private TitleDescriptionRow successRow;
    private TitleDescriptionRow errorRow;

    /**
     * One of the STAGE_ constants, written to and read from the saved state under STAGE_KEY.
     */
    private int stage;

    /**
     * The route is also kept in the arguments, so a recreated dialog still has it. When it is
     * null, onCreate returns before building rows, and the list stays empty.
     */
    public static TopoGPSShareDialog newInstance(Route route, int listID) {
        TopoGPSShareDialog r =  new TopoGPSShareDialog();
        r.route = route;
        Bundle arguments = new Bundle();
        arguments.putParcelable(ROUTE_KEY, route);
        r.setArguments(arguments);
        return r;
    }

    /**
     * Kept so that starting a new transfer can cancel an export that is still running.
     */
    private FileExporter exportTask = null;

    /**
     * Non-null once registered; didFinishExportTask replaces it and onDestroy unregisters it.
     */
    ResponseReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Without a context, no rows or adapter are created, so updateListView returns right after
        // clearing and nothing is listed.
        if (context == null) return;

        if (route == null && getArguments() != null) {
            route = getArguments().getParcelable(ROUTE_KEY);
        }
        if (route == null) return;

        Preferences preferences = new Preferences(context);
        SystemOfMeasurementFormatter formatter = Formatter.createSystemOfMeasureFormatter(preferences.getSystemOfMeasurement());

        this.adapter = new TableAdapter(context, rows);
        adapter.setAllEnabled(true);

        this.shareRow = new TitleDescriptionRow(gs(R.string.shareTG_title), gs(R.string.shareTG_desc), 0);

        RouteSubtitleCreator routeSubtitleCreator = new RouteSubtitleCreator(this.getResources());
        String routeSubTitle = routeSubtitleCreator.makeSubtitleForRouteDetails(route, formatter);

        this.descriptionRow = new TitleDescriptionRow(route.getTitle(), routeSubTitle, 0) ;
        this.successRow = new TitleDescriptionRow(gs(R.string.shareTG_success), gs(R.string.shareTG_thanks), 1);
        // Its description starts as the no-internet text, and setError replaces it with the
        // message for each error.
        this.errorRow = new TitleDescriptionRow(gs(R.string.shareTG_fail), gs(R.string.general_no_internet), 1);
        this.uploadRow = new TitleProgressBarRow(gs(R.string.shareTG_uploading));
        // Progress starts at zero; the receiver later sets it from the ratio broadcasts.
        uploadRow.setProgressRatio(0);

        this.stage = STAGE_START;

        // A restored stage replaces STAGE_START. onStart applies it once the views exist. A
        // restored upload still runs in the service, so its broadcasts are followed again.
        if (savedInstanceState != null) {
            stage = savedInstanceState.getInt(STAGE_KEY, STAGE_START);
        }
        if (stage == STAGE_UPLOAD) {
            registerResponseReceiver(context);
        }
    }

    /**
     * The filter matches the action and the default category that every service broadcast adds.
     */
    private void registerResponseReceiver(Context context) {
        IntentFilter actionFilter = new IntentFilter(TopoGPSRouteUploadService.BROADCAST_ACTION);
        actionFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ResponseReceiver();
        // From API 33 on, a receiver registered at runtime must state whether it is exported.
        // NOT_EXPORTED accepts only this app's broadcasts, which the service's setPackage also
        // targets.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, actionFilter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STAGE_KEY, stage);
    }

    /**
     * Both updates return early while rows or buttons are still null, so this can be called before
     * the views exist. onStart calls it again to apply the stage.
     */
    private void setStage(int stage) {
        this.stage = stage;
        updateListView();
        updateButtons();
    }

    /**
     * Rebuilds the list as one status row followed by the route description; for example,
     * STAGE_UPLOAD gives [uploadRow, descriptionRow]. Both error stages share errorRow.
     */
    private void updateListView() {
        rows.clear();
        if (shareRow == null) return;
        if (uploadRow == null) return;
        if (errorRow == null) return;
        if (descriptionRow == null) return;

        switch (stage) {
            case STAGE_START:
                this.rows.add(shareRow);
                break;
            case STAGE_UPLOAD:
                this.rows.add(uploadRow);
                break;
            case STAGE_ERROR:
            case STAGE_ERROR_RETRY_ALLOWED:
                this.rows.add(errorRow);
                break;
            case STAGE_SUCCESS:
                this.rows.add(successRow);
                break;
        }
        this.rows.add(descriptionRow);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only SUCCESS touches the cancel button, disabling it; no stage enables it again. Disabling
     * Share during UPLOAD stops a second transfer from starting.
     */
    private void updateButtons() {
        if (shareButton == null) return;
        if (cancelButton == null) return;
        switch (stage) {
            case STAGE_START: {
                shareButton.setEnabled(true);
                this.shareButton.setText(gs(R.string.general_Share));
                break;
            }
            case STAGE_UPLOAD: {
                shareButton.setEnabled(false);
                this.shareButton.setText(gs(R.string.general_Share));
                break;
            }
            case STAGE_ERROR: {
                shareButton.setEnabled(false);
                this.shareButton.setText(gs(R.string.general_Share));
                break;
            }
            case STAGE_ERROR_RETRY_ALLOWED: {
                shareButton.setEnabled(true);
                this.shareButton.setText(gs(R.string.general_Share));
                break;
            }
            case STAGE_SUCCESS: {
                shareButton.setEnabled(true);
                cancelButton.setEnabled(false);
                this.shareButton.setText(gs(R.string.general_Ok));
                break;
            }
        }
    }

    /**
     * Any one intent may carry a result, a progress ratio, or neither. Both extras use -1 to mean
     * absent, since result codes and ratios are never negative. A progress update redraws the row
     * without changing the stage. Exceptions raised while updating the UI are caught and dropped.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TopoGPSRouteUploadService.BROADCAST_ACTION.equals(action)) {
                return;
            }
            try {
                int result = intent.getIntExtra("res", -1);
                if (result > -1) {
                    // SUCCES moves the dialog to success; any other code goes through setError to
                    // choose the message and whether a retry is allowed.
                    if (result == TopoGPSRouteUploadService.SUCCES) {
                        setStage(STAGE_SUCCESS);
                    } else {
                        setError(result);
                    }
                }
                double progress = intent.getDoubleExtra("pro", -1);
                if (progress >= 0) {
                    if (uploadRow != null) {
                        uploadRow.setProgressRatio(progress);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle anSavedInstanceState) {

        LinearLayout v = (LinearLayout)inflater.inflate(R.layout.sharedialog, container, false);

        ListView listView = v.findViewById(R.id.share_dialog_listview);
        // The adapter is still null here if onCreate returned early, and the list then stays
        // blank.
        listView.setAdapter(this.adapter);

        cancelButton = v.findViewById(R.id.share_dialog_cancel_button);
        shareButton  = v.findViewById(R.id.share_dialog_share_button);

        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must run before content is added to the window, which is why it is
            // done here. Touching outside is disabled so a stray tap does not close the dialog
            // during an upload.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the current stage once the views exist, both on first display and after a stage
        // was restored.
        setStage(this.stage);
    }

    /**
     * Needs the fragment to be attached, since getResources throws otherwise.
     */
    protected String gs(int aResID) {
        return getResources().getString(aResID);
    }

    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        } else
        if  (v == shareButton){
            // Clicks in UPLOAD or ERROR are ignored here as well as being blocked by the disabled
            // button.
            switch(stage) {
                case STAGE_START:
                case STAGE_ERROR_RETRY_ALLOWED:
                    startTransfer();
                    break;
                case STAGE_SUCCESS:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * The stage becomes UPLOAD first, so Share is disabled before any export work begins. The
     * export gets a new Route built from this route, and its result arrives in
     * didFinishExportTask.
     */
    private void startTransfer() {

        setStage(STAGE_UPLOAD);

        if (this.route == null) {
            setError(TopoGPSRouteUploadService.ERROR_UNKNOWN);
            return;
        }

        if (exportTask != null) {
            exportTask.cancel();
        }

        FragmentActivity activity = getActivity();
        // When the fragment is detached, this returns and leaves the stage at UPLOAD.
        if (activity == null) return;

        UserData userData = TopoGPSApp.getInstance(activity).getUserData();
        exportTask = new FileExporter(activity, userData);

        FileExportRequest fileExportRequest = new FileExportRequest();
        fileExportRequest.items.add(new Route(route));
        fileExportRequest.parameters = getExportParameters();

        exportTask.process(fileExportRequest, this::didFinishExportTask);
    }

    /**
     * An export error or an empty list of output paths ends in the unknown error, which cannot be
     * retried. Otherwise the first path is taken as the ZIP to upload.
     */
    private void didFinishExportTask(FileExportResult result) {

        if (result.error != null || result.geodataFilePaths.size() == 0) {
            setError(TopoGPSRouteUploadService.ERROR_UNKNOWN);
            return;
        }
        File zip = result.geodataFilePaths.get(0);
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Intent intent = new Intent(getActivity(), TopoGPSRouteUploadService.class);
        // These literal keys must match the service's INTENT_KEY_ZIP_PATH and INTENT_KEY_ROUTE.
        intent.putExtra("zp", zip.toString());
        intent.putExtra("rt", this.route);

        // The receiver is registered before the service starts, so no early broadcast is missed.
        if (receiver != null) {
            try {
                // Removes a receiver left over from an earlier attempt or a restored stage, so
                // each broadcast reaches only one receiver. Unregistering a receiver that is not
                // registered throws IllegalArgumentException, which is ignored.
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }

        try {
            registerResponseReceiver(activity);
            getActivity().startService(intent);
        } catch (Exception e) {
            setError(TopoGPSRouteUploadService.ERROR_UNKNOWN);
        }
    }

    /**
     * A GPX export packed in a ZIP together with its images, with no subfolders and no map
     * screenshot.
     */
    private FileExportParameters getExportParameters() {

        FileExportParameters parameters = new FileExportParameters();
        parameters.imageParameters.includeImagesInCompressedFile = true;
        parameters.routeFormat = FileExportRouteDataFormat.GPX;
        parameters.includeSubFolders = false;
        parameters.includeMapScreenshot = false;
        parameters.compressionMethod = FileExportCompressionMethod.ZIP;

        return parameters;
    }

    /**
     * No-internet, server and network errors allow a retry. ERROR_UNKNOWN and any other code, for
     * example 4 (already shared) or 6 (based on another author), show the unknown-error text with
     * no retry.
     */
    private void setError(int anError) {

        String errorString;
        int nextStage = STAGE_ERROR_RETRY_ALLOWED;

        switch (anError) {
            case TopoGPSRouteUploadService.ERROR_NO_INTERNET:
                errorString = gs(R.string.general_no_internet);
                break;
            case TopoGPSRouteUploadService.ERROR_SERVER_ERROR:
                errorString = gs(R.string.general_ServerError);
                break;
            case TopoGPSRouteUploadService.ERROR_UNKNOWN_NETWORK_ERROR:
                errorString = gs(R.string.general_NetworkError);
                break;
            case TopoGPSRouteUploadService.ERROR_UNKNOWN:
                errorString = gs(R.string.general_UnknownError);
                nextStage = STAGE_ERROR;
                break;
            default:
                errorString = gs(R.string.general_UnknownError);
                nextStage = STAGE_ERROR;
                break;
        }

        // errorRow is null when onCreate returned early; the stage still changes below.
        if (errorRow != null) {
            this.errorRow.setDescription(errorString);
        }

        setStage(nextStage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = getActivity();
        // The receiver is only non-null after it was registered, so this skips dialogs that never
        // started an upload.
        if (activity != null && receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * show can throw, for example after the activity's state has been saved. Any exception is
     * dropped and the dialog is simply not shown.
     */
    public void showIfPossible(FragmentManager fragmentManager, String s) {
        try {
            show(fragmentManager, s);
        } catch (Exception e) {

        }
    }
}
