/*
 * Drives the channel adapter under Robolectric against a stubbed VivoUnionSDK and a local tracker
 * server reached as the HTTP proxy. setUp runs init with appid 4901 and a login before each test,
 * then clears answers, so each test sees only the callbacks it causes itself. The stub keeps its
 * state in static fields, such as the signed-in account, channel, paid flag, payInfo and
 * reportedRole, which tests set or read directly. tearDown clears the proxy settings and stops the
 * server.
 */
package com.dordavex.rh.channel.newrh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.entity.RHUserInfo;
import com.galneza.pay.SjyxPaymentInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import example.GameHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IAdapterImplTest {
    MockWebServer server;
    Activity game;
    IAdapterImpl adapter;
    /**
     * Every listener here is answers::add, so init, login and pay results all land in this list in
     * call order.
     */
    List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = GameHost.server();
        game = GameHost.start("105000", "agent7");
        adapter = new IAdapterImpl();
        VivoUnionSDK.setChannelInfo("vivo-store");
        VivoUnionSDK.signIn("player", "open-42", "token-42");
        VivoUnionSDK.setPaid(false);
        // The stub's static fields survive between tests, so they are reset before init reads
        // them.
        VivoUnionSDK.payInfo = null;
        HashMap<String, Object> map = new HashMap<>();
        map.put("appid", "4901");
        adapter.init(game, "game", new JSONObject(), map, answers::add);
        adapter.login(game, answers::add);
        // Cleared so that init's "success" and the login answer stay out of every test's
        // expectations.
        answers.clear();
    }

    @After
    public void tearDown() throws Exception {
        GameHost.stop(server);
    }

    @Test
    public void initReadsAppIdWrittenAsTextOrNumber() {
        assertEquals("105000", adapter.vivoAppid);
        assertEquals("vivo-store", adapter.vivoChanel);
        assertEquals("4901", adapter.appId49);

        IAdapterImpl numeric = new IAdapterImpl();
        // This manifest holds appId as an int; the expected "105123" shows that the adapter turns
        // either form into text. init also accepts a null config and a null map.
        numeric.init(GameHost.start(105123, "agent7"), "game", null, null, answers::add);
        assertEquals("105123", numeric.vivoAppid);
        // Only the second init's answer is present, because setUp cleared the first.
        assertEquals(List.of("success"), answers);
    }

    @Test
    public void loginAnswersSignedInAccountOrFailure() {
        adapter.login(game, answers::add);
        // With no account signed in, the second login answers an RHUserInfo with result false and
        // the fixed failure message.
        VivoUnionSDK.signIn(null, null, null);
        adapter.login(game, answers::add);

        RHUserInfo user = (RHUserInfo) answers.get(0);
        assertTrue(user.isResult());
        assertEquals("token-42", user.getToken());
        assertEquals("open-42", user.getUid());
        RHUserInfo cancelled = (RHUserInfo) answers.get(1);
        assertFalse(cancelled.isResult());
        assertEquals("登录失败", cancelled.getMessage());
    }

    @Test
    public void setGameRoleInfoReportsRoleWithDefaultsASecondLater() {
        VivoUnionSDK.reportedRole = null;
        GameRoleInfo role = new GameRoleInfo();
        role.setZoneName("Jade Valley");
        adapter.setGameRoleInfo(game, role);

        assertSame(role, adapter.getGameRoleInfo());
        assertNull(VivoUnionSDK.reportedRole);
        // The report is posted on the main looper with a one-second delay, so nothing is reported
        // until the clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the zone name was set, so every other part of the report comes from the adapter's
        // own defaults, not from the "" that GameRoleInfo starts with.
        assertEquals("1/1/战士/1/Jade Valley", VivoUnionSDK.reportedRole.toString());
    }

    @Test
    public void loginResultReportsOnlyNewUsers() throws Exception {
        // loginResult returns false either way; only is_new_user decides whether the tracker is
        // called, and 300 ms without a request shows that it was not.
        assertFalse(adapter.loginResult(0, "ok", new JSONObject("{\"Data\":{\"Uid\":\"u1\",\"is_new_user\":0}}")));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        assertFalse(adapter.loginResult(0, "ok", new JSONObject("{\"Data\":{\"Uid\":\"u 9\",\"is_new_user\":1}}")));
        // channel comes from the SDK, open_id from the signed-in account, ver from the manifest
        // agent and game_id from init's appid. type is 0 here, where the pay report uses 1, and
        // the uid's space is form-encoded as +. The full URL in the request line is how a proxied
        // HTTP request reaches the local server.
        assertEquals("GET http://tracker.example/vivo.php?channel=vivo-store&open_id=open-42&ver=agent7&type=0"
                + "&game_id=4901&uid=u+9 HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
    }

    @Test
    public void trackerIsSilentWithoutChannel() throws Exception {
        // An empty channel turns tracking off; init runs again because the adapter reads the
        // channel at init.
        VivoUnionSDK.setChannelInfo("");
        adapter.init(game, "game", null, null, answers::add);
        adapter.loginResult(0, "ok", new JSONObject("{\"Data\":{\"Uid\":\"u1\",\"is_new_user\":1}}"));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void paidOrderGoesToVivoInFenAndToTracker() throws Exception {
        // setPaid decides which outcome the stub's pay reports.
        VivoUnionSDK.setPaid(true);
        adapter.pay(game, new JSONObject("{\"ext\":{\"accessKey\":\"key-1\",\"orderNumber\":\"order-1\"}}"),
                payment("6.50"), null, answers::add);

        // 6.50 becomes 650 as text, that is ×100; accessKey and orderNumber come from paramsJson's
        // ext object.
        assertEquals("650", VivoUnionSDK.payInfo.getProductPrice());
        assertEquals("key-1", VivoUnionSDK.payInfo.getAccessKey());
        assertEquals("order-1", VivoUnionSDK.payInfo.getOrderNumber());
        // Paid or not, the pay listener gets "close"; only a paid order is also reported to the
        // tracker.
        assertEquals(List.of("close"), answers);
        String line = server.takeRequest(5, TimeUnit.SECONDS).getRequestLine();
        // The tracker gets the amount as the game gave it, 6.50, and the bill number as order_id.
        assertTrue(line, line.contains("&type=1&game_id=4901&amount=6.50&order_id=bill-1 "));
    }

    @Test
    public void unpaidOrderClosesWithoutTrackerAndNoExtCallsNothing() throws Exception {
        adapter.pay(game, new JSONObject("{\"ext\":{\"accessKey\":\"k\",\"orderNumber\":\"o\"}}"), payment("0.29"), null, answers::add);
        // In double arithmetic 0.29 × 100 is 28.999999999999996, so the expected "29" rules out a
        // conversion that truncates that product.
        assertEquals("29", VivoUnionSDK.payInfo.getProductPrice());
        assertEquals(List.of("close"), answers);
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        VivoUnionSDK.payInfo = null;
        // Without ext nothing reaches the SDK and the listener is not called; answers still holds
        // only the first order's "close".
        adapter.pay(game, new JSONObject("{}"), payment("6"), null, answers::add);
        assertNull(VivoUnionSDK.payInfo);
        assertEquals(1, answers.size());
    }

    @Test
    public void getPayMapFlagsRealChannelsOnly() {
        // null, blank, the text "null" and a real value: only the last counts as a channel, yet
        // vivoChannelValue echoes the raw value every time, null included.
        for (String channel : new String[]{null, " ", "null", "vivo-store"}) {
            VivoUnionSDK.setChannelInfo(channel);
            HashMap<String, Object> map = adapter.getPayMap(new HashMap<>());
            assertEquals(channel, "vivo-store".equals(channel) ? "1" : "0", map.get("vivoChannelInfo"));
            assertEquals(channel, map.get("vivoChannelValue"));
        }
    }

    @Test
    public void startWelcomanieCoversWindowForTwoSeconds() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int views = decor.getChildCount();
        // true tells the caller that the adapter shows its own splash, one view added to the decor
        // view.
        assertTrue(adapter.startWelcomanie(game));
        assertEquals(views + 1, decor.getChildCount());
        // The splash goes after two seconds; 2100 ms leaves room for the posted removal to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void exitCancelKeepsGameRunning() {
        // exit returns true and shows a confirm dialog instead of ending the game itself; the exit
        // listener may be null.
        assertTrue(adapter.exit(game, null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only closes the dialog and leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    /**
     * Product and bill number are fixed and only the amount varies, so bill-1 is what the
     * tracker's order_id must echo.
     */
    static SjyxPaymentInfo payment(String amount) {
        SjyxPaymentInfo payment = new SjyxPaymentInfo();
        payment.setAmount(amount);
        payment.setProductname("gems");
        payment.setBillNo("bill-1");
        return payment;
    }
}
