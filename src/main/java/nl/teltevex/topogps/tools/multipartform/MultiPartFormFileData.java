package nl.teltevex.topogps.tools.multipartform;

import nl.teltevex.topogps.tools.mime.MimeType;

/**
 * One file of a multipart form: its bytes, type and (optional) file name.
 */
public class MultiPartFormFileData {

    public final byte[] data;
    public final MimeType mimeType;
    public final String filename;

    public MultiPartFormFileData(byte[] data, MimeType mimeType, String filename) {
        this.data = data;
        this.mimeType = mimeType;
        this.filename = filename;
    }
}
