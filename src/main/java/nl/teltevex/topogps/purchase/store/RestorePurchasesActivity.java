/*
 * Shows instructions for restoring purchases as table rows. In the universal app it adds an extra
 * paragraph and one Google Play link row per country app, ordered so that apps matching the
 * locale's suggested maps come first. getAppIDs builds and reorders the fixed list of two-letter
 * IDs. createGooglePlayRow turns each ID into a linked row with an icon and a country name, looked
 * up by that same ID.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.App;
import nl.teltevex.topogps.mapviewmanager.map.LocaleMapSuggestor;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.LinkMaker;
import nl.teltevex.topogps.table.old.IconTitleRow;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitleDescriptionRow;
import nl.teltevex.topogps.tools.functional.FList;

public class RestorePurchasesActivity extends TableRowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources r = getResources();

        String description = r.getString(R.string.restore_purchases_android_1) + "\n\n"
                            +r.getString(R.string.restore_purchases_android_2);

        // The third paragraph, like the store link rows below, appears only in the universal app.
        if (App.isUniversalApp()) {
            description += "\n\n" + r.getString(R.string.restore_purchases_android_3);
        }

        rows.add( new TitleDescriptionRow("",description, 1));

        if (App.isUniversalApp()) {
            for (String appID : getAppIDs()) {
                rows.add(createGooglePlayRow(appID));
            }
        }
    }

    /**
     * Each ID serves both as the package prefix in the Play link and as the key in the icon and
     * country-name switches.
     */
    private FList<String> getAppIDs() {
        FList<String> ret = new FList<>();

        ret.add("nl");
        ret.add("se");
        ret.add("dk");
        ret.add("no");
        ret.add("fi");
        ret.add("fr");
        ret.add("be");
        ret.add("ge");
        ret.add("de");
        ret.add("nz");
        ret.add("wl");
        ret.add("es");

        // Sort:
        LocaleMapSuggestor mapSuggestor = new LocaleMapSuggestor();

        // Suggestions are walked from last to first, so, with each match moved to the front, the
        // first suggestion is handled last and ends up first. For example, suggestions SE_TOPO
        // then NL_TOPO give the order se, nl, dk, and so on. IDs that match no suggestion keep
        // their listed order.
        for (MapID mapID: mapSuggestor.getSuggestedMapIDs().reversed()) {
            if (mapID == MapID.NL_TOPO) ret.moveToFrontIfExists("nl");
            if (mapID == MapID.SE_TOPO) ret.moveToFrontIfExists("se");
            if (mapID == MapID.DK_TOPO) ret.moveToFrontIfExists("dk");
            if (mapID == MapID.NO_TOPO) ret.moveToFrontIfExists("no");
            if (mapID == MapID.FI_TOPO) ret.moveToFrontIfExists("fi");
            if (mapID == MapID.FR_TOPO) ret.moveToFrontIfExists("fr");
            if (mapID == MapID.BE_TOPO) ret.moveToFrontIfExists("be");
            // DE_TOPO maps to "ge" and CH_TOPO to "de"; the name switch below matches this, since
            // "ge" gets countryName_DE and "de" gets countryName_CH.
            if (mapID == MapID.DE_TOPO) ret.moveToFrontIfExists("ge");
            if (mapID == MapID.CH_TOPO) ret.moveToFrontIfExists("de");
            if (mapID == MapID.NZ_TOPO) ret.moveToFrontIfExists("nz");
            if (mapID == MapID.OSM) ret.moveToFrontIfExists("wl");
            if (mapID == MapID.ES_TOPO) ret.moveToFrontIfExists("es");
        }
        return ret;
    }

    private TableRow createGooglePlayRow(String appID) {
        int resourceID = getIconResourceID(appID);
        String title = getCountryName(appID);
        String label = "Topo GPS " + title;
        // The package is built from the ID, so "nl" links to id=nl.rdzl.topo.gps.
        String link = "http://play.google.com/store/apps/details?id=" + appID + ".rdzl.topo.gps";
        Spanned linkTitle = LinkMaker.makeLink(link, label);
        IconTitleRow ret = new IconTitleRow(linkTitle, resourceID, 0);
        ret.makeLinksClickable(true);
        return  ret;
    }

    /**
     * Returns 0 for an ID that is not listed, so the row has no icon resource.
     */
    private int getIconResourceID(String appID) {
        switch (appID) {
            case "be": return R.mipmap.ic_be;
            case "de": return R.mipmap.ic_de;
            case "es": return R.mipmap.ic_es;
            case "dk": return R.mipmap.ic_dk;
            case "fi": return R.mipmap.ic_fi;
            case "fr": return R.mipmap.ic_fr;
            case "ge": return R.mipmap.ic_ge;
            case "nl": return R.mipmap.ic_nl;
            case "nz": return R.mipmap.ic_nz;
            case "se": return R.mipmap.ic_se;
            case "no": return R.mipmap.ic_no;
            case "wl": return R.mipmap.ic_wl;
            default: return 0;
        }
    }

    private String getCountryName(String appID) {
        Resources r = getResources();
        switch (appID) {
            case "be": return r.getString(R.string.countryName_BE);
            case "de": return r.getString(R.string.countryName_CH);
            case "es": return r.getString(R.string.countryName_ES);
            case "dk": return r.getString(R.string.countryName_DK);
            case "fi": return r.getString(R.string.countryName_FI);
            case "fr": return r.getString(R.string.countryName_FR);
            case "ge": return r.getString(R.string.countryName_DE);
            case "nl": return r.getString(R.string.countryName_NL);
            case "nz": return r.getString(R.string.countryName_NZ);
            case "se": return r.getString(R.string.countryName_SE);
            case "no": return r.getString(R.string.countryName_NO);
            case "wl": return "World"; // No localisation needed.
            default:   return "";
        }
    }

    public static void startFromActivity(Activity callingActivity) {
        Intent intent = new Intent(callingActivity, RestorePurchasesActivity.class);
        callingActivity.startActivity(intent);
    }
}
