package nl.teltevex.topogps.misc;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Makes clickable link text.
 */
public class LinkMaker {

    /** The label as a link to the URL (both escaped for HTML). */
    public static Spanned makeLink(String url, String label) {
        String html = "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(label) + "</a>";
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
