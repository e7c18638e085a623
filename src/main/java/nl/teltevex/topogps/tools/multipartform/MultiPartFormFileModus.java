package nl.teltevex.topogps.tools.multipartform;

/**
 * How the files of a form are sent.
 */
public enum MultiPartFormFileModus {
    /** Every file is its own part, all under the form's file key. */
    MULTIPLE_FILES
}
