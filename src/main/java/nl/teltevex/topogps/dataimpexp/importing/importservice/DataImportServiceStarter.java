package nl.teltevex.topogps.dataimpexp.importing.importservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.net.URL;

import nl.teltevex.topogps.dataimpexp.importing.SuggestedImportProperties;
import nl.teltevex.topogps.misc.JobIntentServiceJobID;

/**
 * Builds the import intent that DataImportServiceCore reads and hands it to the right service for
 * the Android version.
 */
public class DataImportServiceStarter {

    /**
     * Starts the DataImportService with the uri at which the import data can be found as data.
     */
    public static void startService(Context context, Uri uri){

        startService(context, uri, null, null, null);
    }

    /**
     * Starts the DataImportService with the url at which the import data can be found as an extra.
     */
    public static void startService(Context context, URL initialUrl){

        startService(context, null, initialUrl, null, null);
    }


    /**
     * Starts the DataImportService with the file to import as an extra.
     */
    public static void startService(Context context, File initialFile){

        // The path is passed as the file extra and the core imports it from where it is.
        startService(context, null, null, initialFile, null);
    }


    /**
     * Starts the DataImportService with initial URL and suggested import properties
     */
    public static void startService(Context context, URL initialUrl, SuggestedImportProperties suggestedImportProperties){

        startService(context, null, initialUrl, null, suggestedImportProperties);
    }


    /**
     * Starts the DataImportService with an initial Uri, URL or file.
     */
    private static void startService(Context context, Uri initialUri, URL initialUrl, File initialFile, SuggestedImportProperties suggestedImportProperties){

        Intent intent = createIntent(context, initialUri, initialUrl, initialFile, suggestedImportProperties);
        // From Android O on, the work is enqueued as a job under the fixed data-import job id.
        // Older versions start DataImportService directly with the same intent.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            DataImportJobService.enqueueWork(context, DataImportJobService.class, JobIntentServiceJobID.DATA_IMPORT_SERVICE.getJobID(), intent);
        }
        else{
            intent.setClass(context, DataImportService.class);
            context.startService(intent);
        }
    }


    private static Intent createIntent(Context context, Uri initialFileUri, URL initialUrl, File initialFile, SuggestedImportProperties suggestedImportProperties){

        Intent intent = new Intent();

        // One of the following:
        if (initialFileUri != null) {
            // At most one source is set. The priority uri, then URL, then file matches the order
            // in which the core tries them.
            intent.setData(initialFileUri);
        }
        else if (initialUrl != null) {
            intent.putExtra(DataImportServiceCore.INTENT_KEY_URL, initialUrl.toString());
        }
        else if (initialFile != null){
            intent.putExtra(DataImportServiceCore.INTENT_KEY_FILE, initialFile.toString());
        }

        // Optional:
        if (suggestedImportProperties != null) {
            // Title and description are added separately. The core ignores a description that has
            // no title.
            if (suggestedImportProperties.title != null){
                intent.putExtra(DataImportServiceCore.INTENT_KEY_SUGGESTED_TITLE, suggestedImportProperties.title);
            }
            if (suggestedImportProperties.description != null){
                intent.putExtra(DataImportServiceCore.INTENT_KEY_SUGGESTED_DESCRIPTION, suggestedImportProperties.description);
            }
        }
        return intent;
    }

}
