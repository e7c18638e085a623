package nl.teltevex.topogps.main.screen.addons;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;

/**
 * A bar over the map telling that the shown map is not owned (only its free levels show) with a
 * button to the map's store page. Hidden when the map is owned.
 */
public class FullBuyPurchaseView extends LinearLayout {

    public interface BuyListener {
        void didPressBuy(FragmentActivity activity, MapID mapID);
    }

    private final BaseMapAccess mapAccess;
    private final TextView label;
    private FragmentActivity parentActivity = null;
    private BuyListener buyListener = null;
    private MapID mapID = null;

    public FullBuyPurchaseView(Context context, BaseMapAccess mapAccess) {
        super(context);
        this.mapAccess = mapAccess;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xe01e4d2b);
        label = new TextView(context);
        label.setTextColor(0xffffffff);
        label.setPadding(16, 8, 16, 8);
        label.setText(R.string.mainScreen_mapNotOwned);
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button buyButton = new Button(context);
        buyButton.setText(R.string.dashboard_buy);
        buyButton.setOnClickListener(v -> {
            if (parentActivity != null && buyListener != null && mapID != null) {
                buyListener.didPressBuy(parentActivity, mapID);
            }
        });
        addView(buyButton);
        setVisibility(GONE);
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setBuyListener(BuyListener buyListener) {
        this.buyListener = buyListener;
    }

    /**
     * Shows the bar for a map the user has no access to; tile-buy maps are bought per tile on the
     * map itself, so they get no bar.
     */
    public void update(MapID mapID) {
        this.mapID = mapID;
        boolean show = mapID != null && !mapAccess.hasAccess(mapID) && !mapID.hasTileBuyPossibility();
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
