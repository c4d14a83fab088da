// Stand-in for the analytics SDK (host), which can't be had: the content adapter base.
package com.npaw.analytics.video.player;

import com.npaw.analytics.video.BaseAdapter;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adds content getters to each event's params and pairs buffer and seek events on their flags, so
 * a begin needs a join and an end needs a begin.
 */
public abstract class PlayerAdapter<T> extends BaseAdapter<T> {
    public PlayerAdapter(T player) { super(player); }

    public String getUrlToParse() { return null; }
    public Long getBitrate() { return null; }
    public String getVideoCodec() { return null; }
    public String getAudioCodec() { return null; }
    public Double getFramesPerSecond() { return null; }
    public Boolean isLive() { return null; }

    public void fireBufferBegin() { pair(getFlags().isBuffering, true, "bufferBegin", null); }
    public void fireBufferEnd() { pair(getFlags().isBuffering, false, "bufferEnd", null); }
    public void fireSeekBegin() { pair(getFlags().isSeeking, true, "seekBegin", null); }
    public void fireSeekEnd() { fireSeekEnd(null); }
    public void fireSeekEnd(Map<String, String> params) { pair(getFlags().isSeeking, false, "seekEnd", params); }

    /** A begin passes only when joined and not begun; an end only when begun. */
    private void pair(AtomicBoolean flag, boolean begin, String name, Map<String, String> params) {
        if ((!begin || getFlags().isJoined.get()) && flag.compareAndSet(!begin, begin)) send(name, params);
    }

    @Override
    protected Map<String, String> getterParams() {
        Map<String, String> params = super.getterParams();
        params.putAll(params("urlToParse", getUrlToParse(), "bitrate", str(getBitrate()), "videoCodec", getVideoCodec(),
                "audioCodec", getAudioCodec(), "fps", str(getFramesPerSecond()), "live", str(isLive())));
        return params;
    }
}
