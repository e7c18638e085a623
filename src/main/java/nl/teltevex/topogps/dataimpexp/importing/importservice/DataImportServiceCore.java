/*
 * Runs one import request carried by an Intent, taking the first source it finds: the intent's
 * data Uri, then a URL string extra, then a file path extra. Uri and URL content is copied into a
 * per-request temporary directory and the resulting file is handed to a FileImportTask, with this
 * instance as the task's listener. Download and import progress are kept on one ProgressBarTask
 * per request. That progress, the imported map items and the error texts are sent as local
 * broadcasts under the action and extra keys declared here. The static helpers locate and remove
 * the shared "tempimport" base directory under the app's files directory.
 */
package nl.teltevex.topogps.dataimpexp.importing.importservice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Objects;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.crytpo.Crypto;
import nl.teltevex.topogps.dataimpexp.importing.FileImportError;
import nl.teltevex.topogps.dataimpexp.importing.FileImportListener;
import nl.teltevex.topogps.dataimpexp.importing.FileImportTask;
import nl.teltevex.topogps.dataimpexp.importing.ProgressBarTask;
import nl.teltevex.topogps.dataimpexp.importing.SuggestedImportProperties;
import nl.teltevex.topogps.dataimpexp.tools.ProgressInputStream;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;
import nl.teltevex.topogps.userdata.UserData;

public class DataImportServiceCore implements FileImportListener{

    // Intent keys:
    public static final String INTENT_KEY_URL = "dataImportService.url";
    /**
     * Holds a file path as a string; the starter fills it with the File's toString, and tryFile
     * imports that path in place.
     */
    public static final String INTENT_KEY_FILE ="dataImportService.file";
    public static final String INTENT_KEY_SUGGESTED_TITLE = "dataImportService.suggestedTitle";
    public static final String INTENT_KEY_SUGGESTED_DESCRIPTION = "dataImportService.suggestedDescription";
    public static final String INTENT_KEY_PROGRESS_TASK = "dataImportService.progressTask";
    public static final String INTENT_KEY_IMPORTED_MAP_ITEMS = "dataImportService.importedMapItems";
    public static final String INTENT_KEY_FILE_IMPORT_ERRORS = "dataImportService.importErrors";
    public static final String INTENT_KEY_CURRENT_FOLDER = "dataImportService.currentFolder";

    // Broadcast actions:
    public static final String BROADCAST_ACTION_IMPORT_ERRORS = "dataImportService.broadcast.importErrors";
    /**
     * Carries the request's ProgressBarTask under INTENT_KEY_PROGRESS_TASK, sent on every progress
     * change and once more with isFinished set.
     */
    public static final String BROADCAST_ACTION_PROGRESS_UPDATE = "dataImportService.broadcast.progressUpdate";
    public static final String BROADCAST_ACTION_DID_IMPORT_MAP_ITEMS = "dataImportService.broadcast.didImportMapItems";


    /**
     * Created once per instance and shared by every FileImportTask this instance creates.
     */
    private final UserData userData;
    private Context context;

    public DataImportServiceCore(Context context) {
        this.context = context;
        this.userData = TopoGPSApp.createUserData(this.context);
    }

    /**
     * Processes the given intent inside a fresh temporary directory, which is removed afterwards.
     */
    public void processIntent(Intent intent){

        // Each call gets its own directory below the base directory, so the fixed temp file name
        // "temp.<ext>" cannot collide with another request's file.
        File tempDir = FilesTools.generateRandomEmptyDirectory(getBaseTemporaryDirectory(this.context));
        tempDir.mkdirs();

        // Download and import run synchronously inside this call, so the directory is only deleted
        // after the import has used it; a failed delete is ignored and leaves the files for
        // cleanBaseTemporaryDirectory.
        this.tryIntent(intent, tempDir);

        // Clean up:
        try {
            FilesTools.deleteRecursively(tempDir);
        }
        catch (IOException ignored){}
    }


    /**
     *  Tries the given intent. The order of processing is:
     *  1. If it contains a URI, it is loaded to a temporary file, which is then handled.
     *  2. If it contains a URL, it is downloaded to a temporary file, which is then handled.
     *  3. If it contains a File, that file is handled.
     */
    private void tryIntent(Intent intent, File tempDir){

        // The order is a priority: an intent with both a data Uri and a URL extra imports only the
        // Uri.
        if (tryUri(intent, tempDir)) {
            return;
        }

        if (tryURL(intent, tempDir)) {
            return;
        }

        // The result is not used; an intent with none of the three sources does nothing and
        // broadcasts nothing.
        tryFile(intent, tempDir);
    }



    private boolean tryUri(Intent intent, File tempDir){

        Uri uri = intent.getData(); // null if not set
        if (uri == null) {
            return false;
        }

        // The source string doubles as the progress id; a task with a null or empty id is never
        // broadcast.
        ProgressBarTask importProgressBarTask = new ProgressBarTask(uri.toString());
        // The share of the progress bar given to the download phase, e.g. 0.2 for a "content" uri.
        importProgressBarTask.relativeDownloadProgressWeight = getRelativeDownloadWeight(uri);

        this.handleUri(uri, tempDir, importProgressBarTask, getSuggestedImportProperties(intent));

        // The finished state is broadcast even when handleUri reported an error, so receivers
        // always get a final update.
        importProgressBarTask.isFinished = true;
        broadcastProgressUpdate(importProgressBarTask);

        return true;
    }


    private double getRelativeDownloadWeight(Uri uri) {
        String uriString = uri.toString();
        if (uriString.startsWith("content")) {
            return 0.2;
        }

        if (uriString.startsWith("file")) {
            return 0.1;
        }

        return 0.5;
    }


    private boolean tryURL(Intent intent, File tempDir){

        // Download URL:

        String urlString = intent.getStringExtra(INTENT_KEY_URL);
        // No URL extra lets tryIntent fall through to tryFile.
        if (urlString==null) {
            return false;
        }

        ProgressBarTask importProgressBarTask = new ProgressBarTask(urlString);
        // A URL source always has a download phase, weighted like a remote uri.
        importProgressBarTask.relativeDownloadProgressWeight = 0.5;

        // A malformed URL string or a non-IO failure during handling ends silently here; the
        // finished progress is still sent and true returned, so tryFile is not reached.
        try {
            URL url = new URL(urlString);
            handleURL(url, tempDir, importProgressBarTask, getSuggestedImportProperties(intent));
        }
        catch (Exception ignored) {}

        importProgressBarTask.isFinished = true;
        broadcastProgressUpdate(importProgressBarTask);

        return true;
    }


    private boolean tryFile(Intent intent, File tempDir){

        // Handle File:

        String fileName = intent.getStringExtra(INTENT_KEY_FILE);
        if (fileName == null) {
            return false;
        }

        ProgressBarTask importProgressBarTask = new ProgressBarTask(fileName);
        // A local file has no download phase, so the whole bar is import progress.
        importProgressBarTask.relativeDownloadProgressWeight = 0.0;

        // The file is imported where it is; nothing is copied into tempDir.
        File file = new File(fileName);
        handleFile(file, tempDir, importProgressBarTask, getSuggestedImportProperties(intent));

        importProgressBarTask.isFinished = true;
        broadcastProgressUpdate(importProgressBarTask);

        return true;
    }


    /**
     * Returns the file size of the file pointed to by a content uri. Returns -1 on failure.
     */
    private long getFileSize(Uri uri){

        // A null cursor means the provider gives no metadata, so the size is reported as unknown.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if(cursor == null){
            if(cursor != null){ cursor.close(); }
            return -1;
        }

        try {
            int idx = cursor.getColumnIndex(OpenableColumns.SIZE);
            // An empty result also counts as unknown size.
            if(!cursor.moveToFirst()){
                return -1;
            }
            // Any exception while reading the column reaches downloadContentResolverUriToFile,
            // which catches it and keeps the size at -1.
            return cursor.getLong(idx);
        }
        finally {
            if(cursor != null){ cursor.close(); }
        }
    }


    private void handleUri(Uri uri, File tempDir, ProgressBarTask importProgressBarTask, SuggestedImportProperties suggestedImportProperties){

        // The temp file's extension is fixed before the download so the importer can pick a parser
        // from the name.
        File tempFile = getTempFile(tempDir, uri);

        broadcastProgressUpdate(importProgressBarTask); // Show the progress bar immediately;

        // The file's name without extension replaces a title passed in the intent.
        suggestedImportProperties = updateSuggestedImportPropertiesWithTitle(suggestedImportProperties, getSuggestedTitle(uri));

        try {
            downloadUriToFile(uri, importProgressBarTask, tempFile);
            // Forces the download phase to complete, which matters when the size was unknown and
            // no listener reported intermediate progress.
            didUpdateDownloadProgress(1, importProgressBarTask);
            handleFile(tempFile, tempDir, importProgressBarTask, suggestedImportProperties);
        }
        catch (Exception e) {
            // IO failures become a download error without a URL; anything else, such as the
            // IllegalArgumentException for an unsupported scheme or the NullPointerException from
            // a null stream, becomes a reading error named by the last path segment.
            if (e instanceof IOException) {
                broadCastImportError(FileImportError.createDownloadError(null, (IOException) e));
            }
            else {
                broadCastImportError(FileImportError.createReadingError(uri.getLastPathSegment()));
            }
        }

    }


    private String getSuggestedTitle(Uri uri) {
        return StringTools.stripExtension(getName(uri));
    }

    private String getSuggestedTitle(URL url) {
        // Uses only the path, so a query string does not end up in the title.
        return StringTools.stripExtension(StringTools.lastPathComponent(url.getPath()));
    }

    /**
     * Mutates and returns the given object when there is one, keeping its description; with no
     * object, a new one holding just the title is made; a null title leaves the input unchanged,
     * possibly null.
     */
    private SuggestedImportProperties updateSuggestedImportPropertiesWithTitle(SuggestedImportProperties suggestedImportProperties, String suggestedTitle) {
        if (suggestedTitle == null) {
            return suggestedImportProperties; // nothing to do
        }
        if (suggestedImportProperties != null) {
            suggestedImportProperties.title = suggestedTitle;
            return suggestedImportProperties;
        }
        suggestedImportProperties = new SuggestedImportProperties();
        suggestedImportProperties.title = suggestedTitle;
        return suggestedImportProperties;
    }


    /**
     * Returns a temp file with a file extension obtained from the uri.
     */
    private File getTempFile(File tempDir, Uri uri) {
        // Create a temp file with an extension:
        String extension = StringTools.nonNull( getExtension(uri), "import" );
        // The name is always "temp." plus the extension of the MIME type or of the file's name.
        // Without either it gets "import".
        return new File(tempDir, "temp." + extension);
    }

    /**
     * Returns a temp file with a file extension obtained from the url.
     */
    private File getTempFile(File tempDir, URL url) {
        // Create a temp file with an extension:
        String extension = StringTools.nonNull( getExtension(url), "import" );
        return new File(tempDir, "temp." + extension);
    }

    private String getExtension(Uri uri) {
        try {
            // A type that no parser reads (e.g. application/octet-stream) or that the resolver
            // cannot give leaves the extension to the file's name, else the fallback extension.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType( this.context.getContentResolver().getType(uri) );
            if (StringTools.containsInArray(new String[]{"gpx", "kml", "kmz", "zip", "plt", "wsf", "csv", "jpg", "jpeg"}, extension)) {
                return extension;
            }
        }
        catch (Exception ignored) {}
        return StringTools.getLowercasedExtension(getName(uri));
    }

    /** The display name the provider gives, else the uri's last path segment. */
    private String getName(Uri uri) {
        try {
            String name = queryName(uri);
            if (name != null) {
                return name;
            }
        }
        catch (Exception ignored) {}
        // Used when the provider query throws or yields no name.
        return uri.getLastPathSegment();
    }


    private String queryName(Uri uri) {
        Cursor returnCursor =
                this.context.getContentResolver().query(uri, null, null, null, null);
        if (returnCursor == null) {
            return null;
        }
        try {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            return returnCursor.getString(nameIndex);
        }
        finally {
            returnCursor.close();
        }
    }


    private String getExtension(URL url) {
        return StringTools.getExtension(url.getPath());
    }


    /**
     * http and https uris are downloaded exactly like URL extras, including the rerouting done in
     * prepareURL.
     */
    private void downloadUriToFile(Uri uri, ProgressBarTask importProgressBarTask, File file) throws Exception {
        if (isHandledByContentResolver(uri)) {
            downloadContentResolverUriToFile(uri, importProgressBarTask, file);
            return;
        }

        if (isURL(uri)) {
            URL url = new URL(uri.toString());
            downloadURLToFile(url, importProgressBarTask, file);
            return;
        }

        // Caught in handleUri as a non-IO failure and reported as a reading error.
        throw new IllegalArgumentException("Unknown uri scheme");
    }


    /**
     * These are the schemes ContentResolver.openInputStream can open directly.
     */
    private boolean isHandledByContentResolver(Uri uri) {
        String scheme = uri.getScheme();
        if (StringTools.equals(scheme, "content")) {
            return true;
        }
        if (StringTools.equals(scheme, "file")) {
            return true;
        }
        if (StringTools.equals(scheme, "android.resource")) {
            return true;
        }
        return false;
    }


    private boolean isURL(Uri uri) {
        String scheme = uri.getScheme();
        if (StringTools.equals(scheme, "http")) {
            return true;
        }
        if (StringTools.equals(scheme, "https")) {
            return true;
        }
        return false;
    }


    private void downloadContentResolverUriToFile(Uri uri, ProgressBarTask importProgressBarTask, File file) throws IOException {

        // Clears a leftover file of the same name before the copy starts.
        if(file.exists()){
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        // Stays -1 when the size lookup throws, which disables the progress listener below.
        long uriFileSize = -1;
        try {
            uriFileSize = getFileSize(uri);
        }catch (Exception ignored) {}

        ProgressInputStream ins = null;
        try {
            // openInputStream can return null; requireNonNull turns that into an exception that
            // handleUri reports as a reading error.
            InputStream is = new BufferedInputStream( Objects.requireNonNull(this.context.getContentResolver().openInputStream(uri)) );
            ins = new ProgressInputStream(is);

            // Fractional progress needs a positive total; otherwise only the final value 1 set by
            // handleUri is reported.
            if (uriFileSize > 0){
                ins.setLength(uriFileSize);
                ins.setListener(progress -> didUpdateDownloadProgress(progress, importProgressBarTask));
            }

            StreamTools.writeToFile(ins, file);
        }
        finally {
            // Runs on success and failure, so the provider stream is not left open.
            StreamTools.closeSafe(ins);
        }
    }


    private void handleURL(URL url, File tempDir, ProgressBarTask importProgressBarTask, SuggestedImportProperties suggestedImportProperties){

        File tempFile = getTempFile(tempDir, url);

        broadcastProgressUpdate(importProgressBarTask); // Show the progress bar immediately;

        suggestedImportProperties = updateSuggestedImportPropertiesWithTitle(suggestedImportProperties, getSuggestedTitle(url));

        // Only IOException is handled here; other exceptions pass up to tryURL, which ignores
        // them.
        try {
            downloadURLToFile(url, importProgressBarTask, tempFile);
            didUpdateDownloadProgress(1, importProgressBarTask);
            handleFile(tempFile, tempDir, importProgressBarTask, suggestedImportProperties);
        }
        catch (IOException e) {
            broadCastImportError(FileImportError.createDownloadError(url, e));
        }
    }

    private void downloadURLToFile(URL url, ProgressBarTask importProgressBarTask, File file) throws IOException {

        if(file.exists()){
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        ProgressInputStream ins = null;
        URLConnection connection = null;
        try {
            // Opens the possibly rewritten address, not the original http URL.
            connection = prepareURL(url).openConnection();
            // URLConnection reports -1 when the server sends no length, which leaves the download
            // without intermediate progress.
            long contentLength = connection.getContentLength();
            ins = new ProgressInputStream( new BufferedInputStream(connection.getInputStream()) );

            if (contentLength > 0){
                ins.setLength(contentLength);
                ins.setListener(progress -> didUpdateDownloadProgress(progress, importProgressBarTask));
            }

            StreamTools.writeToFile(ins, file);
        }
        finally {
            StreamTools.closeSafe(ins);
            // Disconnects after the stream is closed, in the same finally so it also happens on
            // failure.
            URLConnectionTools.disconnect(connection);
        }
    }

    /**
     * Plain http urls are routed through a signed https download address; other urls are returned unchanged.
     */
    private URL prepareURL(URL url) {
        // The protocol check is exact, so https and every other protocol pass through unchanged.
        if (!url.getProtocol().equals("http")) {
            return url;
        }

        try {
            // The original URL is sent url-encoded as the url parameter of the https address.
            String urlParam = URLEncoder.encode(url.toString(), "utf-8");
            // A fresh 10-character lowercase string per request, sent as s and mixed into the
            // hash.
            String s = Crypto.randomLowerCaseStringOfLength(10);
            // h is the SHA-1 of a fixed template wrapped around the original URL and s.
            String h = Crypto.sha1(String.format("<SALT_PREFIX>%s<SALT_INFIX>%s<SALT_SUFFIX>", url.toString(), s));
            String alternativeURLString = String.format("https://www.download-relay.example/routes/dl.php?url=%s&s=%s&h=%s", urlParam, s, h);
            return new URL(alternativeURLString);
        }
        catch (Exception ignored) {}
        // Reached when building the address fails; the download then uses the plain http URL.
        return url;
    }


    private void handleFile(File file, File tempDir, ProgressBarTask importProgressBarTask, SuggestedImportProperties importProperties){

        try {
            broadcastProgressUpdate(importProgressBarTask); // Show the progress bar immediately;

            // The task gets this request's tempDir, which processIntent deletes once this call
            // returns.
            FileImportTask fileImportTask = new FileImportTask(this.context, userData, tempDir);
            fileImportTask.setProgressListener(progress -> didUpdateImportProgress(progress, importProgressBarTask));
            // Makes this instance receive didImportMapItems and didFinishImporting for this file.
            fileImportTask.setListener(this);
            fileImportTask.importFile(file, importProperties);

        } catch (Exception ignored) {}
    }


    /**
     * Called by the FileImportTask.
     */
    private void didUpdateImportProgress(double progress, ProgressBarTask progressBarTask){

        // Stored next to downloadProgress; combining the two with relativeDownloadProgressWeight
        // is left to the ProgressBarTask and its receivers.
        progressBarTask.importProgress = progress;
        broadcastProgressUpdate(progressBarTask);
    }


    /**
     * Called while downloading.
     */
    private void didUpdateDownloadProgress(double progress, ProgressBarTask progressBarTask){

        progressBarTask.downloadProgress = progress;
        broadcastProgressUpdate(progressBarTask);
    }


    /**
     * Called by the FileImportTask.
     */
    @Override
    public void didImportMapItems(FList<MapItem> mapItems){
        // Forwards the imported items; an empty list produces no broadcast.
        broadcastImportedMapItems(mapItems);
    }


    /**
     * Called by the FileImportTask.
     */
    @Override
    public void didFinishImporting(FList<FileImportError> errors){
        // Forwards the errors as text; an empty list produces no broadcast.
        broadCastImportErrors(errors);
    }


    private void sleep(long millis){
        try {
            Thread.sleep(millis);
        }
        catch (Exception ignored){}
    }


    // region: Broadcasting


    private void broadcastProgressUpdate(ProgressBarTask progressBarTask){

        // Ids come from the uri, URL or file path string, so a task with an empty id is never
        // broadcast.
        if (StringTools.isNullOrEmpty(progressBarTask.id)){
            return;
        }

        Intent intent = new Intent(BROADCAST_ACTION_PROGRESS_UPDATE);
        intent.putExtra(INTENT_KEY_PROGRESS_TASK, progressBarTask);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }


    private void broadcastImportedMapItems(FList<MapItem> mapItems){

        // No broadcast for an empty list, so receivers only see imports that produced items.
        if (mapItems.size() == 0){
            return;
        }

        Intent intent = new Intent(BROADCAST_ACTION_DID_IMPORT_MAP_ITEMS);
        intent.putExtra(INTENT_KEY_IMPORTED_MAP_ITEMS, mapItems);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }


    /**
     * Wraps a single error so it takes the same path as task-reported errors.
     */
    private void broadCastImportError(FileImportError error){
        FList<FileImportError> errors = new FList<>();
        errors.add(error);
        broadCastImportErrors(errors);
    }


    private void broadCastImportErrors(FList<FileImportError> errors){

        // No broadcast for an empty error list.
        if (errors.size() == 0){
            return;
        }

        Intent intent = new Intent(BROADCAST_ACTION_IMPORT_ERRORS);
        Resources resources = this.context.getResources();
        // Errors are turned into description strings with the app's resources here, so receivers
        // get a string list, not FileImportError objects.
        intent.putStringArrayListExtra(INTENT_KEY_FILE_IMPORT_ERRORS, errors.compactMap(fileImportError -> fileImportError.getDescription(resources)));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }


    // endregion


    //region: temp directories


    public static File getBaseTemporaryDirectory(Context context){
        // Only builds the path; the directory is created by mkdirs in processIntent together with
        // the request directory.
        return new File(context.getFilesDir(), "tempimport");
    }


    /**
     * Removes the basic temporary directory tree.
     * @return True when the tree cannot be found anymore when this method returns.
     */
    public static boolean cleanBaseTemporaryDirectory(Context context){

        File tempDir = getBaseTemporaryDirectory(context);
        // A missing tree counts as cleaned without any deletion.
        if (!tempDir.exists()){
            return true;
        }

        try {
            FilesTools.deleteRecursively(tempDir);
        }
        catch (Exception ignored){}

        // Deletion errors are ignored; the result reports only whether the directory still exists
        // afterwards.
        return !tempDir.exists();
    }

    //endregion


    // Gets optional properties that have been added to the intent.
    private static SuggestedImportProperties getSuggestedImportProperties(Intent intent) {
        // Reads only the two suggestion extras; the source extras are handled in tryIntent.
        String title = intent.getStringExtra(INTENT_KEY_SUGGESTED_TITLE);
        String description = intent.getStringExtra(INTENT_KEY_SUGGESTED_DESCRIPTION);
        // A description without a title is dropped, since no properties object is made without a
        // title.
        if (title == null) { // note that description is optional
            return null;
        }
        SuggestedImportProperties importProperties = new SuggestedImportProperties();
        importProperties.title = title;
        importProperties.description = description;
        return importProperties;
    }
}
