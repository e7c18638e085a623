package nl.teltevex.topogps.mapinfo.mapfeedback;

/**
 * Where map feedback goes: to the Dutch Kadaster's feedback service, or by e-mail.
 */
public enum MapFeedbackSubmissionMethod {
    KADASTER,
    EMAIL
}
