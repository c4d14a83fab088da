/*
 * Plays one ad break and then one content session through VisualonAdapter and VisualonAdAdapter,
 * and prints every event the VideoAdapter passes on. The callbacks are fired by hand on the player
 * and ad manager objects. Ad events come first: cue points, a preroll break, an ad with four
 * progress ticks, then the ad end and the break end. Content follows: playlist, tracks and a
 * segment download set the metadata, then play, a buffer, a pause and resume, and completion.
 */
package com.npaw.visualon

import com.npaw.analytics.video.VideoAdapter
import com.visualon.OSMPAdMgr.VOOSMPAdBreakInfo
import com.visualon.OSMPAdMgr.VOOSMPAdCuePointsInfo
import com.visualon.OSMPAdMgr.VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID
import com.visualon.OSMPAdMgr.VOOSMPAdInfo
import com.visualon.OSMPAdMgr.VOOSMPAdMgr
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventInfo
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT
import com.visualon.OSMPPlayer.VOOSMPAssetProperty
import com.visualon.OSMPPlayer.VOOSMPPlaylistData
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import com.visualon.OSMPPlayerImpl.OSMPSyncLocal.OSMPPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** One short session, as an app wires the adapters; Robolectric's main thread is the app's. */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Runs the main looper's tasks that fall due within ms of shadow time, so work the adapters
     * post gets to run.
     */
    private fun advance(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test
    fun session() {
        // Going by the metadata test, this OS version is reported as player version VisualON-8.1
        // and the 120000 ms duration as 120.0.
        val player = OSMPPlayer().apply { osVersion = "8.1"; duration = 120000 }
        val adManager = VOOSMPAdMgr()
        val adapter = VisualonAdapter(player)
        // Constructing the VideoAdapter attaches it to both adapters; an event sent before this
        // would reach no listener.
        val videoAdapter = VideoAdapter(adapter, VisualonAdAdapter(adManager))
        // Params arrive in a HashMap, so sorting the keys keeps each printed line in a stable
        // order.
        videoAdapter.addEventListener { name, params -> println("$name ${params.toSortedMap()}") }

        // The three cue points come out on adBreakStart as givenBreaks 3 and breaksTime [0.0,
        // 30.0, -1.0], with 30000 shown as 30.0.
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_CUE_POINTS,
            VOOSMPAdCuePointsInfo().apply { adCuePoints = floatArrayOf(0f, 30000f, -1f) })
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_BREAK_START, VOOSMPAdBreakInfo().apply { isPreroll = true })
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_START, VOOSMPAdInfo().apply { adTitle = "Spring sale" })
        // With a 20000 ms ad, 1000 lets the ad join, and 6000, 11000 and 16000 lie past the
        // quarter marks 5000, 10000 and 15000, for which the tests expect quartiles 1, 2 and 3.
        for (adPos in listOf(1000L, 6000L, 11000L, 16000L)) {
            adManager.sendTrackingEvent(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_PROGRESS,
                VOOSMPTrackingEventInfo(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_PROGRESS).apply {
                    isAd = true; this.adPos = adPos; duration = 20000
                })
            advance(300)
        }
        // End events take null info and give adStop, then adBreakStop.
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_END, null)
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_BREAK_END, null)

        val playlistOk = VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK
        player.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, playlistOk.value, 0,
            VOOSMPPlaylistData("http://cdn.example/movie/master.m3u8"))
        // Video 1372000 plus audio 128000 gives a reported bitrate of 1500000.
        player.playTracks(
            VOOSMPAssetProperty(linkedMapOf("width" to 1280, "height" to 720, "codec" to "H264", "bitrate" to "1372000 bps")),
            VOOSMPAssetProperty(linkedMapOf("codec" to "AAC", "bitrate" to "128000 bps")))
        player.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD, 0, 0, "http://cdn.example/movie/720p/seg1.ts")

        // PLAYING sends start; the join needs the position past 0 and looper time, as the next two
        // lines give.
        player.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value, 0, null)
        player.position = 500
        advance(100)
        // A param1 of 1 marks a buffer; 2 would mark a seek instead.
        player.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 1, 0, null)
        player.position = 8000
        player.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0, 0, null)
        player.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, VO_OSMP_STATE.VO_OSMP_STATE_PAUSED.value, 0, null)
        player.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value, 0, null)
        // At the full 120000 ms the stop carries playhead 120.0.
        player.position = 120000
        // Read before completion, since the tests expect a null rendition after the stop.
        println("rendition ${adapter.getRendition()}")
        player.sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0, null)
    }
}
