package com.npaw.visualon

import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOOSMPAssetProperty
import com.visualon.OSMPPlayer.VOOSMPPlaylistData
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import org.junit.Assert.assertEquals
import org.junit.Test

class VisualonAdapterTest : Session() {
    private fun download(videoBitrate: String = "2000000 bps") {
        player.playTracks(
            VOOSMPAssetProperty(linkedMapOf("width" to 1280, "height" to 720, "codec" to "H264", "bitrate" to videoBitrate)),
            VOOSMPAssetProperty(linkedMapOf("codec" to "AAC", "bitrate" to "128000 bps"))
        )
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD, data = "http://cdn.test/seg1.ts")
    }

    @Test
    fun playback() {
        playAndJoin()
        state(VO_OSMP_STATE.VO_OSMP_STATE_PAUSED)
        state(VO_OSMP_STATE.VO_OSMP_STATE_PLAYING)
        state(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED)
        assertEquals(listOf("start", "join", "pause", "resume", "stop"), names())
    }

    @Test
    fun metadata() {
        player.osVersion = "8.1"
        player.duration = 90000
        player.analyticsFPS = 25.0
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, 1, VOOSMPPlaylistData("http://cdn.test/master.m3u8"))
        download()
        playAndJoin(4500)
        assertEquals("1280x720@2.13Mbps", adapter.getRendition())
        val expected = mapOf(
            "resource" to "http://cdn.test/master.m3u8", "urlToParse" to "http://cdn.test/seg1.ts", "videoCodec" to "H264",
            "audioCodec" to "AAC", "bitrate" to "2128000", "fps" to "25.0", "duration" to "90.0", "playhead" to "4.5",
            "live" to "false", "playerVersion" to "VisualON-8.1", "playerName" to "VisualON", "adapterVersion" to "7.3.9"
        )
        assertEquals(expected, last("join"))
    }
}
