/*
 * Gives each test class that extends it a player and an ad manager whose callbacks the tests fire
 * by hand. Before each test it wires fresh adapters to a VideoAdapter and records every event
 * passed on, in arrival order. The helpers send player callbacks, tracking events and looper time
 * in the shapes the tests reuse.
 */
package com.npaw.visualon

import com.npaw.analytics.video.VideoAdapter
import com.visualon.OSMPAdMgr.VOOSMPAdMgr
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventInfo
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import com.visualon.OSMPPlayerImpl.OSMPSyncLocal.OSMPPlayer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Both adapters joined to the host's video adapter as an app does, and the events it hands on. */
@RunWith(RobolectricTestRunner::class)
abstract class Session {
    /**
     * JUnit builds a new instance for each test, so each test gets its own player, ad manager and
     * events list.
     */
    val player = OSMPPlayer()
    val adManager = VOOSMPAdMgr()
    lateinit var adapter: VisualonAdapter
    lateinit var adAdapter: VisualonAdAdapter
    lateinit var videoAdapter: VideoAdapter
    val events = mutableListOf<Pair<String, Map<String, String>>>()

    @Before
    fun attach() {
        adapter = VisualonAdapter(player)
        adAdapter = VisualonAdAdapter(adManager)
        videoAdapter = VideoAdapter(adapter, adAdapter)
        videoAdapter.addEventListener { name, params -> events += name to params }
    }

    fun names() = events.map { it.first }
    /**
     * Returns the params of the latest event with that name, and throws NoSuchElementException
     * when none was sent.
     */
    fun last(name: String) = events.last { it.first == name }.second

    /**
     * param2 is fixed at 0 for every callback sent this way.
     */
    fun send(id: VO_OSMP_CB_EVENT_ID, param1: Int = 0, data: Any? = null) = player.sendEvent(id, param1, 0, data)
    fun state(state: VO_OSMP_STATE) = send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, state.value)
    fun idle(ms: Long = 100) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** PLAYING, then the position moves past 0 and the join timer ticks. */
    fun playAndJoin(position: Long = 1000) {
        state(VO_OSMP_STATE.VO_OSMP_STATE_PLAYING)
        // The default of 1000 ms shows up as playhead 1.0 in later events.
        player.position = position
        idle()
    }

    /**
     * isAd is set before setUp runs, so setUp can still change it.
     */
    fun track(id: VO_OSMP_TRACKING_EVENT_ID, isAd: Boolean = true, setUp: VOOSMPTrackingEventInfo.() -> Unit = {}) =
        adManager.sendTrackingEvent(id, VOOSMPTrackingEventInfo(id).apply { this.isAd = isAd; setUp() })
}
