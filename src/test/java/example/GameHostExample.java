package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.dordavex.rh.channel.newrh.IAdapterImpl;
import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.entity.RHUserInfo;
import com.galneza.config.AppConfig;
import com.galneza.pay.SjyxPaymentInfo;
import com.galneza.remote.bean.PayInfo;
import com.galneza.utils.ApkDownloader;
import com.galneza.utils.GameBoxLauncher;
import com.galneza.utils.ShanyanManager;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the game's part once for each feature of the library and prints what comes back.
 * Run it with mvn -q test -Dtest=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    Activity game;
    /**
     * Receives the request that follows loginResult in vivoChannel; login receives the two phone
     * login requests in phoneLogin.
     */
    MockWebServer server;
    MockWebServer login;

    @Test
    public void playTheGame() throws Exception {
        game = GameHost.start(105123456, "agent7");
        server = GameHost.server();
        login = GameHost.loginServer();
        try {
            // Order matters: vivoChannel ends with the exit dialog cancelled, so the activity the
            // later sections use is still alive.
            vivoChannel();
            gameBox();
            payApp();
            phoneLogin();
        } finally {
            GameHost.stop(server);
            GameHost.stop(login);
        }
    }

    void vivoChannel() throws Exception {
        System.out.println("== vivo channel adapter (IAdapterImpl)");
        IAdapterImpl adapter = new IAdapterImpl();
        // Both calls must come before adapter.login: with an account signed in, the stub's login
        // calls onVivoAccountLogin with these three strings instead of onVivoAccountLoginCancel,
        // and getChannelInfo returns this channel.
        VivoUnionSDK.setChannelInfo("vivo-store");
        VivoUnionSDK.signIn("player", "open-42", "token-42");

        HashMap<String, Object> map = new HashMap<>();
        map.put("appid", "4901");
        adapter.init(game, "game", new JSONObject(), map, msg -> System.out.println("init: " + msg));

        adapter.login(game, obj -> {
            RHUserInfo user = (RHUserInfo) obj;
            System.out.println("login: " + user.isResult() + " " + user.getMessage() + " uid=" + user.getUid() + " token=" + user.getToken());
        });

        GameRoleInfo role = new GameRoleInfo();
        role.setRoleId("r7");
        role.setRoleLevel("12");
        role.setZoneId("3");
        role.setZoneName("Jade Valley");
        adapter.setGameRoleInfo(game, role);
        // Advances the main looper clock one second so anything the adapter queued there runs
        // before reportedRole, which the stub sets in reportRoleInfo, is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("setGameRoleInfo: reported to vivo " + VivoUnionSDK.reportedRole);

        boolean handled = adapter.loginResult(0, "ok", new JSONObject("{\"Data\":{\"Uid\":\"u900\",\"is_new_user\":1}}"));
        // takeRequest gives null if nothing arrives within five seconds, so this line then throws
        // and the run ends through the finally block.
        System.out.println("loginResult: " + handled + ", tracker got " + server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());

        SjyxPaymentInfo payment = new SjyxPaymentInfo();
        payment.setAppId("4901");
        payment.setAmount("6.50");
        payment.setProductname("60 gems");
        payment.setBillNo("bill-1");
        JSONObject params = new JSONObject("{\"ext\":{\"accessKey\":\"key-1\",\"orderNumber\":\"order-1\"}}");
        // setPaid is never called in this run, so the stub answers with status false, message
        // unpaid, and a transNo of trans- followed by the order number the adapter put into
        // VivoPayInfo.
        adapter.pay(game, params, payment, role, obj -> System.out.println("pay: listener got " + obj));
        System.out.println("pay: vivo got " + VivoUnionSDK.payInfo.getProductPrice() + " fen, order "
                + VivoUnionSDK.payInfo.getOrderNumber() + ", appId " + VivoUnionSDK.payInfo.getAppId());

        System.out.println("getPayMap: " + adapter.getPayMap(new HashMap<>()));

        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Counts decor view children before the call, right after it, and again after the looper
        // has run three seconds of queued work, to show whether the view the call adds stays.
        int before = decor.getChildCount();
        adapter.startWelcomanie(game);
        System.out.print("startWelcomanie: views " + before + " -> " + decor.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println(" -> " + decor.getChildCount() + " two seconds later");

        adapter.exit(game, null);
        // The stub's exit builds and shows an AlertDialog, so the latest dialog Robolectric
        // recorded is that one.
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.print("exit: dialog showing " + exit.isShowing());
        // Cancel reaches onExitCancel; confirming here would leave the activity finishing for the
        // sections that follow.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(", cancelled, game finishing " + game.isFinishing());
    }

    void gameBox() throws Exception {
        System.out.println("== game box launcher (GameBoxLauncher)");
        Context app = RuntimeEnvironment.getApplication();
        // Set before the launcher is built, and passed back as they are to startThirdPartyLogin
        // further down.
        AppConfig.appId = 4901;
        AppConfig.agent = "agent7";
        GameBoxLauncher launcher = new GameBoxLauncher(game);

        launcher.launchGameBoxUi(game, "gamebox", 1, "ui", "player", "secret");
        // File.length gives 0 when the file does not exist, so 0 bytes means nothing was cached in
        // the cache directory.
        System.out.println("launchGameBoxUi without the box: cached " + new File(app.getCacheDir(), "temp.apk").length()
                + " bytes, dialog: " + dialogText());
        launcher.installCachedApk();
        // getNextStartedActivity removes the intent it returns, so each later call reads the next
        // activity started on the application.
        System.out.println("installCachedApk: " + shadowOf(game.getApplication()).getNextStartedActivity().getData());

        launcher.startDownloadThread();
        File apk = new File(Environment.getExternalStorageDirectory(), "49app/49gamebox.apk");
        // The download runs on another thread, so this polls up to 50 times at 100 ms, about five
        // seconds, and stops as soon as the file exists; if it never appears the print shows false
        // and the run goes on.
        for (int i = 0; i < 50 && !apk.exists(); i++) {
            Thread.sleep(100);
        }
        System.out.println("startDownloadThread: " + apk + " " + apk.exists());
        click("resultbutton");
        System.out.println("install button: installer opens " + shadowOf(game.getApplication()).getNextStartedActivity().getData()
                + ", installConfirmed " + AppConfig.installConfirmed);

        // With the box package installed through GameHost the same launch is repeated, and
        // started() shows which activity each call now opens for a result.
        GameHost.install("com.youni.gamebox", 19);
        launcher.launchGameBoxUi(game, "gamebox", 1, "ui", "player", "secret");
        System.out.println("launchGameBoxUi: " + started());
        launcher.startThirdPartyLogin("qq", AppConfig.appId, AppConfig.agent);
        System.out.println("startThirdPartyLogin: " + started());
        launcher.installAndOpenPay(GameHost.payInfo("com.youni.gamebox"));
        System.out.println("installAndOpenPay: " + started());
    }

    void payApp() throws Exception {
        System.out.println("== pay app download (ApkDownloader)");
        ApkDownloader downloader = new ApkDownloader(game, () -> System.out.println("download started"));
        PayInfo pay = GameHost.payInfo("com.galneza.pay49");
        downloader.installAndOpenPay(pay);
        System.out.println("installAndOpenPay without the pay app, dialog: " + dialogText());
        // Presses the button on the dialog whose text was just printed.
        click("resultbutton");

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // An empty file of this name in the public Downloads directory makes the second
        // installAndOpenPay take the path where the file is already there.
        new File(downloads, "49game.apk").createNewFile();
        downloader.installAndOpenPay(pay);
        click("resultbutton");
        System.out.println("download button, file in Downloads: installer opens "
                + shadowOf(game.getApplication()).getNextStartedActivity().getData());
        GameHost.install("com.galneza.pay49", 20);
        // String concatenation runs left to right: the first installIfReady, then started() takes
        // the activity it opened, then the second installIfReady runs once the package is
        // installed.
        System.out.println("installIfReady: " + downloader.installIfReady(pay) + " " + started()
                + ", again: " + downloader.installIfReady(pay));
    }

    void phoneLogin() throws Exception {
        System.out.println("== one-key phone login (ShanyanManager)");
        ShanyanManager.getInstance().init(game);
        // Answers the permission request that init raised; permissionForAuth below gets a refusal
        // instead.
        GameHost.answerPermission(true);
        OneKeyLoginManager sdk = OneKeyLoginManager.getInstance();
        System.out.println("init: app id " + sdk.appId + ", initialised " + sdk.initialised + ", number pre-fetched " + sdk.preFetched);

        // Must come before permissionForAuth so the stub's LoginStart answers with code 1000 and
        // this JSON instead of NOT_SIGNED_IN; appId is copied from ShanyanManager so the two
        // match.
        sdk.setLoginResult(1000, "{\"appId\":\"" + ShanyanManager.appId + "\",\"accessToken\":\"tok-1\",\"telecom\":\"CMCC\","
                + "\"timestamp\":\"1765771200\",\"randoms\":\"r1\",\"version\":\"2\",\"sign\":\"s1\",\"device\":\"pixel\"}");
        ShanyanManager.getInstance().permissionForAuth(game);
        GameHost.answerPermission(false);
        System.out.println("permissionForAuth: login server got " + login.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
        // Requests come off the queue in arrival order, so this is the second one; getTlsVersion
        // is null when that connection did not use TLS.
        RecordedRequest post = login.takeRequest(5, TimeUnit.SECONDS);
        System.out.println("  then over " + post.getTlsVersion() + ": " + post.getRequestLine() + " " + post.getBody().readUtf8());
        System.out.println("toast: " + GameHost.waitForToast());
    }

    String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getIdentifier looks the id up by name in the app's package and gives 0 when no such id
        // exists, in which case findViewById returns null and this throws.
        return ((TextView) dialog.findViewById(game.getResources().getIdentifier("tipmessage", "id", game.getPackageName()))).getText().toString();
    }

    void click(String button) {
        // Clicks the named view on whichever dialog was shown most recently, so it must follow the
        // call that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier(button, "id", game.getPackageName())).performClick();
    }

    String started() {
        // Removes and returns the next activity started through startActivityForResult; if none
        // was started it is null and the next line throws.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Intent intent = started.intent;
        return intent.getAction() + " for " + started.requestCode + " " + intent.getExtras();
    }
}
