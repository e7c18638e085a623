package nl.teltevex.topogps.mapinfo.legend;

import java.util.Locale;

/**
 * Languages in which maps print their legends.
 */
public enum LanguageCode {
    DUTCH     ("nl"),
    ENGLISH   ("en"),
    JAPANESE  ("ja"),
    NORWEGIAN ("no", "nb", "nn");

    private final String[] isoCodes;

    LanguageCode(String... isoCodes) {
        this.isoCodes = isoCodes;
    }

    /** The language of the device, or null when it is none of these. */
    public static LanguageCode deviceLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        for (LanguageCode languageCode : values()) {
            for (String isoCode : languageCode.isoCodes) {
                if (isoCode.equals(language)) return languageCode;
            }
        }
        return null;
    }
}
