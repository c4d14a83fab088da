// Stand-in for the player SDK (com.visualon), which can't be had: the playing asset's track indexes.
package com.visualon.OSMPPlayer;

public class VOOSMPAssetIndex {
    private final int videoIndex, audioIndex;

    public VOOSMPAssetIndex(int videoIndex, int audioIndex) {
        this.videoIndex = videoIndex;
        this.audioIndex = audioIndex;
    }
    public int getVideoIndex() { return videoIndex; }
    public int getAudioIndex() { return audioIndex; }
}
