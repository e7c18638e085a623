package nl.teltevex.topogps.mapinfo.mapfeedback.activity;

/**
 * A photo shown in a PhotoAdapter: its file path and an optional caption.
 */
public class PhotoItem
{
    public final String path;
    public final String caption;

    public PhotoItem( String path, String caption )
    {
        this.path = path;
        this.caption = caption;
    }
}
