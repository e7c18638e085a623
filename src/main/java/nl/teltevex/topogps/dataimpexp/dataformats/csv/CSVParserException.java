package nl.teltevex.topogps.dataimpexp.dataformats.csv;

/**
 * A CSV file that breaks the format at a line (1 for the first line).
 */
public class CSVParserException extends Exception {
    private final int lineNumber;

    public CSVParserException(int lineNumber, String message) {
        super(message + " (line " + lineNumber + ")");
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
