// Stand-in for the player SDK's ad manager (com.visualon), which can't be had: the ad event listener.
package com.visualon.OSMPAdMgr;

public interface VOOSMPAdEventListener {
    VOOSMPAdType.VO_OSMP_AD_RETURN_CODE onAdEvent(VO_OSMP_AD_EVENT_ID id, VOOSMPAdEventInfo info);

    enum VO_OSMP_AD_EVENT_ID {
        VO_OSMP_AD_EVENT_AD_CUE_POINTS, VO_OSMP_AD_EVENT_AD_BREAK_START, VO_OSMP_AD_EVENT_AD_BREAK_END,
        VO_OSMP_AD_EVENT_AD_START, VO_OSMP_AD_EVENT_AD_END
    }
}
