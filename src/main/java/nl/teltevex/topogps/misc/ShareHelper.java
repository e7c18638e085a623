/*
 * ShareHelper works as a builder: each setter stores one field and returns this, and shareUri,
 * shareUris and viewUri read those fields when they build the intent, so the setters must be
 * called first. shareUris sends a single Uri through shareUri, and both share paths end in the
 * private share method, which adds the type, any subject and text, and the read grant.
 */
package nl.teltevex.topogps.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and starts a share (ACTION_SEND / SEND_MULTIPLE, through a chooser) or view intent for
 * content Uris, granting the receiver read access.
 */
public class ShareHelper {
    private String mimeType = "*/*";
    /**
     * Passed unchanged to createChooser by every share and view call.
     */
    private String chooserTitle;
    /**
     * When null, share leaves EXTRA_SUBJECT out.
     */
    private String subject;
    /**
     * When null, share leaves EXTRA_TEXT out.
     */
    private String description;

    public static ShareHelper newInstance() {
        return new ShareHelper();
    }

    public ShareHelper setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public ShareHelper setChooserTitle(String chooserTitle) {
        this.chooserTitle = chooserTitle;
        return this;
    }

    public ShareHelper setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareHelper setDescription(String description) {
        this.description = description;
        return this;
    }

    public void shareUri(Uri uri, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        share(intent, activity);
    }

    public void shareUris(List<Uri> uris, Activity activity) {
        // A one-element list is sent as plain ACTION_SEND with one EXTRA_STREAM. An empty list
        // still takes the SEND_MULTIPLE path below.
        if (uris.size() == 1) {
            shareUri(uris.get(0), activity);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied into one.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        share(intent, activity);
    }

    public void viewUri(Uri uri, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setType on its own would clear the data Uri, so data and type are set together. Subject
        // and description are not added for viewing.
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    private void share(Intent intent, Activity activity) {
        // Here the Uri is in EXTRA_STREAM, not in the data, so setType clears nothing.
        intent.setType(mimeType);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (description != null) {
            intent.putExtra(Intent.EXTRA_TEXT, description);
        }
        // Without this grant the chosen app can't open the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
