package com.npaw.visualon

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import org.junit.Assert.assertEquals
import org.junit.Test

class VisualonAdapterTest : Session() {
    @Test
    fun playback() {
        playAndJoin()
        state(VO_OSMP_STATE.VO_OSMP_STATE_PAUSED)
        state(VO_OSMP_STATE.VO_OSMP_STATE_PLAYING)
        state(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED)
        assertEquals(listOf("start", "join", "pause", "resume", "stop"), names())
    }
}
