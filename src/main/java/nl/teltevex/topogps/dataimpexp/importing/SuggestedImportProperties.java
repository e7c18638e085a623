package nl.teltevex.topogps.dataimpexp.importing;

/**
 * Title and description proposed for what an import creates, for example taken from the name
 * of the downloaded file. Either may be null.
 */
public class SuggestedImportProperties {
    public String title = null;
    public String description = null;

    public SuggestedImportProperties() {
    }

    public SuggestedImportProperties(SuggestedImportProperties properties) {
        this.title = properties.title;
        this.description = properties.description;
    }
}
