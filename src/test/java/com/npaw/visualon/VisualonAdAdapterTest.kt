package com.npaw.visualon

import com.visualon.OSMPAdMgr.VOOSMPAdBreakInfo
import com.visualon.OSMPAdMgr.VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID
import org.junit.Assert.assertEquals
import org.junit.Test

class VisualonAdAdapterTest : Session() {
    private fun breakStart(setUp: VOOSMPAdBreakInfo.() -> Unit) =
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_BREAK_START, VOOSMPAdBreakInfo().apply(setUp))

    @Test
    fun breakPositions() {
        breakStart { isPreroll = true }
        adAdapter.fireAdBreakStop()
        breakStart { isMidroll = true }
        adAdapter.fireAdBreakStop()
        breakStart { isPostroll = true }
        adAdapter.fireAdBreakStop()
        playAndJoin()
        breakStart { isPreroll = true }
        assertEquals(listOf("pre", "mid", "post", "pre"), events.filter { it.first == "adBreakStart" }.map { it.second["position"] })
        assertEquals(listOf("start", "join", "stop", "adBreakStart"), names().takeLast(4))
    }
}
