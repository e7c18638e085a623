package nl.teltevex.topogps.mapinfo.mapfeedback.nl;

/**
 * Attached files that the Dutch feedback service would refuse.
 */
public class MapFeedbackNLException extends Exception
{
    public enum Type
    {
        TOO_MANY_FILES,
        INVALID_FILE_TYPE,
        INVALID_FILENAME,
        FILES_TOO_LARGE
    }

    public final Type type;

    public MapFeedbackNLException( Type type )
    {
        super( type.name() );
        this.type = type;
    }
}
