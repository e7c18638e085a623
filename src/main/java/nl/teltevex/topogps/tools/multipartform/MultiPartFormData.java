package nl.teltevex.topogps.tools.multipartform;

import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * The contents of a multipart form: text fields and files.
 */
public class MultiPartFormData {

    public final FMap<String, String> parameters = new FMap<>();
    public String fileKey = "file";
    public MultiPartFormFileModus fileModus = MultiPartFormFileModus.MULTIPLE_FILES;
    public FList<MultiPartFormFileData> fileData = new FList<>();
}
