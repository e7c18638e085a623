/*
 * Turns a list of track sections into one flat run of items for a RecyclerView and draws each as a
 * network-node marker. Each section contributes its elements followed by a gap row, and
 * getIndexPath, getItem and computePosition convert between a flat position and a section and row
 * pair. The owner sets the sections and the last-passed node. computePositionNodeInfo locates a
 * WGS position on the section tracks to derive that node. Nodes up to the passed one in its
 * section are drawn in a white outline style, the rest in their layer's colours, and gap rows as
 * empty markers.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayout;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayoutSettings;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackElement;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackLocation;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackUpcomingNodes;
import nl.teltevex.topogps.marker.MarkerIconKind;
import nl.teltevex.topogps.marker.MarkerIconType;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.tools.functional.FList;

public class NetworkNodeListViewAdapter extends RecyclerView.Adapter<NetworkNodeListViewAdapter.ViewHolder> {

    private final float pixelDensity;
    private FList<NetworkNodeListViewSectionData> sectionData = new FList<>();
    /**
     * Section and row of the last node the user has passed; null when no position has been
     * matched, in which case nothing is drawn as passed.
     */
    private IndexPath largestPassedNodeIndexPath = null;

    public NetworkNodeListViewAdapter(float pixelDensity) {
        this.pixelDensity = pixelDensity;
    }

    /**
     * Compares section and row against the previous value and refreshes all items only when one
     * differs or exactly one side is null; the return value tells the caller whether to scroll.
     */
    public boolean setLargestPassedNodeIndexPath(IndexPath largestPassedNodeIndexPath) {
        IndexPath oldIndexPath = this.largestPassedNodeIndexPath;
        this.largestPassedNodeIndexPath = largestPassedNodeIndexPath;
        if (largestPassedNodeIndexPath == null) {
            if (oldIndexPath == null) {
                return false;
            } else {
                notifyDataSetChanged();
                return true;
            }
        } else if (oldIndexPath == null) {
            notifyDataSetChanged();
            return true;
        } else {
            if (largestPassedNodeIndexPath.section != oldIndexPath.section) {
                notifyDataSetChanged();
                return true;
            } else {
                if (largestPassedNodeIndexPath.row != oldIndexPath.row) {
                    notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public void setSectionData(FList<NetworkNodeListViewSectionData> newSectionData,
                        DBPoint positionWGS, Double course) {
        this.sectionData = newSectionData;
        // Recomputed from the new sections before notifyDataSetChanged so the rebound items
        // already use the right passed node; a position on no track clears it.
        PositionNodeInfo positionNodeInfo = computePositionNodeInfo(positionWGS, course);
        if (positionNodeInfo != null) {
            largestPassedNodeIndexPath = positionNodeInfo.largestPassedNodeIndex;
        } else {
            largestPassedNodeIndexPath = null;
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final MarkerIconView iconView;

        public ViewHolder(MarkerIconView v, int viewType) {
            super(v);
            iconView = v;
        }

        public void setTitle(String title) {
            MarkerIconKind iconKind = new MarkerIconKind(MarkerIconType.NETWORK_NODE);
            iconKind.label = title;
            iconView.setKind(iconKind);
        }

        public void setStrokeColor(@ColorInt int color) {
            iconView.setStrokeColor(color, false);
        }

        public void setFillColor(@ColorInt int color) {
            iconView.setFillColor(color, false);
        }

        public void setStrokeWithInPoints(float strokeWidthInPoints) {
            iconView.setStrokeWidthInPoints(strokeWidthInPoints);
        }

        public void setEmpty() {
            iconView.setKind(new MarkerIconKind(MarkerIconType.NONE));
        }
    }

    private int getItemWidthInPixels(ViewGroup parent) {
        // Equal to the parent's height, so items are square and the total width is that height
        // times the item count.
        return parent.getHeight() + Math.round(pixelDensity * 0);
    }

    private int getItemHeightInPixels(ViewGroup parent) {
        return parent.getHeight();
    }

    public int getTotalWidthInPixels(ViewGroup parent) {
        return getItemWidthInPixels(parent) * getItemCount();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        MarkerIconView v = new MarkerIconView(parent.getContext(), pixelDensity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getItemWidthInPixels(parent), getItemHeightInPixels(parent));
        v.setLayoutParams(layoutParams);
        // Margin in points, applied on both axes of the marker.
        int padding = 4;
        v.setVerticalMarginInPoints(padding);
        v.setHorizontalMarginInPoints(padding);
        v.setDrawWhiteBackground(false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Pair<NodeNetworkTrackElement, AppLayerID> pair = getItem(position);
        if (pair == null) return;
        if (pair.first == null) return;
        if (pair.first.getType() == NodeNetworkTrackElement.Type.NODE) {
            NetworkPoint networkPoint = pair.first.getNetworkPoint();
            // Reset first because holders are recycled; a node without a point or title shows an
            // empty label.
            holder.setTitle("");
            if (networkPoint != null) {
                if (networkPoint.title != null) {
                    holder.setTitle(networkPoint.title);
                }
            }
            // Passed nodes get a thin white ring with a fully transparent fill; the others take
            // the stroke and fill of their app layer's layout with a thicker stroke.
            if (isPassedNode(position)) {
                holder.setStrokeColor(Color.WHITE);
                holder.setFillColor(Color.argb(0, 255, 255, 255));
                holder.setStrokeWithInPoints(1);
            } else {
                AppLayerLayout layout = new AppLayerLayout(pair.second, new AppLayerLayoutSettings());
                holder.setStrokeColor(layout.getMarkerIconStrokeColor());
                holder.setFillColor(layout.getMarkerIconFillColor());
                holder.setStrokeWithInPoints(2.5f);
            }
        }
        // The synthesized gap row, or a gap element stored in the section, shows no marker.
        if (pair.first.getType() == NodeNetworkTrackElement.Type.GAP) {
            holder.setEmpty();
        }
    }

    private boolean isPassedNode(int position) {
        if (largestPassedNodeIndexPath == null) {
            return false;
        }
        IndexPath indexPath = getIndexPath(position);
        if (indexPath == null) {
            return false;
        }
        // Only nodes in the passed node's own section count. Example: with the passed node at
        // section 1, row 3, rows 0 to 3 of section 1 are passed and section 0 is not.
        if (indexPath.section != largestPassedNodeIndexPath.section) {
            return false;
        }
        // A passed row of -1 marks nothing, since rows from getIndexPath are never negative.
        return indexPath.row <= largestPassedNodeIndexPath.row;
    }

    private Pair<NodeNetworkTrackElement, AppLayerID> getItem(int position) {
        IndexPath indexPath = getIndexPath(position);
        if (indexPath == null) {
            return null;
        }
        NetworkNodeListViewSectionData sectionData1 = sectionData.getSafe(indexPath.section);
        if (sectionData1 == null) {
            return null;
        }
        // The row just past a section's elements is its gap row, which has no stored element, so a
        // gap element is created on the fly.
        if (indexPath.row == sectionData1.getElements().size()) {
            return new Pair<>(NodeNetworkTrackElement.createGap(), sectionData1.getTrack().getAppLayerID());
        }
        NodeNetworkTrackElement element = sectionData1.getElements().getSafe(indexPath.row);
        if (element == null) {
            return null;
        }
        return new Pair<>(element, sectionData1.getTrack().getAppLayerID());
    }

    @Nullable
    private IndexPath getIndexPath(int position) {
        if (position < 0) return null;
        IndexPath indexPath = null;
        // find section and row; each section has an extra gap row after its elements
        int sectionStart = 0;
        for (int s = 0; s < sectionData.size(); s++) {
            NetworkNodeListViewSectionData sectionData1 = sectionData.get(s);
            // Each section spans its elements plus one gap row. Example: with sections of 3 and 5
            // elements, positions 0 to 2 are section 0, 3 is its gap, and position 6 maps to
            // section 1, row 2.
            if (position < (sectionStart + sectionData1.getElements().size() + 1)) {
                indexPath = new IndexPath(s, position - sectionStart);
                break;
            }
            sectionStart += sectionData1.getElements().size() + 1; // extra gap row
        }
        // Null when the position lies beyond all sections.
        return indexPath;
    }

    @Override
    public int getItemCount() {
        if (sectionData.size() == 0) {
            return 0;
        }
        int count = 0;
        for (NetworkNodeListViewSectionData sectionData1 : sectionData) {
            count += sectionData1.getElements().size();
        }
        // Only gaps between sections are counted, so the last section's gap row is never shown.
        // Example: 3 and 5 elements give 8 + 1 = 9 items.
        return count + (sectionData.size() - 1); // treat gap rows between sections as normal elements
    }

    public PositionNodeInfo computePositionNodeInfo(DBPoint positionWGS, Double course) {
        if (!WGSPoint.isValid(positionWGS)) {
            return null;
        }
        // Sections are tried in order and the first track that finds the position wins.
        for (int s = 0; s < sectionData.size(); s++) {
            NetworkNodeListViewSectionData sectionData1 = sectionData.get(s);
            NodeNetworkTrackLocation nodeNetworkTrackLocation = sectionData1.getTrack().findLocation(positionWGS, course);
            if (nodeNetworkTrackLocation != null) {
                NodeNetworkTrackUpcomingNodes upcomingNodes = sectionData1.getTrack().getUpcomingNodes(positionWGS, nodeNetworkTrackLocation);
                int currentNodeIndex = -1;
                // Counts NODE and GAP elements before the located element; the count minus one is
                // the row of the last one passed. Example: types NODE, other, NODE, other with the
                // location at element 3 give row 1, and a location at element 0 gives row -1. If
                // the located index is not below the element count, the search moves on to the
                // next section.
                for (int elementIndex = 0; elementIndex < sectionData1.getTrack().getElements().size(); elementIndex++) {
                    if (elementIndex == nodeNetworkTrackLocation.elementsIndex) {
                        IndexPath indexPath = new IndexPath(s, currentNodeIndex);
                        return new PositionNodeInfo(indexPath, upcomingNodes, sectionData1.getTrack().getAppLayerID());
                    }
                    NodeNetworkTrackElement element = sectionData1.getTrack().getElements().get(elementIndex);
                    if (element.getType() == NodeNetworkTrackElement.Type.NODE ||
                            element.getType() == NodeNetworkTrackElement.Type.GAP) {
                        currentNodeIndex++;
                    }
                }
            }
        }
        return null;
    }

    public int computePosition(DBPoint positionWGS, Double course) {
        PositionNodeInfo positionNodeInfo = computePositionNodeInfo(positionWGS, course);
        if (positionNodeInfo == null) {
            return -1;
        }
        // Converts the passed-node path to a flat position for scrolling; -1 when the position is
        // on no track.
        return computePosition(positionNodeInfo.largestPassedNodeIndex);
    }

    public int computePosition(IndexPath indexPath) {
        if (!sectionData.isValidIndex(indexPath.section)) {
            return -1;
        }
        int itemPosition = 0;
        // Each earlier section adds its elements plus its gap row, mirroring getIndexPath; section
        // 1, row 2 after a first section of 3 elements gives 3 + 1 + 2 = 6.
        for (int s = 0; s < indexPath.section; s++) {
            NetworkNodeListViewSectionData sectionData1 = sectionData.get(s);
            itemPosition += sectionData1.getElements().size();
            itemPosition += 1; // treat gap rows between sections as normal elements
        }
        // A row that isValidIndex rejects yields -1, so the caller skips scrolling.
        if (!sectionData.get(indexPath.section).getElements().isValidIndex(indexPath.row)) {
            return -1;
        }
        itemPosition += indexPath.row;
        return itemPosition;
    }
}
