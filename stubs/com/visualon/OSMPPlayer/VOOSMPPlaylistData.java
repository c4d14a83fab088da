// Stand-in for the player SDK (com.visualon), which can't be had: a downloaded playlist.
package com.visualon.OSMPPlayer;

public class VOOSMPPlaylistData {
    private final String rootUrl;

    public VOOSMPPlaylistData(String rootUrl) { this.rootUrl = rootUrl; }
    public String getRootUrl() { return rootUrl; }
}
