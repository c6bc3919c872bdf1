/* Stand-in for Twilio Video's StatsReport (com.twilio.video): the local video track stats of a room. */
package com.twilio.video;

import java.util.List;

public class StatsReport {
    private final List<LocalVideoTrackStats> localVideoTrackStats;

    StatsReport(List<LocalVideoTrackStats> localVideoTrackStats) {
        this.localVideoTrackStats = localVideoTrackStats;
    }

    public List<LocalVideoTrackStats> getLocalVideoTrackStats() {
        return localVideoTrackStats;
    }
}
