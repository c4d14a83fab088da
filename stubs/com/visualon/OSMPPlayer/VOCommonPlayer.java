// Stand-in for the player SDK (com.visualon), which can't be had: the player interface the adapter reads.
package com.visualon.OSMPPlayer;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayer {
    VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);
    VOOSMPAssetIndex getPlayingAsset();
    VOOSMPAssetProperty getVideoProperty(int index);
    VOOSMPAssetProperty getAudioProperty(int index);
    String getOSVersion();
    boolean isLiveStreaming();
    long getDuration();
    long getPosition();
    double getAnalyticsFPS();
}
