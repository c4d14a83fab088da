// Stand-in for the player SDK's ad manager (com.visualon), which can't be had: where an ad break stands.
package com.visualon.OSMPAdMgr;

public class VOOSMPAdBreakInfo extends VOOSMPAdEventInfo {
    public boolean isPreroll, isMidroll, isPostroll;
}
