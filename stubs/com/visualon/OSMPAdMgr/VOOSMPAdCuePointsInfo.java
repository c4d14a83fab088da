// Stand-in for the player SDK's ad manager (com.visualon), which can't be had: the ad cue points, in ms.
package com.visualon.OSMPAdMgr;

public class VOOSMPAdCuePointsInfo extends VOOSMPAdEventInfo {
    public float[] adCuePoints;
}
