/*
 * Turns VisualON player callbacks into analytics events (buffering, seeks, play states, join,
 * stop, errors) and reports stream details such as codecs, bitrate, rendition, duration and
 * playhead. Construction registers a single listener object, either by adding it through
 * reflection to the list held in `mVOCommonPlayerListeners` when `osmpp` is set, or through
 * `setOnEventListener` otherwise. That listener maps each event to a fire call and then forwards
 * it to the optional caller-supplied listener. Join is fired either on a render-start event or by
 * a polling timer that watches the playhead. Codec and bitrate values are refreshed on every
 * segment download and cleared by `resetValues` after each stop. Calls into the player run through
 * `TaskUtil.runSyncIn` on the looper captured when the adapter is built.
 */
package com.npaw.visualon

import android.os.Looper
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.core.util.StringUtil
import com.npaw.core.util.Timer
import com.npaw.core.util.thread.TaskUtil
import com.npaw.shared.extensions.Log
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOOSMPPlaylistData
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE
import com.visualon.OSMPPlayerImpl.OSMPSyncLocal.OSMPPlayer

open class VisualonAdapter : PlayerAdapter<VOCommonPlayer> {

    private var osmpp: OSMPPlayer? = null
    /**
     * Optional listener that receives every event and sync event after this adapter has handled
     * it.
     */
    var voCommonPlayerListener: VOCommonPlayerListener? = null
    private var joinTimer: Timer? = null

    /**
     * Baseline for join detection; it is only ever set to 0.0 here, so any positive playhead
     * counts as playback having advanced.
     */
    private var startPlayhead: Double = 0.0

    private var videoCodecs: String? = null
    private var audioCodecs: String? = null
    private var instantBitrate: Long? = null
    private var width: Int? = null
    private var height: Int? = null
    private var uri: String? = null
    private var latestSegmentURL: String? = null

    /**
     * Seek target in milliseconds, taken from `param1` of the source seek-complete event and
     * reported by `fireSeekEnd` as seconds.
     */
    var seekTargetMS: Double? = null

    /**
     * Looper of the thread that builds the adapter; player queries are run on it.
     */
    private val looper: Looper? = Looper.myLooper()

    @JvmOverloads
    constructor(player: VOCommonPlayer?, voCommonPlayerListener: VOCommonPlayerListener? = null) : super(
        player
    ) {
        this.voCommonPlayerListener = voCommonPlayerListener
        registerListeners()
    }

    @JvmOverloads
    constructor(osmpp: OSMPPlayer?, voCommonPlayerListener: VOCommonPlayerListener? = null) : this(
        osmpp?.player, voCommonPlayerListener
    ) {
        // Assigned only after the delegated constructor, and therefore its `registerListeners`
        // call, has finished.
        this.osmpp = osmpp
    }

    override fun registerListeners() {
        super.registerListeners()

        if (osmpp != null) {
            // OSMPPlayer keeps its listeners in a private list, so the adapter's listener is added to it directly
            try {
                val listenersField = OSMPPlayer::class.java.getDeclaredField("mVOCommonPlayerListeners")
                listenersField.isAccessible = true
                // A failed cast yields null, and then nothing is added.
                val listeners = listenersField.get(player) as? MutableList<Any>
                listeners?.add(onPlayerEvent)
            } catch (notFound: NoSuchFieldException) {
                notFound.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        } else {
            TaskUtil.runSyncIn(looper) {
                player?.setOnEventListener(onPlayerEvent)
            }
        }

        // A new join timer is created on every registration, replacing any earlier one.
        joinTimer = createJoinTimer()
    }

    private fun getPlayerInfo() {
        // Locals captured by the lambda below; they start at 0 so a missing audio or video bitrate
        // adds nothing to the sum.
        var videoBitrate: Long = 0
        var audioBitrate: Long = 0
        TaskUtil.runSyncIn(looper) {

            player?.playingAsset?.videoIndex?.let { videoIndex ->
                player?.getVideoProperty(videoIndex)?.let {
                    for (j in 0 until it.propertyCount) {
                        // Width and height become null when the value is not numeric; for bitrate
                        // only the text before the first space is parsed, e.g. "1500 kbps" gives
                        // 1500 and unparseable text gives 0.
                        when (it.getKey(j)) {
                            "width" -> width = it.getValue(j).toString().toIntOrNull()
                            "height" -> height = it.getValue(j).toString().toIntOrNull()
                            "codec" -> videoCodecs = it.getValue(j).toString()
                            "bitrate" -> videoBitrate = it.getValue(j).toString().substringBefore(" ").toLongOrNull() ?: 0
                        }
                    }
                }
            }

            player?.playingAsset?.audioIndex?.let { audioIndex ->
                player?.getAudioProperty(audioIndex)?.let {
                    for (j in 0 until it.propertyCount) {
                        when (it.getKey(j)) {
                            "codec" -> audioCodecs = it.getValue(j).toString()
                            "bitrate" -> audioBitrate = it.getValue(j).toString().substringBefore(" ").toLongOrNull() ?: 0
                        }
                    }
                }
            }

            // Because the locals default to 0, this is 0 rather than null when no bitrate is
            // reported, so `getBitrate` then returns 0 instead of the base value.
            instantBitrate = audioBitrate + videoBitrate
        }
    }

    override fun fireFatalError(
        code: String?,
        msg: String?,
        errorMetadata: String?,
        exception: Exception?
    ) {
        super.fireFatalError(code, msg, errorMetadata, exception)
        // Stops join polling so that a fatal error is not followed by a join.
        joinTimer?.stop()
    }

    private fun createJoinTimer(): Timer {
        return Timer(object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                // For live streams the timer is stopped, but this same tick still checks the
                // playhead and can fire join.
                if (isLive() == true) {
                    joinTimer?.stop()
                }
                getPlayhead()?.let {
                    // With `startPlayhead` at 0.0, a playhead of, say, 0.02 seconds already
                    // triggers join.
                    if (it > startPlayhead) {
                        joinAndStopTimer()
                    }
                }
            }
        }, 20)
    }

    /**
     * Reached both from the timer and from audio and video render-start events, so it may run more
     * than once per view.
     */
    private fun joinAndStopTimer() {
        fireJoin()
        Log.analytics.debug("Detected join time at playhead: ${getPlayhead()}")
        joinTimer?.stop()
    }

    override fun unregisterListeners() {
        // The timer is stopped and dropped before the base class unregisters.
        joinTimer?.stop()
        joinTimer = null
        super.unregisterListeners()

        if (osmpp != null) {
            try {
                val listenersField = OSMPPlayer::class.java.getDeclaredField("mVOCommonPlayerListeners")
                listenersField.isAccessible = true
                val listeners = listenersField.get(player) as? MutableList<Any>
                listeners?.remove(onPlayerEvent)
            } catch (e: Throwable) { }
        }
    }

    /**
     * Runs after each stop so that the next view does not report the previous view's codecs, URLs,
     * bitrate or seek target.
     */
    private fun resetValues() {
        joinTimer?.stop()
        startPlayhead = 0.0

        videoCodecs = null
        audioCodecs = null
        instantBitrate = null
        width = null
        height = null
        uri = null
        latestSegmentURL = null

        seekTargetMS = null
    }

    override fun fireSeekEnd(params: MutableMap<String, String>?) {
        var seekEndParams = params
        if (seekEndParams == null) {
            seekEndParams = HashMap()
        }
        // Overrides any playhead passed in; for example, a target of 65000 ms is reported as
        // "65.0".
        if (seekTargetMS != null) {
            seekEndParams["playhead"] = (seekTargetMS!!/1000).toString()
        }
        super.fireSeekEnd(seekEndParams)
        // Cleared so that a later seek end without a new target falls back to the base playhead.
        seekTargetMS = null
    }

    override fun getPlayerVersion(): String? =
        TaskUtil.runSyncIn(looper) { "VisualON-${player?.osVersion}" }

    override fun getAdapterVersion(): String = "7.3.9"

    override fun getPlayerName(): String = "VisualON"

    override fun isLive(): Boolean? =
        TaskUtil.runSyncIn(looper) { player?.isLiveStreaming } ?: false

    override fun getVideoCodec(): String? = videoCodecs ?: super.getVideoCodec()

    override fun getAudioCodec(): String? = audioCodecs ?: super.getAudioCodec()

    override fun getBitrate(): Long? = instantBitrate ?: super.getBitrate()

    override fun getFramesPerSecond(): Double? {
        return getFPS() ?: super.getFramesPerSecond()
    }

    override fun getUrlToParse(): String? {
        return latestSegmentURL ?: super.getUrlToParse()
    }

    override fun getResource(): String? {
        return uri ?: super.getResource()
    }

    override fun getDuration(): Double? {
        return TaskUtil.runSyncIn(looper) {
            // The player reports milliseconds, so 120000 becomes 120.0 seconds; a null player
            // falls back to the base duration.
            player?.let { it.duration?.toDouble()?.div(1000) }
        } ?: super.getDuration()
    }

    override fun getPlayhead(): Double? {
        // Live streams use the base playhead; otherwise the player position is converted from ms
        // to seconds.
        return if (isLive() == true)
            super.getPlayhead()
        else TaskUtil.runSyncIn(looper) {
            player?.let { it.position?.toDouble()?.div(1000) }
        } ?: super.getPlayhead()
    }

    fun getRendition(): String? {
        // Returns a rendition only when width, height and bitrate are all known from
        // `getPlayerInfo`.
        return if (instantBitrate != null && height != null && width != null)
            StringUtil.rendition(
                width!!,
                height!!,
                instantBitrate!!
            ) else null
    }

    private val onPlayerEvent = object : VOCommonPlayerListener {
        override fun onVOEvent(
            eventId: VO_OSMP_CB_EVENT_ID?,
            param1: Int,
            param2: Int,
            data: Any?
        ): VO_OSMP_RETURN_CODE {
            Log.analytics.debug("OnVOEvent: ${eventId?.name}, $param1, $param2, $data")
            when (eventId) {
                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_START_BUFFER,
                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER -> {
                    // A `param1` of 1 means buffering and 2 starts a seek; other values are
                    // ignored.
                    when (param1) {
                        1 -> { //Buffering
                            fireBufferBegin()
                        }

                        2 -> {
                            fireSeekBegin()
                        }
                    }
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER,
                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER -> {
                    // Stopping the buffer closes both a pending seek and a pending buffer, with
                    // the seek ended first.
                    fireSeekEnd()
                    fireBufferEnd()
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED -> {
                    // Yields null when there is no ad adapter or it is not a `VisualonAdAdapter`;
                    // any exception during the lookup also gives null.
                    val visualonAdAdapter = runCatching { videoAdapter?.adAdapter as? VisualonAdAdapter }.getOrNull()

                    // State changes are ignored only while a VisualON ad adapter is suspended; a
                    // null adapter counts as not suspended.
                    if (visualonAdAdapter?.isSuspended != true) {
                        when (param1) {
                            // Opening is not reported
                            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING.value -> {
                            }

                            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value -> {
                                // Every playing state resumes, starts and restarts join polling,
                                // so returning from pause also restarts the timer.
                                fireResume()
                                fireStart()
                                joinTimer?.start()
                            }

                            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED.value -> {
                                firePause()
                            }

                            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED.value,
                            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED.value,
                            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED.value -> {
                                fireStop()
                            }
                        }
                    }
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START,
                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_RENDER_START -> {
                    joinAndStopTimer()
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE -> {
                    // Completion reports a stop only once join has happened.
                    if (flags.isJoined.get()) {
                        fireStop()
                    }
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE -> {
                    fireSeekEnd()
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_SEEK_COMPLETE -> {
                    // A null adapter or null flags state makes this comparison fail, so the seek
                    // is ignored, just as it is once an ad break has started.
                    if (videoAdapter?.flagsState?.isAdBreakStarted == false) {
                        fireSeekBegin()
                        seekTargetMS = param1.toDouble()
                    }
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR -> {
                    val msg = "VO_OSMP_CB_ERROR[${VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR}]"
                    fireError("VO_OSMP_CB_ERROR", msg)
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_RTSP_ERROR -> {
                    val msg = "VO_OSMP_SRC_CB_RTSP_ERROR[${VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_RTSP_ERROR}] - ${VOCommonPlayerListener.VO_OSMP_SRC_RTSP_ERROR.valueOf(param1).name}[$param1]"
                    // The name of the RTSP error enum value that matches `param1` is used as the
                    // error code.
                    fireError(VOCommonPlayerListener.VO_OSMP_SRC_RTSP_ERROR.valueOf(param1).name, msg)
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR -> {
                    val msg = "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR[${VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR}] - ${VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.valueOf(param1).name}[$param1]"
                    // A streaming download failure is reported as fatal, which also stops the join
                    // timer; other adaptive streaming errors are non-fatal.
                    if (param1 == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.value) {
                        fireFatalError(VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.name, msg)
                    } else {
                        fireError(VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.valueOf(param1).name, msg)
                    }
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO -> {
                    if (param1 == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK.value) {
                        // On a successful playlist download, `data` is cast to
                        // `VOOSMPPlaylistData` and its root URL becomes the reported resource.
                        uri = (data as VOOSMPPlaylistData).rootUrl
                    }
                }

                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD -> {
                    // Each segment download records its URL for parsing and re-reads codec, size
                    // and bitrate from the current assets.
                    latestSegmentURL = data.toString()
                    getPlayerInfo()
                }

                else -> {
                }
            }
            // The caller's listener sees every event after it has been handled, and its return
            // value is not used.
            voCommonPlayerListener?.onVOEvent(eventId, param1, param2, data)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
        }

        override fun onVOSyncEvent(
            eventId: VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID?,
            param1: Int,
            param2: Int,
            data: Any?
        ): VO_OSMP_RETURN_CODE {
            Log.analytics.debug("OnVOSyncEvent: ${eventId?.name}, $param1, $param2, $data")
            voCommonPlayerListener?.onVOSyncEvent(eventId, param1, param2, data)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
        }
    }

    private fun getFPS(): Double? {
        return TaskUtil.runSyncIn(looper) {
            player?.analyticsFPS
        }.let {
            // An FPS of 0.0 is treated as unknown, so `getFramesPerSecond` falls back to the base
            // value.
            if (it == 0.0) null
            else it
        }
    }

    override fun fireStop(params: MutableMap<String, String>?) {
        // A null map is replaced by a new one so that playhead and bitrate can always be attached.
        val stopParams = params ?: HashMap()
        getPlayhead()?.let { stopParams["playhead"] = it.toString() }
        getBitrate()?.let { stopParams["bitrate"] = it.toString() }
        super.fireStop(stopParams)
        // Values are cleared only after the stop has been sent, so the playhead and bitrate read
        // above still reflect the finished view.
        resetValues()
    }
}
