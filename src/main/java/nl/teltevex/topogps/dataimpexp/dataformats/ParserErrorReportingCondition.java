package nl.teltevex.topogps.dataimpexp.dataformats;

/**
 * When a parse failure becomes an import error: ALWAYS for a file whose extension names the
 * format, ONLY_IF_CORRECT_FILE_TYPE when formats are guessed and the input turned out to be XML.
 */
public enum ParserErrorReportingCondition {
    ALWAYS,
    ONLY_IF_CORRECT_FILE_TYPE
}
