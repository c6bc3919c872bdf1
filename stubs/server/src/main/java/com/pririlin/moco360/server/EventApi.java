// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoint of the
// app's EventServices: the daily free-call task, counted from today's searches and matches in
// the user's time zone.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.*;

import com.google.gson.JsonObject;
import java.time.LocalDate;

final class EventApi {
    private EventApi() {}

    static void register(Router r, State s) {
        r.user("GET /v1/engagement/free-call", q -> {
            if (q.q("timezone") != null) s.timezones.put(q.uid, q.q("timezone"));
            JsonObject rules = s.dailyRules();
            int[] d = s.daily(q.uid);
            int attempts = i(rules, "attempt_total"), matches = i(rules, "match_total"), left = s.freeCallsLeft(q.uid);
            return ok(obj("id", q.uid, "is_daily_free_call_available", left > 0, "available_free_calls", left,
                    "free_calls_attempt_progress_current", Math.min(d[0], attempts), "free_calls_attempt_progress_total", attempts,
                    "free_calls_match_progress_current", Math.min(d[1], matches), "free_calls_match_progress_total", matches,
                    "daily_login_reward_amount", l(rules, "daily_login_reward"), "free_calls_reward_amount", l(rules, "reward_free_calls"),
                    "expire_time", LocalDate.now(s.zone(q.uid)).plusDays(1).atStartOfDay(s.zone(q.uid)).toEpochSecond()));
        });
    }
}
