// Stand-in for the KSY streamer SDK (not served): the stats log listener type (no stats are made).
package com.ksyun.media.streamer.logstats;

public final class StatsLogReport {

    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
