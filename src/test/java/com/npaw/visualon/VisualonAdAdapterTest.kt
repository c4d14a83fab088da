/*
 * Checks how VisualonAdAdapter turns ad manager callbacks into ad events. It covers delegation to
 * app listeners, break cue points and positions, ad join and quartiles from progress ticks,
 * errors, tracking events, and which inputs leave ad state unchanged. Each test fires events on
 * the shared ad manager and lets the looper run where the adapter waits. It then reads the names
 * and params the VideoAdapter recorded.
 */
package com.npaw.visualon

import android.util.Log
import com.visualon.OSMPAdMgr.VOOSMPAdBreakInfo
import com.visualon.OSMPAdMgr.VOOSMPAdCuePointsInfo
import com.visualon.OSMPAdMgr.VOOSMPAdEventInfo
import com.visualon.OSMPAdMgr.VOOSMPAdEventListener
import com.visualon.OSMPAdMgr.VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID
import com.visualon.OSMPAdMgr.VOOSMPAdInfo
import com.visualon.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventInfo
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventListener
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class VisualonAdAdapterTest : Session() {
    /**
     * setUp sets one of the preroll, midroll or postroll flags.
     */
    private fun breakStart(setUp: VOOSMPAdBreakInfo.() -> Unit) =
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_BREAK_START, VOOSMPAdBreakInfo().apply(setUp))

    /**
     * The title and skippable flag come back on adStart, and the tracking test expects the
     * click-through URL on adClick.
     */
    private fun adStart() = adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_START, VOOSMPAdInfo().apply {
        adTitle = "Spring sale"
        isSkippable = true
        clickThroughUrl = "http://ads.test/click"
    })

    private fun progress(adPos: Long) = track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_PROGRESS) {
        this.adPos = adPos
        // A fixed 20000 ms duration puts the quarter marks at 5000, 10000 and 15000 ms.
        duration = 20000
    }

    @Test
    fun delegatesGetEachEventAndGiveTheirReturnCode() {
        // With no delegate set, events return ERR_NONE and handleVASTEvents gives false.
        assertEquals(VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE, adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_END, null))
        assertEquals(VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE, track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_MUTE))
        assertFalse(adAdapter.handleVASTEvents())

        val seen = mutableListOf<Any?>()
        // One object serves as both delegates and returns ERR_UNKNOWN, so the asserts can tell its
        // code apart from the adapter's default.
        val delegate = object : VOOSMPAdEventListener, VOOSMPTrackingEventListener {
            override fun onAdEvent(id: VO_OSMP_AD_EVENT_ID?, info: VOOSMPAdEventInfo?) =
                VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN.also { seen += id }
            override fun onTrackingEvent(id: VO_OSMP_TRACKING_EVENT_ID?, info: VOOSMPTrackingEventInfo?) =
                VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN.also { seen += id }
            override fun handleVASTEvents() = true
        }
        adAdapter.adEventListener = delegate
        adAdapter.adTrackingEventListener = delegate
        assertEquals(VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN, adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_END, null))
        assertEquals(VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN, track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_MUTE))
        assertTrue(adAdapter.handleVASTEvents())
        // Each event reached the delegate once, in the order sent.
        assertEquals(listOf(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_END, VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_MUTE), seen)
    }

    @Test
    fun breaksWithCuePoints() {
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_CUE_POINTS, VOOSMPAdCuePointsInfo().apply {
            adCuePoints = floatArrayOf(0f, 30000f, -1f)
        })
        breakStart { isPreroll = true }
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_BREAK_END, null)
        assertEquals(listOf("adBreakStart", "adBreakStop"), names())
        // Cue points in ms appear in seconds, so 30000 shows as 30.0 while -1 stays -1.0;
        // givenBreaks counts all three.
        assertEquals(listOf("3", "[0.0, 30.0, -1.0]"), last("adBreakStart").let { listOf(it["givenBreaks"], it["breaksTime"]) })
    }

    @Test
    fun breakPositions() {
        breakStart { isPreroll = true }
        // Each break is stopped before the next one, because fireAdBreakStart passes only while no
        // break is started.
        adAdapter.fireAdBreakStop()
        breakStart { isMidroll = true }
        adAdapter.fireAdBreakStop()
        breakStart { isPostroll = true }
        adAdapter.fireAdBreakStop()
        // After the content joins, a break flagged preroll still reports pre, and the test expects
        // the content's stop before adBreakStart.
        playAndJoin()
        breakStart { isPreroll = true }
        assertEquals(listOf("pre", "mid", "post", "pre"), events.filter { it.first == "adBreakStart" }.map { it.second["position"] })
        assertEquals(listOf("start", "join", "stop", "adBreakStart"), names().takeLast(4))
    }

    @Test
    fun adPlaybackWithQuartiles() {
        // adStop's playhead comes from this content position, so 7000 ms gives 7.0, not the ad's
        // last 16000.
        player.position = 7000
        adStart()
        progress(1000)
        // A nonzero ad position plus looper time gives adJoin, and quartiles need that join first.
        idle(20)
        for (adPos in listOf(6000L, 11000L, 16000L)) {
            progress(adPos)
            idle(300)
        }
        adManager.sendAdEvent(VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_END, null)
        assertEquals(listOf("adStart", "adJoin", "adQuartile", "adQuartile", "adQuartile", "adStop"), names())
        assertEquals(listOf("1", "2", "3"), events.mapNotNull { it.second["quartile"] })
        assertEquals(listOf("Spring sale", "true"), last("adStart").let { listOf(it["title"], it["skippable"]) })
        assertEquals("7.0", last("adStop")["playhead"])
        // The title is cleared once the ad ends.
        assertNull(adAdapter.title)

        adStart()
        progress(1000)
        idle(20)
        progress(16000)
        // Unregistering before the looper runs keeps the 16000 ms tick from giving a quartile, as
        // the assert below shows only adStart and adJoin.
        adAdapter.unregisterListeners()
        idle(300)
        assertEquals(listOf("adStart", "adJoin"), names().drop(6))
    }

    @Test
    fun noQuartilesBeforeJoinAndNoJoinAfterFatalError() {
        adStart()
        // At ad position 0 no adJoin comes even after 500 ms, and without a join fireQuartile
        // sends nothing.
        progress(0)
        idle(500)
        // The fatal error sends adError and then adStop, which clears the started flag, so the
        // later tick can neither join nor give a quartile.
        adAdapter.fireFatalError("AD_FAILED", "no media")
        progress(16000)
        idle(500)
        assertEquals(listOf("adStart", "adError", "adStop"), names())
    }

    @Test
    fun tracking() {
        playAndJoin()
        adStart()
        val ad: VOOSMPTrackingEventInfo.() -> Unit = {
            adPos = 4000
            duration = 15000
            assetUrl = "http://ads.test/ad.mp4"
            creativeId = "c-7"
        }
        // FULLSCREEN and MUTE before the join make adJoin carry fullscreen true and audio false,
        // with 4000 ms as playhead 4.0 and 15000 ms as duration 15.0.
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_FULLSCREEN, setUp = ad)
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_MUTE, setUp = ad)
        idle(20)
        // PAUSE and UNPAUSE give adPause and adResume; SUSPEND gives adClick then adPause, and
        // RESUME gives adResume.
        for (id in listOf("PAUSE", "UNPAUSE", "SUSPEND", "RESUME")) {
            track(VO_OSMP_TRACKING_EVENT_ID.valueOf("VO_OSMP_TRACKING_EVENT_$id"), setUp = ad)
        }
        val join = last("adJoin")
        assertEquals(
            listOf("4.0", "15.0", "http://ads.test/ad.mp4", "c-7", "true", "false"),
            listOf("playhead", "duration", "resource", "creativeId", "fullscreen", "audio").map { join[it] })
        assertEquals(listOf("adPause", "adResume", "adClick", "adPause", "adResume"), names().drop(4))
        assertEquals("http://ads.test/click", last("adClick")["url"])
        // The suspend's click leaves this VideoAdapter flag set.
        assertTrue(videoAdapter.skipNextGoingBackgroundOrDestroyingActivity.get())

        // SKIP_AD stops the ad with skipped true.
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_SKIP_AD)
        assertEquals("true", last("adStop")["skipped"])
        // A SEEK not flagged as an ad starts a content seek with its 30000 ms target, which the
        // player's SEEK_COMPLETE reports as playhead 30.0.
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_SEEK, isAd = false) { seekTarget = 30000 }
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE)
        assertEquals(listOf("seekBegin", "seekEnd"), names().takeLast(2))
        assertEquals("30.0", last("seekEnd")["playhead"])
    }

    @Test
    fun onlyAdEventsChangeAdState() {
        playAndJoin()
        // This ad MUTE sets playhead 2.0, creative c-1 and audio false; the next event is not
        // flagged as an ad, so it changes none of them.
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_MUTE) { adPos = 2000; creativeId = "c-1" }
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_UNMUTE, isAd = false) { adPos = 9000; creativeId = "c-2" }
        assertEquals(listOf(2.0, "c-1", false), listOf(adAdapter.playhead, adAdapter.adCreativeId, adAdapter.isAudioEnabled))

        // A blank creative id is stored as null.
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_PROGRESS) { creativeId = " " }
        assertNull(adAdapter.adCreativeId)
        // A negative seek target on an ad event starts no seek.
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_SEEK) { seekTarget = -5 }
        assertEquals(VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE,
            adManager.sendTrackingEvent(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_PAUSE, null))
        assertEquals(listOf("start", "join"), names())
        assertNull(adapter.seekTargetMS)
    }

    @Test
    fun trackingEventsAreLoggedAtVerbose() {
        // The logged line lists the id, event name, ad and live flags, the preroll flag by name,
        // the ad position, the skip flag and the ad id.
        track(VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_PROGRESS) { adPos = 4000; adId = "ad-1"; isPreroll = true }
        val log = ShadowLog.getLogsForTag("analytics").last()
        assertEquals(Log.VERBOSE, log.type)
        assertEquals("Received tracking id:ad-1 event:VO_OSMP_TRACKING_EVENT_PROGRESS IsAd: true; IsPreroll IsLive: false; " +
            "Ad Position: 4000; IsAdSkipped: false; Ad ID: ad-1;", log.msg)
    }
}
