// Stand-in for the player SDK's ad manager (com.visualon), which can't be had: a tracking event's info.
// Positions and durations are in ms; -1 is unset.
package com.visualon.OSMPAdMgr;

import com.visualon.OSMPAdMgr.VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID;

public class VOOSMPTrackingEventInfo {
    public final VO_OSMP_TRACKING_EVENT_ID type;
    public boolean isAd, isPreroll, isMidroll, isPostroll, isPeriodStart, isVideoStart, isContentStart, isAdBreakStart,
            isPeriodEnd, isVideoEnd, isContentEnd, isAdBreakEnd, isContentToContent, isLive, isAdSkipped;
    public long triggerReachedPosition = -1, duration = -1, currPos = -1, adPos = -1, contentPos = -1;
    public int triggerViewedPercentage = -1, vastErrorCode = -1, partNumber = -1, totalParts = -1, openCompleteStatus = -1;
    public String assetUrl, adId, creativeId, vastTrackingUrl;
    private long seekTarget = -1;

    public VOOSMPTrackingEventInfo(VO_OSMP_TRACKING_EVENT_ID type) { this.type = type; }
    public long getSeekTarget() { return seekTarget; }
    public void setSeekTarget(long seekTarget) { this.seekTarget = seekTarget; }
}
