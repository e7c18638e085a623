package nl.teltevex.topogps.mapinfo.mapfeedback.nl;

/**
 * Where feedback on the Dutch maps is sent: the service URL and the API key sent with each report.
 * The service stands behind a placeholder host (see tools.http.URLConnectionTools); no key is
 * shipped, the placeholder below is sent as is.
 */
public enum MapFeedbackNLEnvironment
{
    PRODUCTION( "https://mapfeedback.nl.example/meldingen", "API-KEY-PLACEHOLDER" );

    private final String url;
    private final String apiKey;

    MapFeedbackNLEnvironment( String url, String apiKey )
    {
        this.url = url;
        this.apiKey = apiKey;
    }

    public String getURL()
    {
        return url;
    }

    public String getApiKey()
    {
        return apiKey;
    }
}
