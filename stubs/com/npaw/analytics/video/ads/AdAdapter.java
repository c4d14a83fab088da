// Stand-in for the analytics SDK (host), which can't be had: the ad adapter base.
package com.npaw.analytics.video.ads;

import com.npaw.analytics.video.BaseAdapter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adds ad getters to each event's params and prefixes each event name with "ad" and a capital, so
 * "start" goes out as "adStart". An unknown ad position is resolved from whether the content has
 * joined.
 */
public abstract class AdAdapter<T> extends BaseAdapter<T> {
    public enum AdPosition { PRE, MID, POST, UNKNOWN }

    public AdAdapter(T player) { super(player); }

    public String getTitle() { return null; }
    public String getAdCreativeId() { return null; }
    public Boolean getIsAdSkippable() { return null; }
    public Boolean getIsAudioEnabled() { return null; }
    public Boolean getIsFullscreen() { return false; }
    public Integer getGivenBreaks() { return null; }
    public List<?> getBreaksTime() { return null; }
    public AdPosition getPosition() { return AdPosition.UNKNOWN; }

    public void fireQuartile(int quartile) {
        if (getFlags().isJoined.get()) send("quartile", params("quartile", String.valueOf(quartile)));
    }
    public void fireAdBreakStart() { if (getFlags().isAdBreakStarted.compareAndSet(false, true)) send("breakStart", null); }
    public void fireAdBreakStop() { if (getFlags().isAdBreakStarted.compareAndSet(true, false)) send("breakStop", null); }
    public void fireSkip() { fireStop(params("skipped", "true")); }
    public void fireClick(String url) { send("click", params("url", url)); }

    /** An unknown position is resolved from the content: before its join a preroll, after it a midroll. */
    private AdPosition resolvedPosition() {
        AdPosition position = getPosition();
        if (position != AdPosition.UNKNOWN || getVideoAdapter() == null) return position;
        return getVideoAdapter().getPlayerAdapter().getFlags().isJoined.get() ? AdPosition.MID : AdPosition.PRE;
    }

    @Override
    protected Map<String, String> getterParams() {
        Map<String, String> params = super.getterParams();
        params.putAll(params("title", getTitle(), "creativeId", getAdCreativeId(), "skippable", str(getIsAdSkippable()),
                "audio", str(getIsAudioEnabled()), "fullscreen", str(getIsFullscreen()),
                "position", resolvedPosition().name().toLowerCase(Locale.ROOT),
                "givenBreaks", str(getGivenBreaks()), "breaksTime", str(getBreaksTime())));
        return params;
    }

    @Override
    protected String eventName(String name) { return "ad" + Character.toUpperCase(name.charAt(0)) + name.substring(1); }
}
