// Stand-in for the player SDK's ad manager (com.visualon), which can't be had: return codes.
package com.visualon.OSMPAdMgr;

public final class VOOSMPAdType {
    public enum VO_OSMP_AD_RETURN_CODE { VO_OSMP_AD_ERR_NONE, VO_OSMP_AD_ERR_UNKNOWN }
}
