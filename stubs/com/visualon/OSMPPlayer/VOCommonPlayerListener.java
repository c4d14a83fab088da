// Stand-in for the player SDK (com.visualon), which can't be had: the event listener and its ids.
package com.visualon.OSMPPlayer;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerListener {
    VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID eventId, int param1, int param2, Object data);
    VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID eventId, int param1, int param2, Object data);

    /**
     * Only a handful of callback event ids are listed here, whereas the player SDK's own enum
     * defines many more.
     */
    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_AUDIO_START_BUFFER, VO_OSMP_CB_VIDEO_START_BUFFER, VO_OSMP_CB_AUDIO_STOP_BUFFER,
        VO_OSMP_CB_VIDEO_STOP_BUFFER, VO_OSMP_CB_PLAYSTATE_CHANGED, VO_OSMP_CB_VIDEO_RENDER_START,
        VO_OSMP_CB_AUDIO_RENDER_START, VO_OSMP_CB_PLAY_COMPLETE, VO_OSMP_CB_SEEK_COMPLETE, VO_OSMP_SRC_CB_SEEK_COMPLETE,
        VO_OSMP_CB_ERROR, VO_OSMP_SRC_CB_RTSP_ERROR, VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR,
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID { VO_OSMP_SRC_CB_SYNC_IO_HTTP_DOWNLOAD }

    /**
     * Only two RTSP error codes are defined here, fewer than the player SDK's enum has, so any
     * other code gives null from valueOf in this stub.
     */
    enum VO_OSMP_SRC_RTSP_ERROR {
        VO_OSMP_SRC_RTSP_ERROR_CONNECT_FAIL(1), VO_OSMP_SRC_RTSP_ERROR_DESCRIBE_FAIL(2);

        private final int value;
        VO_OSMP_SRC_RTSP_ERROR(int value) { this.value = value; }
        public int getValue() { return value; }
        public static VO_OSMP_SRC_RTSP_ERROR valueOf(int value) {
            for (VO_OSMP_SRC_RTSP_ERROR e : values()) if (e.value == value) return e;
            return null;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL(2);

        private final int value;
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT(int value) { this.value = value; }
        public int getValue() { return value; }
        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT e : values()) if (e.value == value) return e;
            return null;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK(1);

        private final int value;
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT(int value) { this.value = value; }
        public int getValue() { return value; }
    }
}
