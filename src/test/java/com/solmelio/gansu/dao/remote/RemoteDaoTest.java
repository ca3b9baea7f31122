/*
 * Tests MainDao and BoardDao end to end against a PortalStub that is created fresh for each test,
 * so board messages, uploads, subscriptions and counters never carry over. Each test checks the
 * reply's _success flag or reads fields out of getData. Gson has turned JSON objects there into
 * maps and JSON numbers into Double, which is why counts are compared with values such as 2.0 or
 * 7.0.
 */
package com.solmelio.gansu.dao.remote;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.net.http.ApiConfig;
import com.solmelio.gansu.common.net.transfer.download.listener.ProgressListener;
import com.solmelio.gansu.dao.cache.ConfigCache;
import com.solmelio.gansu.dao.model.params.main.*;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.*;
import com.solmelio.gansu.dao.model.params.user.*;
import com.solmelio.gansu.dao.model.response.ChannelListResult;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import portal.PortalStub;

import static org.junit.Assert.*;

public class RemoteDaoTest {
    private static final String PORTAL = "https://portal.example/";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PortalStub stub;
    private MainDao mainDao;
    private BoardDao boardDao;

    @Before
    public void setUp() throws Exception {
        stub = new PortalStub(0);
        ApiConfig apiConfig = new ApiConfig(PORTAL, stub.client());
        mainDao = new MainDao(null, apiConfig);
        boardDao = new BoardDao(null, apiConfig);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Throws ClassCastException when data is not a JSON object.
     */
    private static Object data(CommonResponse response, String key) {
        return ((Map<?, ?>) response.getData()).get(key);
    }

    @Test
    public void versionAndSplash() {
        VersionUpdateParams version = new VersionUpdateParams();
        version.setJsonUrl(PORTAL + "json/version.json");
        assertEquals("2.1.0", data(mainDao.getVersionUpdate(version), "version"));
        RequestSplashADParam splash = new RequestSplashADParam();
        splash.setJsonUrl(PORTAL + "json/splash.json");
        // The seconds value is a JSON number, so it comes back as 3.0.
        assertEquals(3.0, data(mainDao.getSplashAD(splash), "seconds"));
    }

    @Test
    public void appConfigAndSiteInfo() {
        assertEquals("news", data(mainDao.getAppConfig(), "template"));
        // Seeds a "site" entry so the test can see that getSiteInfo(true) leaves none behind.
        ConfigCache.put("site", "old");
        assertEquals("gs", mainDao.getSiteInfo(true).getId());
        assertNull(ConfigCache.get("site"));
        assertEquals("Gansu News", data(mainDao.getSiteInfo(false), "name"));
    }

    @Test
    public void channels() {
        ChannelListParams params = new ChannelListParams();
        params.put("code", "news");
        assertEquals(2, mainDao.getChannelList(params).getList().size());
        ChannelListResult children = mainDao.getChildChannelList(params);
        // The child channels of code news are expected in getList, with getChildren left null.
        assertEquals("local", children.getList().get(0).get("code"));
        assertNull(children.getChildren());
        params.setJsonPath(PORTAL + "json/config/channel.json");
        assertEquals("gs", mainDao.getChannelList(params).getId());
        // A path the stub cannot find gives a 404 reply, which the test expects to show as
        // _success false.
        params.setJsonPath(PORTAL + "none");
        assertFalse(mainDao.getChannelList(params)._success);
        ChannelInfoParams info = new ChannelInfoParams();
        info.put("id", "11");
        assertEquals("Local", data(mainDao.getChannelInfo(info), "name"));
    }

    @Test
    public void downloads() throws Exception {
        List<String> calls = new ArrayList<>();
        ProgressListener listener = (current, total, done) -> calls.add(current + "/" + total + done);
        String dir = folder.getRoot().getPath();
        // The trailing slash still reaches the splash file. The last progress call must report the
        // file's length twice and done true.
        assertTrue(mainDao.downloadFile(dir + "/a", PORTAL + "json/splash.json/", listener));
        byte[] remote = Files.readAllBytes(new File("stubs/portal/www/json/splash.json").toPath());
        assertArrayEquals(remote, Files.readAllBytes(new File(dir, "a").toPath()));
        assertEquals(remote.length + "/" + remote.length + "true", calls.get(calls.size() - 1));
        calls.clear();
        assertTrue(mainDao.downloadFile(dir + "/a", PORTAL + "none", listener));
        assertFalse(mainDao.downloadFile(null, PORTAL, listener));
        assertEquals(List.of("100/100true"), calls);
        // downloadFiles is expected to report false when any url fails, and to name each saved
        // file after the last segment of its url.
        assertFalse(mainDao.downloadFiles(dir, List.of(PORTAL + "json/version.json", PORTAL + "none", PORTAL + "b"), null));
        assertTrue(new File(dir, "version.json").exists());
        assertFalse(new File(dir, "none").exists());
    }

    @Test
    public void subscribeIntegralAndOpenApp() {
        CommonParams params = new CommonParams();
        params.put("userId", "7");
        // Without channelId the stub rejects the call with 400, so _success is false.
        assertFalse(mainDao.subscribe(params)._success);
        params.put("channelId", "11");
        assertEquals(List.of("11"), mainDao.subscribe(params).getData());
        // Double-brace initializers build anonymous params subclasses with userId already put.
        assertEquals(2, ((List<?>) mainDao.getIntegralDetail(new IntegralDetailParams() {{ put("userId", "7"); }}).getData()).size());
        assertEquals(7.0, data(mainDao.getPersonalIntegral(new PersonalIntegralParams() {{ put("userId", "7"); }}), "total"));
        assertTrue(mainDao.getIntegralRule(new IntegralRuleParams())._success);
        mainDao.reportOpenApp(new OpenAppParams());
        // The open counter lives in the stub, so the second report reads 2.0.
        assertEquals(2.0, mainDao.reportOpenApp(new OpenAppParams()).getData());
    }

    @Test
    public void messageBoard() throws Exception {
        BoradUpLoadParams upload = new BoradUpLoadParams();
        upload.setFile(folder.newFile());
        // Bytes outside ASCII and a CR LF pair check that upload and download keep the content
        // byte for byte.
        Files.write(upload.getFile().toPath(), new byte[]{-1, '\r', '\n', 0});
        File copy = new File(folder.getRoot(), "copy");
        assertTrue(mainDao.downloadFile(copy.getPath(), (String) boardDao.uploadImage(upload).getData(), null));
        assertArrayEquals(new byte[]{-1, '\r', '\n', 0}, Files.readAllBytes(copy.toPath()));

        BoradEditParams message = new BoradEditParams();
        // There is no title yet, so the stub answers 400 and _success is false.
        assertFalse(boardDao.addBoard(message)._success);
        message.put("title", "Bus 12 is late");
        boardDao.addBoard(message);
        message.put("title", "Street lights");
        boardDao.addBoard(message);
        // The same map still holds the title Street lights, so editing id 1 gives both messages
        // that title and the search below finds 2.
        message.put("id", "1");
        assertTrue(boardDao.editBoard(message)._success);
        GovDetailParams detail = new GovDetailParams();
        detail.put("id", "1");
        assertEquals("Street lights", data(boardDao.getBoardDetail(detail), "title"));
        BoradSerchParams search = new BoradSerchParams();
        search.put("keyword", "lights");
        assertEquals(2, ((List<?>) boardDao.searchBoard(search).getData()).size());
        assertTrue(boardDao.deleteBoard(detail)._success);
        // The second delete of id 1 finds nothing and fails, as does the edit on the next line.
        assertFalse(boardDao.deleteBoard(detail)._success);
        assertFalse(boardDao.editBoard(message)._success);
        assertEquals(List.of(Map.of("id", "2", "title", "Street lights")), boardDao.getBoardList(new BoradListParams()).getData());

        CommonParams lookUp = new CommonParams();
        // After the delete one message is left, so total is 1.0.
        assertEquals(1.0, data(boardDao.getBoardStatistics(lookUp), "total"));
        assertTrue(boardDao.getBoardDomain(lookUp)._success && boardDao.getBoardLeaders(lookUp)._success
                && boardDao.getBoardDepts(lookUp)._success && boardDao.getBoardTypes(lookUp)._success);
    }
}
