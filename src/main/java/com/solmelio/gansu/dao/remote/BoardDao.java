/*
 * Wraps the remote message-board endpoints. Each method builds a new HttpRequest for one fixed
 * absolute URL, using the apiConfig inherited from BaseDao. It sends the parameter object's map
 * and returns the reply mapped to a typed response class. No state is kept between calls, so the
 * methods need no particular call order. Uploads go as a file request, most reads as GET, and
 * edit, add, delete, search and domain lookup as POST.
 */
package com.solmelio.gansu.dao.remote;

import android.content.Context;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.net.http.ApiConfig;
import com.solmelio.gansu.common.net.http.HttpRequest;
import com.solmelio.gansu.common.net.http.param.HttpMethod;
import com.solmelio.gansu.common.net.http.param.RequestParam;
import com.solmelio.gansu.common.net.base.BaseDao;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradEditParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradListParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradSerchParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradUpLoadParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.GovDetailParams;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoardDomainResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoardTypeResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradDeptResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradLeaderResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradListResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradSerchResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradStatisticsResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradUpLoadResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.GovDetailResponse;

public class BoardDao extends BaseDao {
    public BoardDao(Context context, ApiConfig apiConfig) {
        super(context, apiConfig);
    }

    /**
     * Sends the image as a part named "file" through HttpMethod.POSTFILE, with the params map as
     * the other fields. The file RequestParam is built from the same HttpRequest before request()
     * is called, because request() takes it as an extra argument.
     */
    public BoradUpLoadResponse uploadImage(BoradUpLoadParams params) {
        String url = "https://portal.example/govapi/api/app/image/upload";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        RequestParam file = httpRequest.param("file", params.getFile());
        return httpRequest.request(BoradUpLoadResponse.class, HttpMethod.POSTFILE, params.getMap(),
                file);
    }

    /**
     * Fetches the content of one message with GET. GovDetailParams is also the type deleteBoard
     * takes.
     */
    public GovDetailResponse getBoardDetail(GovDetailParams params) {
        String url = "https://portal.example/govapi/api/getAppMessageBoradContent";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(GovDetailResponse.class, HttpMethod.GET, params.getMap());
    }

    /**
     * Unlike the other lookups in this class, which use GET, the domain list is requested with
     * POST.
     */
    public BoardDomainResponse getBoardDomain(CommonParams params) {
        String url = "https://portal.example/govapi/api/getAppMessageBoradDomain";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(BoardDomainResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * The leader, statistics, department and type lookups take the generic CommonParams rather
     * than a dedicated params type, so they send only whatever that map holds.
     */
    public BoradLeaderResponse getBoardLeaders(CommonParams params) {
        String url = "https://portal.example/govapi/api/getAppMessageBoradLeaderList";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(BoradLeaderResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoradStatisticsResponse getBoardStatistics(CommonParams params) {
        String url = "https://portal.example/govapi/api/appMessageBoradStatistics";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(BoradStatisticsResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoradDeptResponse getBoardDepts(CommonParams params) {
        String url = "https://portal.example/govapi/api/getAppMessageBoradDeptList";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(BoradDeptResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoardTypeResponse getBoardTypes(CommonParams params) {
        String url = "https://portal.example/govapi/api/getAppMessageBoardType";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(BoardTypeResponse.class, HttpMethod.GET, params.getMap());
    }

    /**
     * editBoard and addBoard both take BoradEditParams and send the same map by POST; only the
     * endpoint differs.
     */
    public CommonResponse editBoard(BoradEditParams params) {
        String url = "https://portal.example/govapi/api/editAppMessageBorad";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }

    public BoradListResponse getBoardList(BoradListParams params) {
        String url = "https://portal.example/govapi/api/getAppMessageBoradList";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(BoradListResponse.class, HttpMethod.GET, params.getMap());
    }

    /**
     * Search is sent as POST with the search map, whereas getBoardList fetches the plain list with
     * GET.
     */
    public BoradSerchResponse searchBoard(BoradSerchParams params) {
        String url = "https://portal.example/govapi/api/getAppMessageBoradSearchList";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(BoradSerchResponse.class, HttpMethod.POST, params.getMap());
    }
    public CommonResponse addBoard(BoradEditParams params) {
        String url = "https://portal.example/govapi/api/addAppMessageBorad";
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }
    public CommonResponse deleteBoard(GovDetailParams params) {
        // The id is appended directly to the last path segment with no separator. For example, an
        // id of "42" makes that segment deleteAppMessageBorad42. The params map is still sent as
        // the POST body as well.
        String url = "https://portal.example/govapi/api/deleteAppMessageBorad"+params.getId();
        HttpRequest httpRequest = new HttpRequest(url, apiConfig);
        return httpRequest.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }
}
