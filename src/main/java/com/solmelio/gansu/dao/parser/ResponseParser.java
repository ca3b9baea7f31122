/*
 * Binds raw JSON text to version and splash results through HttpRequest.bind. Null or malformed
 * text gives an empty result with _success false instead of an exception.
 */
package com.solmelio.gansu.dao.parser;

import com.solmelio.gansu.common.net.http.HttpRequest;
import com.solmelio.gansu.dao.model.response.main.SplashADResult;
import com.solmelio.gansu.dao.model.response.main.VersionUpdateResult;

public class ResponseParser {
    public static VersionUpdateResult parseVersion(String response) {
        return HttpRequest.bind(response, VersionUpdateResult.class);
    }

    public static SplashADResult parseSplash(String response) {
        return HttpRequest.bind(response, SplashADResult.class);
    }
}
