// Stand-in for the analytics SDK (host), which can't be had: the app's entry. It hands each event to the
// app's listeners and logs it, in place of the request sender: no network.
package com.npaw.analytics.video;

import android.util.Log;
import com.npaw.analytics.video.ads.AdAdapter;
import com.npaw.analytics.video.player.PlayerAdapter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Joins a content adapter and an optional ad adapter by attaching itself to each when constructed,
 * then logs every event they send and passes it to each added listener in turn.
 */
public class VideoAdapter {
    public interface EventListener {
        void onEvent(String name, Map<String, String> params);
    }

    private final PlayerAdapter<?> playerAdapter;
    private final AdAdapter<?> adAdapter;
    private final AtomicBoolean skipNextGoingBackgroundOrDestroyingActivity = new AtomicBoolean();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public VideoAdapter(PlayerAdapter<?> playerAdapter) { this(playerAdapter, null); }

    public VideoAdapter(PlayerAdapter<?> playerAdapter, AdAdapter<?> adAdapter) {
        this.playerAdapter = playerAdapter;
        this.adAdapter = adAdapter;
        playerAdapter.setVideoAdapter(this);
        if (adAdapter != null) adAdapter.setVideoAdapter(this);
    }

    public PlayerAdapter<?> getPlayerAdapter() { return playerAdapter; }
    public AdAdapter<?> getAdAdapter() { return adAdapter; }
    public AtomicBoolean getSkipNextGoingBackgroundOrDestroyingActivity() { return skipNextGoingBackgroundOrDestroyingActivity; }

    public BaseAdapter.FlagsState getFlagsState() {
        return new BaseAdapter.FlagsState(playerAdapter.getFlags().isJoined.get(),
                adAdapter != null && adAdapter.getFlags().isAdBreakStarted.get());
    }

    public void addEventListener(EventListener listener) { listeners.add(listener); }

    void onEvent(String name, Map<String, String> params) {
        Log.i("VideoAdapter", name + " " + params);
        for (EventListener listener : listeners) listener.onEvent(name, params);
    }
}
