/*
 * Tests the JS bridge of a running game screen by encoding calls the way the game's JS does and
 * passing them to the "qfqSendToNative" callback. Direct answers return as "qfqActiveSendToJS"
 * messages carrying the same funName and funId, while results delivered later come as
 * "qfqPassiveSendToJS". setUp serves a manifest listing only index.html, starts
 * MainEgretGameActivity and waits for the game to initialize, so each test begins with a player
 * attached. The ShenzhenGeocoder shadow replaces Geocoder lookups with a settable address list.
 */
package vip.egret.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.StandInAdView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;
import com.tortaren.sdk.tool.model.QfqUser;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ad.provider.TestAds;
import ad.sdk.lib.core.manager.AppContext;
import app.bridge.location.EgretGameManager;
import app.bridge.location.LocationHelper;
import app.valvoria.annotation.ExposedMethod;
import app.download.task.DownloadManager;
import app.notch.NotchHelper;
import lib.util.JsonUtils;
import sdk.common.core.util.AdCache;
import stub.server.StubServer;
import vip.egret.common.EgretConfigure;
import vip.egret.common.moneybox.MoneyBoxActivity;
import vip.egret.common.share.ShareBoardActivityV2;
import vip.egret.common.web.MyWebViewActivity;
import vip.qqf.component.R;
import vip.qqf.component.splash.QfqSplashActivity;
import vip.qufenqian.crayfish.function.egret.MainEgretGameActivity;

/** Calls qfqSendToNative as the game's JS does on a running game screen and reads what JS gets back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsBridgeTest.ShenzhenGeocoder.class)
public class JsBridgeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private File data;
    private ActivityController<MainEgretGameActivity> controller;
    private MainEgretGameActivity activity;
    private EgretNativeAndroid player;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        data = folder.newFolder();
        server = StubServer.start(data);
        System.setProperty("qfq.server", server.url());
        EgretConfigure.instance = null;
        DownloadManager.instance = null;
        DownloadManager.cacheDir = null;
        // One script and no resource archive keep the download step to a single small file.
        write("promotion/index.html", "<html></html>");
        // size 13 is the byte length of "<html></html>", and the hash reuses
        // EgretGameStartTest.md5 so it matches what is served.
        write("promotion/resource.json", "{\"scriptChecksums\":[{\"url\":\"" + server.url() + "promotion/index.html\","
                + "\"path\":\"/index.html\",\"hash\":\"" + EgretGameStartTest.md5("<html></html>".getBytes()) + "\",\"size\":13}]}");
        controller = Robolectric.buildActivity(MainEgretGameActivity.class).setup();
        activity = controller.get();
        EgretGameStartTest.waitFor(() -> EgretGameManager.getInstance().isGameInitialized());
        player = EgretGameManager.getInstance().nativePlayer;
        // Clears activities started during launch, so nextStarted sees only what the test's own
        // calls started.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void builtInsAndExposedMethodsAnswerJs() throws Exception {
        // A null from call means no active reply; writeData answers nothing, while readData
        // returns the stored value.
        assertNull(call("writeData", "level", "7"));
        assertEquals("7", call("readData", "level"));
        // The expected signature is the MD5 of the argument followed by a fixed hex suffix.
        assertEquals(EgretGameStartTest.md5(("abc" + "8e9e066de2828bf5ac260fad45e1d566").getBytes()), call("sign", "abc"));
        // The token comes from ext.token and the member id from model.id of the user JSON.
        AppContext.getInstance().setCurrentUser(JsonUtils.fromJsonClass(
                "{\"status\":0,\"model\":{\"id\":\"m-9\"},\"ext\":{\"token\":\"t-1\"}}", QfqUser.class));
        assertEquals("t-1", call("getToken"));
        assertEquals("m-9", call("getMemberId"));
        assertEquals("3", call("getVideoCountWithType", "3"));
        assertEquals("0", call("getVideoCountWithType", "42"));

        JSONObject info = new JSONObject(call("getDeviceInfo"));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
        // Without a manufacturer no notch is reported; with "HUAWEI" and NotchHelper.instance
        // cleared, the rebuilt helper reports 80, matching the height returned by
        // HwNotchSizeUtil.getNotchSize.
        assertEquals("0", call("getNotchBarHeight"));
        ShadowBuild.setManufacturer("HUAWEI");
        NotchHelper.instance = null;
        assertEquals("80", call("getNotchBarHeight"));
        // Cleared again so later calls do not keep the HUAWEI result.
        NotchHelper.instance = null;
        assertEquals(server.url() + "promotion/index.html", call("getFromUrl"));
        // A call with an extra argument gets no reply, just like an unknown method name.
        assertNull(call("getDeviceInfo", "extra"));
        assertNull(call("noSuchMethod"));
        // a second namespace's method of the same name answers for itself
        EgretGameManager.getInstance().nativeBridge.registerObject("other", new Object() {
            @ExposedMethod
            public String getFromUrl() {
                return "other";
            }
        });
        assertEquals("other", callIn("other", "getFromUrl"));

        // vibrate takes milliseconds as a string and sends no reply.
        assertNull(call("vibrate", "30"));
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // "0|120|0" is split on bars; the middle value becomes the advert container's top margin.
        call("showAdvertView", "0|120|0", "game_banner");
        assertEquals(120, ((ViewGroup.MarginLayoutParams) activity.advertContainer.getLayoutParams()).topMargin);
        call("closeAdvertView");
        assertEquals(View.GONE, activity.advertContainer.getVisibility());
        // onLoadGameFinished replies with an empty JSON object.
        assertEquals("{}", call("onLoadGameFinished"));

        // Once the activity is finishing, calls that need it answer "error" instead of a value.
        activity.finish();
        assertEquals("error", call("readData", "level"));
        assertEquals("error", call("getDeviceInfo"));
    }

    @Test
    public void locationAddressAsksGeocodesAndCaches() throws Exception {
        // Marks the next permission request as the first, so the initial call asks for permission
        // directly.
        LocationHelper.getInstance().firstPermissionRequest = true;
        // Without the permission the call replies "" at once and requests it with code 10010.
        assertEquals("", call("getLocationAddress"));
        assertEquals(10010, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Asking again without a grant opens the app's settings screen for a result under the same
        // code.
        call("getLocationAddress");
        assertStartedForResult(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 10010);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With the permission granted but no provider enabled, the location settings screen opens
        // with 10011 and a Toast is shown.
        call("getLocationAddress");
        assertStartedForResult(Settings.ACTION_LOCATION_SOURCE_SETTINGS, 10011);
        assertEquals("请开启定位服务！", ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        ShenzhenGeocoder.addresses = Collections.singletonList(address);
        // GPS is enabled but there is no fix yet, so the call still returns "" and the address
        // comes later.
        assertEquals("", call("getLocationAddress"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.0);
        // A fix plus idling runs the geocoder shadow; the result is pushed to JS as a passive
        // getLocationAddress message: country, admin area and locality joined by commas, then "|"
        // and latitude,longitude.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject passive = lastToJs("qfqPassiveSendToJS");
        assertEquals("getLocationAddress", passive.getString("funName"));
        assertEquals("中国,广东省,深圳市|22.5,114.0", passive.getString("arg1"));
        // The same string is then returned directly, so the result is kept after the first fix.
        assertEquals("中国,广东省,深圳市|22.5,114.0", call("getLocationAddress"));
    }

    @Test
    public void httpRequestAndCheckUpdateUseTheServer() throws Exception {
        write("game/score.json", "{\"status\":0,\"model\":{\"rank\":3}}");
        // The argument is JSON giving url, method, headers and body; the answer does not come back
        // as a direct reply.
        call("httpRequest", "{\"url\":\"" + server.url() + "game/score\",\"method\":\"POST\",\"headers\":{},"
                + "\"body\":{\"score\":\"99\"}}");
        // Waits for a passive httpRequest message; lastToJs returns an empty object until then, so
        // optString yields "".
        EgretGameStartTest.waitFor(() -> "httpRequest".equals(lastToJs("qfqPassiveSendToJS").optString("funName")));
        // arg1 is itself JSON holding the status code and the raw response body as a string.
        JSONObject response = new JSONObject(lastToJs("qfqPassiveSendToJS").getString("arg1"));
        assertEquals(200, response.getInt("statusCode"));
        assertEquals(3, new JSONObject(response.getString("body")).getJSONObject("model").getInt("rank"));
        assertEquals("{\"score\":\"99\"}", server.requests().get(server.requests().size() - 1).body);

        // The app context is marked initialized before any checkUpdate call.
        AppContext.getInstance().getInitialized().set(true);
        // Served versionCode 1 leads to a Toast and no dialog; versionCode 99 below leads to an
        // alert whose title includes versionName and whose message is content.
        write("appupdate.json", "{\"status\":0,\"model\":{\"versionCode\":1,\"versionName\":\"1.0.0\"}}");
        call("checkUpdate");
        EgretGameStartTest.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        write("appupdate.json", "{\"status\":0,\"model\":{\"versionCode\":99,\"versionName\":\"2.0\","
                + "\"content\":\"新关卡\",\"downloadUrl\":\"" + server.url() + "app.apk\"}}");
        call("checkUpdate");
        EgretGameStartTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("新关卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pagesShareAdsAndLogout() throws Exception {
        // "moneybox" opens MoneyBoxActivity; the empty second argument is passed as given.
        call("openActivity", "moneybox", "");
        nextStarted(MoneyBoxActivity.class);
        // Type "0" opens MyWebViewActivity with the URL and page config as extras.
        call("openWebModuleWithType", "0", "https://h5.example/task", "{\"title\":\"任务\"}");
        Intent web = nextStarted(MyWebViewActivity.class);
        assertEquals("https://h5.example/task", web.getStringExtra("ext_webView_from_url"));
        assertEquals("{\"title\":\"任务\"}", web.getStringExtra("ext_webView_pageconfig"));

        // SENT collects requests passed to StandInWXAPI; clearing it makes get(0) this test's
        // share.
        StandInWXAPI.SENT.clear();
        // "moment" sends to the timeline scene, while "board" below opens ShareBoardActivityV2
        // with the URL instead.
        call("share", "moment", "标题", "内容", "https://h5.example/s", "", "", "");
        SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("标题", req.message.title);
        call("share", "board", "标题", "内容", "https://h5.example/s", "", "", "");
        assertEquals("https://h5.example/s", nextStarted(ShareBoardActivityV2.class).getStringExtra("SHARE_URL"));

        // An unknown ad code answers through a passive openVideoAd message with "0".
        call("openVideoAd", "unknown_code", "1");
        JSONObject video = lastToJs("qfqPassiveSendToJS");
        assertEquals("openVideoAd", video.getString("funName"));
        assertEquals("0", video.getString("arg1"));
        TestAds.init("");
        // After TestAds.init, cacheVideo with a JSON array of codes stores an ad under "video",
        // which type "2" below shows as a StandInAdView added last to the content view.
        call("cacheVideo", "[\"video\"]");
        assertNotNull(AdCache.take("video", true));
        call("openWebModuleWithType", "2", "video", "");
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof StandInAdView);

        // When shown, fromUrl and dialogType are reported to SensorsData as param_value and
        // ext_value; closeButton.data comes back on close.
        String pop = "{\"title\":\"恭喜\",\"dialogType\":2,\"fromUrl\":\"game/pop\",\"closeButton\":{\"visible\":1,\"data\":\"again\"}}";
        call("openPopV3Window", pop);
        List<JSONObject> events = SensorsDataAPI.sharedInstance().events;
        JSONObject shown = events.get(events.size() - 1).getJSONObject("properties");
        assertEquals("game/pop", shown.getString("param_value"));
        assertEquals("2", shown.getString("ext_value"));
        // Clicking close sends popWindowClose with the button's data as arg1 and the whole pop
        // JSON as arg2.
        ShadowDialog.getLatestDialog().findViewById(R.id.qfq_pop_close).performClick();
        JSONObject closed = lastToJs("qfqPassiveSendToJS");
        assertEquals("popWindowClose", closed.getString("funName"));
        assertEquals("again", closed.getString("arg1"));
        assertEquals(pop, closed.getString("arg2"));

        // logout leads back to QfqSplashActivity.
        call("logout", "0");
        nextStarted(QfqSplashActivity.class);
    }

    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /**
     * Calls in the QFQ2019 namespace, the one the game uses.
     */
    private String call(String fun, String... args) throws Exception {
        return callIn("QFQ2019", fun, args);
    }

    private String callIn(String namespace, String fun, String... args) throws Exception {
        // funId "7" is checked on the reply so the answer belongs to this call; args become arg1,
        // arg2 and so on.
        JSONObject json = new JSONObject().put("nameSpace", namespace).put("funName", fun).put("funId", "7");
        for (int i = 0; i < args.length; i++) {
            json.put("arg" + (i + 1), args[i]);
        }
        // Only messages sent after this index are searched for the reply.
        int before = player.sent.size();
        player.externalInterfaces.get("qfqSendToNative").callback(Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT));
        // Idling lets replies posted to the main looper go out before the scan.
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] sent : player.sent.subList(before, player.sent.size())) {
            JSONObject answer = new JSONObject(new String(Base64.decode(sent[1], Base64.DEFAULT)));
            // Passive messages and active replies for other names are skipped; optString gives ""
            // when arg1 is absent, so "" and null mean different things.
            if (sent[0].equals("qfqActiveSendToJS") && fun.equals(answer.getString("funName"))) {
                assertEquals("7", answer.getString("funId"));
                return answer.optString("arg1");
            }
        }
        // null means no active reply was sent for the call.
        return null;
    }

    private JSONObject lastToJs(String method) {
        // Scans from the newest message backward and returns the first one with the given method.
        for (int i = player.sent.size() - 1; i >= 0; i--) {
            if (player.sent.get(i)[0].equals(method)) {
                try {
                    return new JSONObject(new String(Base64.decode(player.sent.get(i)[1], Base64.DEFAULT)));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // An empty object when nothing matches, so callers can poll with optString.
        return new JSONObject();
    }

    private Intent nextStarted(Class<?> screen) {
        // A null intent here, when nothing was started, makes the class check throw.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertStartedForResult(String action, int requestCode) {
        // Reads the next activity the game screen started for a result.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
    }

    private void write(String path, String text) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
