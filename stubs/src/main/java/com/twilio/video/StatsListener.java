/* Stand-in for Twilio Video's StatsListener (com.twilio.video). */
package com.twilio.video;

import java.util.List;

public interface StatsListener {
    void onStats(List<StatsReport> statsReports);
}
