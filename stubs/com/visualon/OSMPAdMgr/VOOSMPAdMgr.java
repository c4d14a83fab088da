// Stand-in for the player SDK's ad manager (com.visualon), which can't be had: no ad server; the app makes it
// deliver ad and tracking events to its listeners.
package com.visualon.OSMPAdMgr;

import com.visualon.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;

public class VOOSMPAdMgr {
    private VOOSMPAdEventListener adEventListener;
    private VOOSMPTrackingEventListener trackingEventListener;

    public void setAdEventListener(VOOSMPAdEventListener listener) { adEventListener = listener; }
    public void setTrackingEventListener(VOOSMPTrackingEventListener listener) { trackingEventListener = listener; }

    public VO_OSMP_AD_RETURN_CODE sendAdEvent(VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID id, VOOSMPAdEventInfo info) {
        return adEventListener == null ? VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE : adEventListener.onAdEvent(id, info);
    }

    public VO_OSMP_AD_RETURN_CODE sendTrackingEvent(VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID id, VOOSMPTrackingEventInfo info) {
        return trackingEventListener == null ? VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE : trackingEventListener.onTrackingEvent(id, info);
    }
}
