// Stand-in for the player SDK (com.visualon), which can't be had: one plain player, not a media engine.
// Its state is set by the app (the example, the tests), which also makes it deliver events.
package com.visualon.OSMPPlayerImpl.OSMPSyncLocal;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPAssetIndex;
import com.visualon.OSMPPlayer.VOOSMPAssetProperty;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import java.util.ArrayList;
import java.util.List;

public class OSMPPlayer implements VOCommonPlayer {
    private final List<VOCommonPlayerListener> mVOCommonPlayerListeners = new ArrayList<>();
    private final List<VOOSMPAssetProperty> videoProperties = new ArrayList<>(), audioProperties = new ArrayList<>();
    private VOOSMPAssetIndex playingAsset;
    private String osVersion;
    private boolean liveStreaming;
    private long duration, position;
    private double analyticsFPS;

    public VOCommonPlayer getPlayer() { return this; }

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        mVOCommonPlayerListeners.add(listener);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public void sendEvent(VO_OSMP_CB_EVENT_ID eventId, int param1, int param2, Object data) {
        for (VOCommonPlayerListener listener : new ArrayList<>(mVOCommonPlayerListeners)) listener.onVOEvent(eventId, param1, param2, data);
    }

    public void sendSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID eventId, int param1, int param2, Object data) {
        for (VOCommonPlayerListener listener : new ArrayList<>(mVOCommonPlayerListeners)) listener.onVOSyncEvent(eventId, param1, param2, data);
    }

    /** Adds the tracks and plays them. */
    public void playTracks(VOOSMPAssetProperty video, VOOSMPAssetProperty audio) {
        videoProperties.add(video);
        audioProperties.add(audio);
        playingAsset = new VOOSMPAssetIndex(videoProperties.size() - 1, audioProperties.size() - 1);
    }

    @Override public VOOSMPAssetIndex getPlayingAsset() { return playingAsset; }
    @Override public VOOSMPAssetProperty getVideoProperty(int index) { return videoProperties.get(index); }
    @Override public VOOSMPAssetProperty getAudioProperty(int index) { return audioProperties.get(index); }
    @Override public String getOSVersion() { return osVersion; }
    public void setOSVersion(String osVersion) { this.osVersion = osVersion; }
    @Override public boolean isLiveStreaming() { return liveStreaming; }
    public void setLiveStreaming(boolean liveStreaming) { this.liveStreaming = liveStreaming; }
    @Override public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    @Override public long getPosition() { return position; }
    public void setPosition(long position) { this.position = position; }
    @Override public double getAnalyticsFPS() { return analyticsFPS; }
    public void setAnalyticsFPS(double analyticsFPS) { this.analyticsFPS = analyticsFPS; }
}
