/*
 * Shows the network nodes of one or more tracks as a scrolling list and follows the user's
 * position along them. Track data enters through the add, update, remove and keepOnly methods,
 * which rewrite the section list and hand it to the adapter. Positions enter through
 * setPositionWGS and didUpdateLocation, which feed update(). update() asks the adapter which node
 * was last passed, scrolls to the current position when that changes, and passes the upcoming
 * nodes on to the speech logic. Speech uses a TextToSpeech engine that exists only while speech is
 * enabled, and destroy() shuts it down.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackUpcomingNodes;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Predicate;

public class NetworkNodeListView extends RecyclerView {

    private final NetworkNodeListViewAdapter adapter;
    private final NetworkNodeListViewLayoutManager layoutManager;

    /**
     * When false, update() does nothing, so position changes neither move the passed-node marking
     * nor scroll nor speak; setShouldUpdate(true) catches up at once with the latest position.
     */
    private boolean shouldUpdate = true;
    private DBPoint positionWGS = null;
    /**
     * Last known bearing; null until a location with a usable bearing arrives, and kept across
     * fixes that lack one.
     */
    private Double course = null;
    /**
     * Each section is one track tagged with the uniqueID it was added under; several sections can
     * share an ID, which is how update, remove and keepOnly act on a group.
     */
    private FList<NetworkNodeListViewSectionData> sectionData = new FList<>();

    public NetworkNodeListView(Context context, float pixelDensity, boolean isSpeechEnabled) {
        super(context);
        adapter = new NetworkNodeListViewAdapter(pixelDensity);
        layoutManager = new NetworkNodeListViewLayoutManager(context, adapter, this);
        setLayoutManager(layoutManager);
        // Set before the engine is created because initializeTechToSpeechEngine returns early when
        // speech is off; this assignment also overrides the field initializer further down, which
        // runs before the constructor body.
        this.isSpeechEnabled = isSpeechEnabled;
        setAdapter(adapter);
        initializeTechToSpeechEngine(context);
    }

    private void initializeTechToSpeechEngine(final Context context) {
        if (!isSpeechEnabled) {
            return;
        }
        textToSpeechEngine = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Initialization finishes asynchronously, and destroy() or disabling speech
                    // may have shut down and cleared the engine by then.
                    if (textToSpeechEngine != null) {
                        textToSpeechEngine.setLanguage(Locale.getDefault());
                    }
                }
            }
        });
    }

    public void destroy() {
        if (textToSpeechEngine != null) {
            textToSpeechEngine.shutdown();
            textToSpeechEngine = null;
        }
        // Dropping the listener keeps didChangeSectionData from calling back into the owner after
        // teardown.
        setListener(null);
    }

    public void setEnableSpeech(boolean enableSpeech) {
        if (enableSpeech == isSpeechEnabled) {
            return;
        }
        if (enableSpeech) {
            isSpeechEnabled = true;
            initializeTechToSpeechEngine(getContext().getApplicationContext());
        } else {
            isSpeechEnabled = false;
            if (textToSpeechEngine != null) {
                textToSpeechEngine.shutdown();
                textToSpeechEngine = null;
            }
        }
    }

    public interface Listener {
        void networkNodeListViewDidUpdate();
    }

    private Listener listener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
        update();
    }

    public void update() {
        if (!shouldUpdate) {
            return;
        }
        // Null when the position is missing or invalid, or lies on no section's track; the
        // previous passed-node marking is then left in place.
        PositionNodeInfo positionNodeInfo = adapter.computePositionNodeInfo(positionWGS, course);
        if (positionNodeInfo == null) {
            return;
        }
        // True only when the passed node moved, so the list scrolls once per node rather than on
        // every location fix.
        boolean updateDidChange = adapter.setLargestPassedNodeIndexPath(positionNodeInfo.largestPassedNodeIndex);
        if (updateDidChange) {
            scrollToCurrentPosition();
        }

        upcomingNodes = positionNodeInfo.upcomingNodes;
        if (upcomingNodes != null) {
            speakIfNecessary(upcomingNodes);
        }
    }

    public boolean isEmpty() {
        return adapter.getItemCount() == 0;
    }

    /* Position */

    public void setPositionWGS(DBPoint positionWGS) {
        this.positionWGS = positionWGS;
        update();
    }

    public void didUpdateLocation(ExtendedLocation newLocation) {
        positionWGS = newLocation.getPositionWGS();
        double newBearing = newLocation.getLocation().getBearing();
        // A fix without a bearing, or with a negative one, keeps the previous course instead of overwriting it.
        if (newLocation.getLocation().hasBearing() && newBearing >= 0) {
            course = newBearing;
        }
        update();
    }

    public void scrollToCurrentPosition() {
        if (positionWGS == null) {
            return;
        }
        scrollToWGSPoint(positionWGS);
    }

    public void scrollToWGSPoint(DBPoint positionWGS) {
        // Gets -1 when the point is on no track or the matching row is rejected; offset 0 aligns
        // the item with the start of the list.
        int position = adapter.computePosition(positionWGS, course);
        if (position < 0) {
            return;
        }
        TL.v(this, "NNL: scroll to point: " + positionWGS + " position: " + position);
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /* ------------------ Data ------------------ */

    public void add(FList<NodeNetworkTrack> tracks, String uniqueID) {
        for (NodeNetworkTrack track : tracks) {
            // Sections are appended, and the adapter and listener are updated once for the whole
            // batch.
            sectionData.add(new NetworkNodeListViewSectionData(track, uniqueID));
        }
        didChangeSectionData();
    }

    public void add(NodeNetworkTrack track, String uniqueID) {
        FList<NodeNetworkTrack> tracks = new FList<>();
        tracks.add(track);
        add(tracks, uniqueID);
    }

    public void add(NodeNetworkTrack track, String uniqueID, boolean reverse) {
        if (reverse) {
            add(track.getReversed(), uniqueID);
        } else {
            add(track, uniqueID);
        }
    }

    public void update(FList<NodeNetworkTrack> tracks, String uniqueID) {
        // Sections with this ID are dropped and the new ones appended at the end, so a replaced
        // group moves after any other sections.
        sectionData = sectionData.filter(sectionData1 -> !StringTools.equals(uniqueID, sectionData1.getUniqueID()));
        add(tracks, uniqueID);
    }

    /**
     * remove sections with an uniqueID property matching given uniqueID
     */
    public void remove(String uniqueID) {
        sectionData = sectionData.filter(sectionData1 -> !StringTools.equals(uniqueID, sectionData1.getUniqueID()));
        didChangeSectionData();
    }

    /**
     * remove all sections that do NOT match given uniqueID
     */
    public void keepOnly(String uniqueID) {
        sectionData = sectionData.filter(sectionData1 -> StringTools.equals(uniqueID, sectionData1.getUniqueID()));
        didChangeSectionData();
    }

    /**
     * keep all sections matching predicate
     */
    public void keepOnly(Predicate<NetworkNodeListViewSectionData> predicate) {
        sectionData = sectionData.filter(predicate);
        didChangeSectionData();
    }

    private void didChangeSectionData() {
        // The adapter recomputes the passed node against the current position before refreshing,
        // then the owner is told and the list scrolls back to the user.
        adapter.setSectionData(sectionData, positionWGS, course);
        if (listener != null) {
            listener.networkNodeListViewDidUpdate();
        }
        scrollToCurrentPosition();
    }

    /* Text To Speech */

    private boolean isSpeechEnabled = false;
    private TextToSpeech textToSpeechEngine;
    private NodeNetworkTrackUpcomingNodes upcomingNodes = null;
    private NodeNetworkTrackUpcomingNodes lastSpokenUpcomingNodes = null;

    private void speakIfNecessary(NodeNetworkTrackUpcomingNodes newUpcomingNodes) {
        if (!isSpeechEnabled) return;
        // Example: on a hiking network the threshold is 0.1 km, so 0.12 km to the next node stays
        // silent while 0.08 km gets announced.
        if (newUpcomingNodes.distanceToNextNodeInKM > spokenInstructionDistanceThresholdInKM(newUpcomingNodes.appLayerID)) {
            return;
        }
        // The same pair of next and following node is announced only once; lastSpokenUpcomingNodes
        // changes only when something is actually spoken.
        if (lastSpokenUpcomingNodes != null) {
            if (StringTools.equals(lastSpokenUpcomingNodes.nextNode, newUpcomingNodes.nextNode)) {
                if (StringTools.equals(lastSpokenUpcomingNodes.nextToNextNode, newUpcomingNodes.nextToNextNode)) {
                    return;
                }
            }
        }
        String text = getResources().getString(R.string.speach_nearingNode);
        text = String.format(Locale.getDefault(), text, newUpcomingNodes.nextNode);
        // With no following node the announcement ends with the end-of-route phrase instead.
        if (newUpcomingNodes.nextToNextNode != null) {
            String nextNode = getResources().getString(R.string.speach_nextNode);
            nextNode = String.format(Locale.getDefault(), nextNode, newUpcomingNodes.nextToNextNode);
            text = text + " " + nextNode;
        } else {
            text = text + " " + getResources().getString(R.string.speach_endOfRoute);
        }
        lastSpokenUpcomingNodes = newUpcomingNodes;
        speak(text);
    }

    private void speak(String text) {
        if (text.isEmpty()) return;
        // Null while speech is disabled or after destroy.
        if (textToSpeechEngine == null) return;
        // QUEUE_FLUSH drops whatever is still being spoken, so the newest announcement wins.
        textToSpeechEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "a");
    }

    private double spokenInstructionDistanceThresholdInKM(AppLayerID appLayerID) {
        if (appLayerID == null) {
            return 0.15;
        }
        // Hiking announcements start at 100 m; every other layer, and a missing layer ID, at 150
        // m.
        switch (appLayerID) {
            case HIKING_NODE_NETWORK:
                return 0.1;
            default:
                return 0.15;
        }
    }
}
