/*
 * Reports ad playback from a VisualON ad manager to the analytics ad adapter, turning its ad and
 * tracking callbacks into start, join, quartile, pause, resume, skip, click and stop events. Ad
 * events supply cue points, break positions and ad info. Tracking events keep the current ad's id,
 * asset URL, creative id, duration, playhead, skip and error values, plus mute and fullscreen
 * state, and the getter overrides report these ahead of the base class values. fireStart starts a
 * join timer that watches the playhead. Once join is detected it hands over to a quartile timer,
 * and fireStop clears the per-ad values for the next ad.
 */
package com.npaw.visualon

import android.text.TextUtils
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.core.util.Timer
import com.npaw.shared.extensions.Log
import com.visualon.OSMPAdMgr.VOOSMPAdBreakInfo
import com.visualon.OSMPAdMgr.VOOSMPAdCuePointsInfo
import com.visualon.OSMPAdMgr.VOOSMPAdEventInfo
import com.visualon.OSMPAdMgr.VOOSMPAdEventListener
import com.visualon.OSMPAdMgr.VOOSMPAdInfo
import com.visualon.OSMPAdMgr.VOOSMPAdMgr
import com.visualon.OSMPAdMgr.VOOSMPAdType
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventInfo
import com.visualon.OSMPAdMgr.VOOSMPTrackingEventListener

/**
 * Registers itself as both the ad event listener and the tracking event listener on the ad
 * manager. It then passes every callback on to the optional adEventListener and
 * adTrackingEventListener and returns their result codes, so the app still gets the events it
 * would have handled itself.
 */
class VisualonAdAdapter @JvmOverloads constructor(
    player: VOOSMPAdMgr?,
    var adEventListener: VOOSMPAdEventListener? = null,
    var adTrackingEventListener: VOOSMPTrackingEventListener? = null
) : AdAdapter<VOOSMPAdMgr>(player), VOOSMPAdEventListener, VOOSMPTrackingEventListener {

    private var joinTimer: Timer? = null
    private var isFirstQuartileFired: Boolean = false
    private var isSecondQuartileFired: Boolean = false
    private var quartileTimer: Timer? = null
    /**
     * True between a SUSPEND tracking event and the next RESUME. resetValues does not clear it.
     */
    var isSuspended: Boolean = false
        private set

    /**
     * Kotlin runs initializers and init blocks in declaration order, so the properties declared
     * below are assigned only after registerListeners returns; registerListeners must not depend
     * on them.
     */
    init {
        registerListeners()
    }

    private var cuePoints: FloatArray? = null
    private var adId: String? = null
    private var adAssetUrl: String? = null
    private var adCreativeId: String? = null
    private var adDuration: Long? = null
    private var isAdSkipped: Boolean? = null
    private var adPlayhead: Long? = null
    private var adError: Int? = null
    /**
     * Set on each break start and left in place after fireStop, so getPosition keeps reporting the
     * last break until the next one begins.
     */
    private var adBreakPosition: AdAdapter.AdPosition? = null
    private var adInfo: VOOSMPAdInfo? = null
    private var isFullScreen: Boolean? = null
    private var isMute: Boolean? = null

    // Replacing a timer destroys the previous one
    private var _joinTimer: Timer?
        get() = joinTimer
        set(value) {
            // Destroying the old timer before storing the new one keeps a replaced timer from
            // ticking on unseen.
            joinTimer?.destroy()
            joinTimer = value
        }

    private var _quartileTimer: Timer?
        get() = quartileTimer
        set(value) {
            quartileTimer?.destroy()
            quartileTimer = value
        }

    // Polls the playhead and fires each quartile once it is passed
    private fun createQuartileTimer(): Timer {
        // The when takes only the first matching branch, so each tick fires at most one quartile.
        // With duration 20 and playhead already at 16, the ticks fire quartile 1 (16 > 5), then 2
        // (16 > 10), then 3 (16 > 15). The third has no flag, and stopping the timer is what keeps
        // it from firing again.
        return Timer(timerEvent = object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                // Uses the overridden duration and playhead getters, which are in seconds when the
                // tracking events supplied values; a null from either skips the tick.
                duration?.let { duration ->
                    playhead?.let { playhead ->
                        when {
                            (playhead > duration * 0.25) && !isFirstQuartileFired -> {
                                fireQuartile(1)
                                isFirstQuartileFired = true
                            }
                            (playhead > duration * 0.50) && !isSecondQuartileFired -> {
                                fireQuartile(2)
                                isSecondQuartileFired = true
                            }
                            (playhead > duration * 0.75) -> {
                                fireQuartile(3)
                                _quartileTimer?.stop()
                            }
                        }
                    }
                }
            }
        }, interval = 100)
    }

    override fun registerListeners() {
        // The base registration runs before the ad manager's listeners are replaced with this
        // adapter.
        super.registerListeners()
        player?.setAdEventListener(this)
        player?.setTrackingEventListener(this)
    }

    /**
     * Assigning through _joinTimer destroys any join timer left from an earlier ad before the new
     * one starts.
     */
    private fun initJoinTime() {
        _joinTimer = createJoinTimer()
        _joinTimer?.start()
    }

    override fun fireFatalError(code: String?, msg: String?, errorMetadata: String?, exception: Exception?) {
        super.fireFatalError(code, msg, errorMetadata, exception)
        // Stops the join timer so that a join cannot be reported after a fatal error.
        _joinTimer?.stop()
    }

    // Join is detected as soon as the playhead moves past zero
    private fun createJoinTimer(): Timer {
        return Timer(timerEvent = object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                // A null or zero playhead means playback has not started, so the timer keeps
                // polling.
                playhead?.takeIf { it > 0 }
                    ?.let { joinAndStopTimer() }
            }
        },
            interval = 20
        )
    }

    /**
     * Join is fired before the join timer stops, and quartile tracking starts only after join.
     * Replacing _quartileTimer destroys the previous ad's timer.
     */
    private fun joinAndStopTimer() {
        fireJoin()
        Log.analytics.debug("Detected join time at playhead: $playhead")
        _joinTimer?.stop()
        _quartileTimer = createQuartileTimer()
        _quartileTimer?.start()
    }

    override fun unregisterListeners() {
        // Setting null destroys the join and quartile timers through their setters.
        _joinTimer = null
        _quartileTimer = null
        super.unregisterListeners()
    }

    /**
     * Stops the join timer but does not destroy it, and leaves the quartile timer, break position,
     * cue points, mute, fullscreen and suspend state untouched; only the per-ad fields are
     * cleared.
     */
    private fun resetValues() {
        _joinTimer?.stop()
        isFirstQuartileFired = false
        isSecondQuartileFired = false
        adInfo = null
        adId = null
        adAssetUrl = null
        adCreativeId = null
        adDuration = null
        isAdSkipped = null
        adPlayhead = null
        adError = null
    }

    override fun getAdapterVersion(): String {
        return "7.3.9"
    }

    override fun getPlayerName(): String {
        return "VisualON"
    }

    override fun getResource(): String? {
        return adAssetUrl ?: super.getResource()
    }

    override fun getPosition(): AdAdapter.AdPosition {
        return adBreakPosition ?: super.getPosition()
    }

    override fun fireStop(params: MutableMap<String, String>?) {
        // A map passed in by the caller is changed in place.
        val stopParams: MutableMap<String, String> = params ?: mutableMapOf()
        // The playhead added here comes from the content player adapter, not from this adapter's
        // ad playhead.
        videoAdapter?.playerAdapter?.playhead?.let {
            stopParams["playhead"] = it.toString()
        }

        super.fireStop(stopParams)

        // Values are cleared only after super.fireStop, so the stop event still reads the ad's
        // duration, id and playhead.
        resetValues()
    }

    override fun fireStart(params: MutableMap<String, String>?) {
        super.fireStart(params)
        // The join timer starts after the start event has been sent.
        initJoinTime()
    }

    override fun getGivenBreaks(): Int? {
        var givenBreaks = super.getGivenBreaks()
        // Once cue points arrive their count replaces the base value; an empty array gives 0.
        cuePoints?.let { givenBreaks = it.size }
        return givenBreaks
    }

    override fun getBreaksTime(): List<*>? {
        var breaksTime = super.getBreaksTime()
        cuePoints?.let { times ->
            val timesList = mutableListOf<Double>()
            times.forEach { time ->
                timesList.add(if (time > 0) time.toDouble() / 1000 else time.toDouble())
            }
            breaksTime = timesList
        }
        return breaksTime
    }

    override fun getTitle(): String? {
        return adInfo?.adTitle ?: super.getTitle()
    }

    override fun onAdEvent(id: VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID?, info: VOOSMPAdEventInfo?):
            VOOSMPAdType.VO_OSMP_AD_RETURN_CODE {
        Log.analytics.debug("AdFlowFragment: Received tracking onAdEvent: id" + id + "info:" + info)

        when (id) {
            VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_CUE_POINTS -> {
                (info as? VOOSMPAdCuePointsInfo)?.let {
                    cuePoints = it.adCuePoints
                }
            }
            VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_BREAK_START -> {
                val adBreakInfo: VOOSMPAdBreakInfo? = info as? VOOSMPAdBreakInfo
                when {
                    adBreakInfo?.isPreroll == true -> {
                        // A preroll that arrives while the content view has already joined first
                        // stops that content view and then opens the ad break.
                        if (videoAdapter?.playerAdapter?.flagsState?.isJoined == true)
                            videoAdapter?.playerAdapter?.fireStop()
                        adBreakPosition = AdAdapter.AdPosition.PRE
                    }
                    adBreakInfo?.isMidroll == true -> {
                        adBreakPosition = AdAdapter.AdPosition.MID
                    }
                    adBreakInfo?.isPostroll == true -> {
                        adBreakPosition = AdAdapter.AdPosition.POST
                    }
                    else -> {
                        adBreakPosition = AdAdapter.AdPosition.UNKNOWN
                    }
                }

                fireAdBreakStart()

            }
            VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_BREAK_END -> {
                fireAdBreakStop()
            }
            VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_START -> {
                // adInfo is stored before fireStart so the title and skippable values are there
                // when the start event reads them; info of another type leaves it null.
                adInfo = info as? VOOSMPAdInfo
                fireStart()
            }
            VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID.VO_OSMP_AD_EVENT_AD_END -> {
                fireStop()
            }
            else -> {

            }
        }

        // Without a delegate listener, every ad event is acknowledged with VO_OSMP_AD_ERR_NONE.
        return adEventListener?.onAdEvent(id, info)
            ?: VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE
    }

    override fun handleVASTEvents(): Boolean {
        // Without a delegate, VAST event handling is reported as off.
        return adTrackingEventListener?.handleVASTEvents() ?: false
    }

    override fun onTrackingEvent(
        id: VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID?,
        info: VOOSMPTrackingEventInfo?
    ): VOOSMPAdType.VO_OSMP_AD_RETURN_CODE {
        info?.let { dumpEvent(it) }
        // Ad fields and the state events below are handled only for ad tracking info; content
        // tracking events are only logged.
        if (info != null && info.isAd) {
            adPlayhead = info.adPos
            if (info.adId != this.adId)
                this.adId = info.adId
            if (info.assetUrl != this.adAssetUrl)
                this.adAssetUrl = info.assetUrl
            if (info.creativeId != this.adCreativeId)
                this.adCreativeId = info.creativeId
            // A negative duration is unknown and keeps the earlier one.
            if (info.duration >= 0 && (adDuration == null || (info.duration != adDuration)))
                this.adDuration = info.duration
            if (info.isAdSkipped != this.isAdSkipped)
                this.isAdSkipped = info.isAdSkipped
            // A VAST error code of -1 is skipped, so the last real error code is kept.
            if (info.vastErrorCode != -1)
                this.adError = info.vastErrorCode

            when (id) {
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_EXIT_FULLSCREEN -> isFullScreen =
                    false
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_FULLSCREEN -> isFullScreen =
                    true
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_MUTE -> isMute =
                    true
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_UNMUTE -> isMute =
                    false
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_PAUSE -> firePause()
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_UNPAUSE -> fireResume()
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_SKIP_AD -> fireSkip()
                // A suspend reports a click with the ad's click-through URL, then sets the video
                // adapter's flag to skip its next background or destroy handling, then pauses.
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_SUSPEND -> {
                    fireClick(adInfo?.clickThroughUrl)
                    videoAdapter?.skipNextGoingBackgroundOrDestroyingActivity?.set(true)
                    firePause()
                    isSuspended = true
                }
                VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_RESUME -> {
                    fireResume()
                    isSuspended = false
                }
                else -> {
                }
            }
        }
        // Seeks are handled for ad and content tracking events alike. A negative target is
        // ignored, and the seek is passed on only when the content adapter is a VisualonAdapter.
        if (id == VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_SEEK) {
            info?.seekTarget?.takeIf { it >= 0 }?.also { tgt ->
                val adapter = videoAdapter?.playerAdapter as? VisualonAdapter
                adapter?.seekTargetMS = tgt.toDouble()
                adapter?.fireSeekBegin()
            }
        }
        return adTrackingEventListener?.onTrackingEvent(id, info)
            ?: VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE
    }

    override fun getDuration(): Double? {
        return adDuration?.let {
            // Milliseconds to seconds, so 15000 becomes 15.0.
            it.toDouble() / 1000
        } ?: super.getDuration()
    }

    override fun getAdCreativeId(): String? {
        // A blank creative id falls back to the base value.
        return adCreativeId?.takeIf { it.isNotBlank() } ?: super.getAdCreativeId()
    }

    override fun getIsAdSkippable(): Boolean? {
        return adInfo?.isSkippable ?: super.getIsAdSkippable()
    }

    override fun getIsAudioEnabled(): Boolean? {
        // Audio counts as enabled when the last tracking event was an unmute. Before any mute
        // event the base value is used.
        return isMute?.let { !it } ?: super.getIsAudioEnabled()
    }

    override fun getIsFullscreen(): Boolean {
        return isFullScreen ?: super.getIsFullscreen()
    }

    override fun getPlayhead(): Double? {
        // Ad position in milliseconds becomes seconds, so 7500 becomes 7.5.
        return adPlayhead?.let {
            it.toDouble() / 1000
        } ?: super.getPlayhead()
    }

    /**
     * Builds a verbose log line for one tracking event. Numeric fields are appended only when they
     * are not negative, and part number only when it is positive. Start flags are listed only on a
     * period start and end flags only on a period end, never both.
     */
    private fun dumpEvent(info: VOOSMPTrackingEventInfo) {
        var str: String = info.type.name + " IsAd: " + (if (info.isAd) "true;" else "false;")
        if (info.isPreroll) {
            str += " IsPreroll"
        }
        if (info.isMidroll) {
            str += " IsMidroll"
        }
        if (info.isPostroll) {
            str += " IsPostroll"
        }
        if (info.isPeriodStart) {
            str += " IsPeriodStart"
            if (info.isVideoStart) {
                str += " IsVideoStart"
            }
            if (info.isContentStart) {
                str += " IsContentStart"
            }
            if (info.isAdBreakStart) {
                str += " IsAdBreakStart"
            }
        } else if (info.isPeriodEnd) {
            str += " IsPeriodEnd"
            if (info.isVideoEnd) {
                str += " IsVideoEnd"
            }
            if (info.isContentEnd) {
                str += " IsContentEnd"
            }
            if (info.isAdBreakEnd) {
                str += " IsAdBreakEnd"
            }
        }
        if (info.isContentToContent) {
            str += " IsContentToContent"
        }
        str += " IsLive: " + if (info.isLive) "true;" else "false;"
        info.triggerReachedPosition.takeIf { it >= 0 }?.also { pos ->
            str += " Triggered when reaching position: $pos" + ';'
        }
        info.triggerViewedPercentage.takeIf { it >= 0 }?.also { pct ->
            str += " Triggered when viewed: $pct%;"
        }

        info.duration.takeIf { it >= 0 }?.also { dur ->
            str += " Duration: $dur" + ';'
        }

        info.currPos.takeIf { it >= 0 }?.also { currPos ->
            str += " Curr Position: $currPos" + ';'
        }

        info.adPos.takeIf { it >= 0 }?.also { adPos ->
            str += " Ad Position: $adPos" + ';'
        }

        info.contentPos.takeIf { it >= 0 }?.also { contPos ->
            str += " Content Position: $contPos" + ';'
        }

        info.seekTarget.takeIf { it >= 0 }?.also { tgt ->
            str += " Seek Target: $tgt" + ';'
        }
        str += " IsAdSkipped: " + if (info.isAdSkipped) "true;" else "false;"
        info.assetUrl?.takeIf { !TextUtils.isEmpty(it) }?.also {
            str += " Asset URL: $it" + ';'
        }
        val id = info.adId
        id?.takeIf { !TextUtils.isEmpty(it) }?.also {
            str += " Ad ID: $it" + ';'
        }
        info.creativeId?.takeIf { !TextUtils.isEmpty(it) }?.also {
            str += " Creative ID: $it" + ';'
        }
        info.vastErrorCode.takeIf { it >= 0 }?.also {
            str += " VAST/VMAP Error code: $it" + ';'
        }
        info.vastTrackingUrl?.takeIf { !TextUtils.isEmpty(it) }?.also {
            str += " Tracking URL: $it" + ';'
        }
        // "out of" is added only when the part number is positive too.
        info.partNumber.takeIf { it > 0 }?.also { pn ->
            str += " Part $pn"
            info.totalParts.takeIf { it > 0 }?.also { tp ->
                str += " out of $tp"
            }
            str += ';'
        }
        info.openCompleteStatus.takeIf { it >= 0 }?.also { oc ->
            str += " OpenComplete Status: $oc (${if(oc == 0) {"OK"} else {"Failed"}});"

        }
        // Here id holds the ad id read from info, not the tracking event id.
        Log.analytics.verbose("Received tracking id:" + id + " event:" + str)
    }
}
