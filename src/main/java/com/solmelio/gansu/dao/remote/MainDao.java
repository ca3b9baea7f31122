/*
 * Issues the app's version, channel, configuration, splash, download, site, subscription, points
 * and launch-report requests. Most methods send a parameter map to a relative API path and map the
 * reply to a response class. Version and splash data instead come as raw text from a URL the
 * caller supplies, and ResponseParser turns that text into the result. Channel lookups choose
 * between the API and a static JSON source depending on whether a JSON path is given, and site
 * lookup does the same depending on its flag. downloadFiles delegates each URL to downloadFile and
 * stops at the first failure.
 */
package com.solmelio.gansu.dao.remote;

import android.content.Context;
import android.text.TextUtils;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.net.http.ApiConfig;
import com.solmelio.gansu.common.net.http.HttpRequest;
import com.solmelio.gansu.common.net.http.param.HttpMethod;
import com.solmelio.gansu.common.net.http.param.RequestParam;
import com.solmelio.gansu.common.net.base.BaseDao;
import com.solmelio.gansu.common.net.transfer.download.listener.ProgressListener;
import com.solmelio.gansu.common.util.Logger;
import com.solmelio.gansu.dao.cache.ConfigCache;
import com.solmelio.gansu.dao.parser.ResponseParser;
import com.solmelio.gansu.dao.model.params.main.ChannelInfoParams;
import com.solmelio.gansu.dao.model.params.main.ChannelListParams;
import com.solmelio.gansu.dao.model.params.main.OpenAppParams;
import com.solmelio.gansu.dao.model.params.main.RequestSplashADParam;
import com.solmelio.gansu.dao.model.params.main.VersionUpdateParams;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.user.IntegralDetailParams;
import com.solmelio.gansu.dao.model.params.user.IntegralRuleParams;
import com.solmelio.gansu.dao.model.params.user.PersonalIntegralParams;
import com.solmelio.gansu.dao.model.response.ChannelListResult;
import com.solmelio.gansu.dao.model.response.config.AppConfigBean;
import com.solmelio.gansu.dao.model.response.main.ChannelInfoResponse;
import com.solmelio.gansu.dao.model.response.main.RequestSiteInfoResult;
import com.solmelio.gansu.dao.model.response.main.SplashADResult;
import com.solmelio.gansu.dao.model.response.main.VersionUpdateResult;
import com.solmelio.gansu.dao.model.response.user.IntegralDetailBaseResponse;
import com.solmelio.gansu.dao.model.response.user.IntegralRuleResponse;
import com.solmelio.gansu.dao.model.response.user.PersonalIntegralResponse;

import java.io.File;
import java.util.List;

public class MainDao extends BaseDao {
    public MainDao(Context context, ApiConfig apiConfig) {
        super(context, apiConfig);
    }

    /**
     * The URL comes from the params rather than a fixed endpoint. request with an empty class
     * argument returns the raw body as a String, which ResponseParser.parseVersion converts.
     */
    public VersionUpdateResult getVersionUpdate(VersionUpdateParams param) {
        String url = param.getJsonUrl();
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        String response = httpRequest.request("", HttpMethod.GET);
        return ResponseParser.parseVersion(response);
    }

    public ChannelListResult getChannelList(ChannelListParams param) {
        // A null or empty jsonPath selects the POST API call with the params map. Otherwise the
        // JSON at jsonPath is fetched by GET with no parameters.
        if (TextUtils.isEmpty(param.getJsonPath())) {
            String url = "configapi/api/config/channel/getChannelList";
            HttpRequest httpRequest = new HttpRequest(url, apiConfig);
            return httpRequest.request(ChannelListResult.class, HttpMethod.POST, param.getMap());
        } else {
            HttpRequest httpRequest = new HttpRequest(param.getJsonPath(), apiConfig);
            ChannelListResult channelListResult = httpRequest.request(ChannelListResult.class, HttpMethod.GET, null);
            // The static JSON result gets its success flag from its id, so a reply with no id
            // counts as failed even when the request returned.
            channelListResult.set_success(!TextUtils.isEmpty(channelListResult.getId()));
            return channelListResult;
        }
    }

    public AppConfigBean getAppConfig() {
        String url = "configapi/api/config/appTpl/getClienttplData";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        // A fresh CommonParams map is sent, so this call takes no input from the caller.
        return httpRequest.request(AppConfigBean.class, HttpMethod.POST, new CommonParams().getMap());
    }

    /**
     * Works the same way as getVersionUpdate: a GET to the caller's URL returns raw text, which
     * ResponseParser.parseSplash converts.
     */
    public SplashADResult getSplashAD(RequestSplashADParam param) {
        HttpRequest httpRequest = new HttpRequest(param.getJsonUrl(), apiConfig);
        String response = httpRequest.request("", HttpMethod.GET);
        return ResponseParser.parseSplash(response);
    }

    /**
     * Returns true only when a file is already at path or the download returns 0. A null path or
     * remote returns false, and any exception is logged and also yields false.
     */
    public boolean downloadFile(String path, String remote, ProgressListener callback) {
        boolean success = false;
        if (path == null || remote == null) {
            return success;
        }

        try {
            File file = new File(path);
            // Any existing file counts as complete, whatever its size. The callback is told 100 of
            // 100 done, and no request is made.
            if (file.exists()) {
                if (null != callback)
                    callback.onProgress(100, 100, true);
                return true;
            }
            // Removes a single trailing slash; for example "img/a.png/" becomes "img/a.png". A
            // second slash would remain.
            if (remote.endsWith("/")) {
                remote = remote.substring(0, remote.length() - 1);
            }

            HttpRequest httpRequest = new HttpRequest(remote, apiConfig);
            // The target file and the progress callback are passed to download as named params
            // taken from the same request.
            RequestParam fileParam = httpRequest.param("file", file);
            RequestParam callbackParam = httpRequest.param("callback", callback);

            return 0 == httpRequest.download("", HttpMethod.DOWNLOAD, fileParam, callbackParam);
        } catch (Exception e) {
            Logger.error("MainDao " + e.getMessage());
            return success;
        }
    }

    /**
     * Builds each local path as dir plus the URL's last "/" segment, slash included. For example,
     * dir "/data/cache" with "img/a.png" gives "/data/cache/a.png". The same callback receives
     * each file's progress in turn.
     */
    public boolean downloadFiles(String dir, List<String> remote, ProgressListener callback) {
        boolean success = false;
        // A null or empty list returns false, so an empty batch is reported as a failure.
        if (remote == null || remote.isEmpty()) {
            return success;
        }
        for (String file : remote) {
            success = downloadFile(dir + file.substring(file.lastIndexOf("/")), file, callback);
            // Stops at the first failure and skips the remaining URLs, so the result is true only
            // if every file succeeded.
            if (!success) {
                break;
            }
        }
        return success;
    }

    public ChannelInfoResponse getChannelInfo(ChannelInfoParams param) {
        String url = "configapi/api/config/channel/getChannelById";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(ChannelInfoResponse.class, HttpMethod.POST, param.getMap());
    }

    public ChannelListResult getChildChannelList(ChannelListParams channelListParams) {
        // Makes the same choice between API and static JSON as getChannelList.
        if (TextUtils.isEmpty(channelListParams.getJsonPath())) {
            String url = "configapi/api/config/channel/getChildChannelListByCode";
            HttpRequest httpRequest = new HttpRequest(url, apiConfig);
            ChannelListResult result = httpRequest
                    .request(ChannelListResult.class, HttpMethod.POST, channelListParams.getMap());
            // In the API branch, child channels are moved into list and children is cleared, so
            // callers find them in list as with getChannelList.
            if (result.getChildren() != null) {
                result.setList(result.getChildren());
                result.setChildren(null);
            }
            return result;
        } else {
            HttpRequest httpRequest = new HttpRequest(channelListParams.getJsonPath(), apiConfig);
            ChannelListResult channelListResult = httpRequest.request(ChannelListResult.class, HttpMethod.GET, null);
            channelListResult.set_success(!TextUtils.isEmpty(channelListResult.getId()));
            return channelListResult;
        }
    }

    public RequestSiteInfoResult getSiteInfo(boolean remote) {
        // When the flag is true, the static site JSON is fetched by GET from a fixed absolute URL,
        // and success depends on a non-empty id. When it is false, the API path is called with a
        // fresh CommonParams map and the cache is left alone.
        if (remote) {
            // The cache is cleared before the request, so it stays empty even if the fetch then
            // fails.
            ConfigCache.clear();
            String url = "https://portal.example/json/config/site.sitejson";
            HttpRequest httpRequest = new HttpRequest(url, apiConfig);
            RequestSiteInfoResult requestSiteInfoResult = httpRequest
                    .request(RequestSiteInfoResult.class, HttpMethod.GET, null);
            requestSiteInfoResult._success = !TextUtils.isEmpty(requestSiteInfoResult.getId
                    ());
            return requestSiteInfoResult;
        } else {
            String url = "configapi/api/config/site/getSiteInfo";
            HttpRequest httpRequest = new HttpRequest(url, apiConfig);
            return httpRequest.request(RequestSiteInfoResult.class, HttpMethod.GET, new CommonParams().getMap());
        }
    }

    public CommonResponse subscribe(CommonParams param) {
        String url = "memberapi/api/member/subscribe";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);

        return httpRequest.request(CommonResponse.class, HttpMethod.POST, param.getMap());
    }

    public IntegralDetailBaseResponse getIntegralDetail(IntegralDetailParams param) {
        String url = "integralapi/api/integral/detail/list";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(IntegralDetailBaseResponse.class, HttpMethod.POST, param.getMap());
    }

    /**
     * 个人积分查询
     */

    public PersonalIntegralResponse getPersonalIntegral(PersonalIntegralParams param) {
        String url = "integralapi/api/integral/user/query";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(PersonalIntegralResponse.class, HttpMethod.POST, param.getMap());
    }

    /**
     * 积分规则查询
     */

    public IntegralRuleResponse getIntegralRule(IntegralRuleParams param) {
        String url = "integralapi/api/integral/rule/display";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(IntegralRuleResponse.class, HttpMethod.POST, param.getMap());
    }

    /**
     * app 启动上报
     */
    public CommonResponse reportOpenApp(OpenAppParams params) {
        // Unlike the points queries above, which use POST, the launch report sends its map with
        // GET.
        String url = "operationapi/api/operation/statistics/openApp";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(CommonResponse.class, HttpMethod.GET, params.getMap());
    }

}
