/*
 * Checks how VisualonAdapter turns player callbacks into content events. It covers attaching and
 * detaching listeners, play states, completion, buffering and seeking, errors and the metadata
 * sent on join. Tests fire callbacks on the shared player, set its position and properties
 * directly, and compare the recorded names and params. Some tests first start an ad break or an ad
 * suspend to check that the content side holds back.
 */
package com.npaw.visualon

import com.npaw.analytics.video.VideoAdapter
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID
import com.visualon.OSMPPlayer.VOOSMPAssetProperty
import com.visualon.OSMPPlayer.VOOSMPPlaylistData
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import com.visualon.OSMPPlayerImpl.OSMPSyncLocal.OSMPPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class VisualonAdapterTest : Session() {
    /**
     * The tests expect this adaptive streaming error to be fatal, sending error and then stop; the
     * others send error only.
     */
    private val downloadFail = VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT
        .VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.value

    private fun download(videoBitrate: String = "2000000 bps") {
        player.playTracks(
            VOOSMPAssetProperty(linkedMapOf("width" to 1280, "height" to 720, "codec" to "H264", "bitrate" to videoBitrate)),
            VOOSMPAssetProperty(linkedMapOf("codec" to "AAC", "bitrate" to "128000 bps"))
        )
        // The segment URL becomes urlToParse.
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD, data = "http://cdn.test/seg1.ts")
    }

    @Test
    fun attachDetachAndAppListener() {
        val seen = mutableListOf<String>()
        val app = object : VOCommonPlayerListener {
            // Called for each player event after the adapter has handled it: the first entry shows
            // start already recorded.
            override fun onVOEvent(eventId: VO_OSMP_CB_EVENT_ID?, param1: Int, param2: Int, data: Any?): VO_OSMP_RETURN_CODE {
                seen += "$eventId after ${names()}"
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
            }
            override fun onVOSyncEvent(eventId: VO_OSMP_CB_SYNC_EVENT_ID?, param1: Int, param2: Int, data: Any?): VO_OSMP_RETURN_CODE {
                seen += "sync $eventId"
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
            }
        }
        val other = OSMPPlayer()
        // The second adapter records into the same events list, so its start is the first name.
        VideoAdapter(VisualonAdapter(other as VOCommonPlayer, app)).addEventListener { name, _ -> events += name to emptyMap() }
        other.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value, 0, null)
        other.sendSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID.VO_OSMP_SRC_CB_SYNC_IO_HTTP_DOWNLOAD, 0, 0, null)
        assertEquals(listOf("VO_OSMP_CB_PLAYSTATE_CHANGED after [start]", "sync VO_OSMP_SRC_CB_SYNC_IO_HTTP_DOWNLOAD"), seen)

        state(VO_OSMP_STATE.VO_OSMP_STATE_PLAYING)
        // After unregistering, the PLAYING and join that follow send nothing, which leaves two
        // starts in all.
        adapter.unregisterListeners()
        playAndJoin()
        assertEquals(listOf("start", "start"), names())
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
    fun completeStopsOnlyAfterJoinWithPlayheadAndBitrate() {
        state(VO_OSMP_STATE.VO_OSMP_STATE_PLAYING)
        // Completion before a join sends nothing, not even stop.
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE)
        assertEquals(listOf("start"), names())

        download()
        // Render start joins the content at once, with no looper time.
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START)
        player.position = 42000
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE)
        assertEquals(listOf("start", "join", "stop"), names())
        // The stop carries the 42000 ms position as 42.0 and the summed bitrate.
        assertEquals("42.0" to "2128000", last("stop").let { it["playhead"] to it["bitrate"] })
        assertNull(adapter.getRendition())
    }

    @Test
    fun stateChangesIgnoredWhileAdIsSuspended() {
        playAndJoin()
        // SUSPEND sends adClick and makes the content ignore state changes, so PAUSED gives no
        // pause; after RESUME, STOPPED gives stop.
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_SUSPEND)
        state(VO_OSMP_STATE.VO_OSMP_STATE_PAUSED)
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_RESUME)
        state(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED)
        assertEquals(listOf("start", "join", "adClick", "stop"), names())
    }

    @Test
    fun bufferAndSeek() {
        playAndJoin()
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 1)
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER)
        // The source's seek complete with 12500 starts a seek and keeps the target, so the
        // player's seek complete reports playhead 12.5.
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_SEEK_COMPLETE, 12500)
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE)
        assertEquals(listOf("start", "join", "bufferBegin", "bufferEnd", "seekBegin", "seekEnd"), names())
        assertEquals("12.5", last("seekEnd")["playhead"])

        // param1 2 is a seek; its end, with no new target, carries the player's own playhead
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_START_BUFFER, 2)
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER)
        assertEquals(listOf("seekBegin", "seekEnd"), names().drop(6))
        assertEquals("1.0", last("seekEnd")["playhead"])
    }

    @Test
    fun seekDuringAdBreakKeepsNoTarget() {
        playAndJoin()
        // During an ad break the same callback keeps no target and sends no seekBegin.
        adAdapter.fireAdBreakStart()
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_SEEK_COMPLETE, 12500)
        assertNull(adapter.seekTargetMS)
        assertFalse("seekBegin" in names())
    }

    @Test
    fun errors() {
        playAndJoin()
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR)
        // param1 selects the error name: 2 gives the RTSP DESCRIBE_FAIL and 1 the adaptive
        // streaming PLAYLIST_PARSEFAIL; none of these three stops the view.
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_RTSP_ERROR, 2)
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR, 1)
        assertEquals(
            listOf("VO_OSMP_CB_ERROR", "VO_OSMP_SRC_RTSP_ERROR_DESCRIBE_FAIL", "VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL"),
            events.filter { it.first == "error" }.map { it.second["errorCode"] })
        assertFalse("stop" in names())

        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR, downloadFail)
        assertEquals(listOf("error", "stop"), names().takeLast(2))
    }

    @Test
    fun metadata() {
        player.osVersion = "8.1"
        player.duration = 90000
        // 25.0 fps, 90000 ms and a position of 4500 come out as fps 25.0, duration 90.0 and
        // playhead 4.5.
        player.analyticsFPS = 25.0
        // The playlist URL becomes the resource.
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

    @Test
    fun unknownFpsAndLivePlayhead() {
        // While the stream is live, playhead is null even with a position set, and fps is null
        // when the player reports none.
        player.isLiveStreaming = true
        player.position = 4500
        assertNull(adapter.framesPerSecond)
        assertNull(adapter.playhead)
        assertEquals(true, adapter.isLive)
    }
}
