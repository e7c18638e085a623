package nl.teltevex.topogps.tools.mime;

/**
 * A MIME type such as "image/jpeg": type "image", subtype "jpeg".
 */
public class MimeType {

    public final String type;
    public final String subType;

    public MimeType(String type, String subType) {
        this.type = type;
        this.subType = subType;
    }

    @Override
    public String toString() {
        return type + "/" + subType;
    }
}
