package nl.teltevex.topogps.mapinfo.mapfeedback.nl;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * The service's answer: the full report number when the report was registered, and the reasons it
 * gives (why a report was refused).
 */
public class MapFeedbackNLResponse
{
    public String meldingsNummerVolledig = null;
    public final FList<String> reden = new FList<>();
}
