// Stand-in for the player SDK's ad manager (com.visualon), which can't be had: one ad's info.
package com.visualon.OSMPAdMgr;

public class VOOSMPAdInfo extends VOOSMPAdEventInfo {
    public String adTitle, clickThroughUrl;
    public boolean isSkippable;
}
