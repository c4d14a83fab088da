// Stand-in for the analytics SDK (host), which can't be had: the adapter base with its state machine.
package com.npaw.analytics.video;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps one adapter's playback flags as atomic booleans and turns each fire call into a named
 * event only when the flags allow it, such as join only after start and resume only after pause.
 * fireStop clears every flag but the ad-break one. send merges the getters' non-null values with
 * the event's own params and hands them to the attached VideoAdapter, dropping the event when none
 * is attached.
 */
public abstract class BaseAdapter<T> {
    public static class Flags {
        public final AtomicBoolean isStarted = new AtomicBoolean(), isJoined = new AtomicBoolean(),
                isPaused = new AtomicBoolean(), isBuffering = new AtomicBoolean(),
                isSeeking = new AtomicBoolean(), isAdBreakStarted = new AtomicBoolean();
    }

    public static class FlagsState {
        public final boolean isJoined, isAdBreakStarted;

        public FlagsState(boolean isJoined, boolean isAdBreakStarted) {
            this.isJoined = isJoined;
            this.isAdBreakStarted = isAdBreakStarted;
        }
    }

    private final T player;
    private final Flags flags = new Flags();
    private VideoAdapter videoAdapter;

    public BaseAdapter(T player) { this.player = player; }

    public T getPlayer() { return player; }
    public Flags getFlags() { return flags; }
    public FlagsState getFlagsState() { return new FlagsState(flags.isJoined.get(), flags.isAdBreakStarted.get()); }
    public VideoAdapter getVideoAdapter() { return videoAdapter; }
    public void setVideoAdapter(VideoAdapter videoAdapter) { this.videoAdapter = videoAdapter; }

    public void registerListeners() { }
    public void unregisterListeners() { }

    public Double getPlayhead() { return null; }
    public Double getDuration() { return null; }
    public String getResource() { return null; }
    public String getPlayerName() { return null; }
    public String getPlayerVersion() { return null; }
    public String getAdapterVersion() { return null; }

    public void fireStart() { fireStart(null); }
    public void fireStart(Map<String, String> params) {
        if (flags.isStarted.compareAndSet(false, true)) send("start", params);
    }
    public void fireJoin() { fireJoin(null); }
    public void fireJoin(Map<String, String> params) {
        if (flags.isStarted.get() && flags.isJoined.compareAndSet(false, true)) send("join", params);
    }
    public void firePause() { firePause(null); }
    public void firePause(Map<String, String> params) {
        if (flags.isJoined.get() && flags.isPaused.compareAndSet(false, true)) send("pause", params);
    }
    public void fireResume() { fireResume(null); }
    public void fireResume(Map<String, String> params) {
        if (flags.isPaused.compareAndSet(true, false)) send("resume", params);
    }
    public void fireStop() { fireStop(null); }
    public void fireStop(Map<String, String> params) {
        if (!flags.isStarted.get()) return;
        send("stop", params);
        for (AtomicBoolean flag : new AtomicBoolean[]{flags.isStarted, flags.isJoined, flags.isPaused, flags.isBuffering, flags.isSeeking}) {
            flag.set(false);
        }
    }
    public void fireError(String code, String msg) { send("error", params("errorCode", code, "errorMessage", msg)); }
    public void fireFatalError(String code, String msg) { fireFatalError(code, msg, null, null); }
    public void fireFatalError(String code, String msg, String errorMetadata, Exception exception) {
        fireError(code, msg);
        fireStop();
    }

    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** The params an event carries from this adapter's getters; null values are left out. */
    protected Map<String, String> getterParams() {
        return params("playhead", str(getPlayhead()), "duration", str(getDuration()), "resource", getResource(),
                "playerName", getPlayerName(), "playerVersion", getPlayerVersion(), "adapterVersion", getAdapterVersion());
    }

    protected static String str(Object value) { return value == null ? null : value.toString(); }

    protected String eventName(String name) { return name; }

    protected void send(String name, Map<String, String> params) {
        Map<String, String> all = getterParams();
        if (params != null) all.putAll(params);
        if (videoAdapter != null) videoAdapter.onEvent(eventName(name), all);
    }
}
