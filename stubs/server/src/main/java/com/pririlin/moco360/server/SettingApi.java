// Stand-in for the app's backend (stubs/server replaces the app's server): the endpoints of the
// app's SettingServices: regions and settings. Files it names (downloadFile by URL) are served
// by BackendServer from State.files.
package com.pririlin.moco360.server;

import static com.pririlin.moco360.server.Json.ok;

final class SettingApi {
    private SettingApi() {}

    static void register(Router r, State s) {
        r.pub("GET /pulse/v1/region", q -> ok(s.regions));
        r.pub("GET /pulse/v1/settings", q -> ok(s.settings));
    }
}
