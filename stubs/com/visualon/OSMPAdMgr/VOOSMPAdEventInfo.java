// Stand-in for the player SDK's ad manager (com.visualon), which can't be had: the base of ad event infos.
package com.visualon.OSMPAdMgr;

public class VOOSMPAdEventInfo { }
