/*
 * Checks GameBoxLauncher on a Robolectric host. It covers opening the game box app at version 19
 * or later and offering an install otherwise. It also covers third-party login retried from the
 * tip dialog, the pay hand-off, and getting bundled or cached APKs to the installer. The static
 * helpers read and click the latest tip dialog by view name and are shared with ApkDownloaderTest.
 * setUp clears both AppConfig install flags, which are static and survive between tests.
 */
package com.galneza.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.galneza.config.AppConfig;

import example.GameHost;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameBoxLauncherTest {
    Activity game;
    GameBoxLauncher launcher;

    @Before
    public void setUp() {
        game = GameHost.start("105000", "agent7");
        launcher = new GameBoxLauncher(game);
        AppConfig.installConfirmed = false;
        AppConfig.installDeclined = false;
    }

    static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null once the latest dialog has been dismissed, which lets tests assert that a click
        // closed it.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(id("tipmessage"))).getText().toString() : null;
    }

    static int id(String name) {
        // Ids come from the dialog's own context, the same lookup TipDialog uses for its buttons.
        return ResourceUtil.getResourceId(ShadowDialog.getLatestDialog().getContext(), name, "id");
    }

    static void click(String button) {
        ShadowDialog.getLatestDialog().findViewById(id(button)).performClick();
    }

    /** What the package installer gets: a content URI that it may read, holding the APK's bytes. */
    static void assertInstallerReads(File apk, Intent install) throws Exception {
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the app's ContentResolver proves that the FileProvider URI resolves to
        // the file, not only that it is well formed.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    ShadowActivity.IntentForResult started() {
        // null when nothing was started for result, which tests use to show that nothing opened.
        return shadowOf(game).getNextStartedActivityForResult();
    }

    @Test
    public void launchGameBoxUiOpensBoxOverVersion18ElseOffersInstall() {
        // Version 18 is too old: the launcher copies an APK to temp.apk in the cache and offers it
        // instead of opening the box.
        GameHost.install("com.youni.gamebox", 18);
        launcher.launchGameBoxUi(game, "gamebox", 2, "ui", "player", "pwd");
        assertTrue(new File(game.getCacheDir(), "temp.apk").length() > 0);
        assertTrue(tip().startsWith("在游戏盒子"));
        assertNull(started());

        GameHost.install("com.youni.gamebox", 19);
        launcher.launchGameBoxUi(game, "gamebox", 2, "ui", "player", "pwd");
        ShadowActivity.IntentForResult started = started();
        // With version 19 the login activity opens for result with code 200, carrying the count as
        // moredjq and user, password and ui as us, to and ui.
        assertEquals(200, started.requestCode);
        assertEquals("com.youni.gamebox.activity.LoginActivity", started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("moredjq", 0));
        assertEquals("player/pwd/ui", started.intent.getStringExtra("us") + "/" + started.intent.getStringExtra("to")
                + "/" + started.intent.getStringExtra("ui"));
    }

    @Test
    public void thirdPartyLoginTriesAgainFromTipDialogWithAppConfigIds() {
        // Without the box installed the login cannot start, so a tip dialog is offered instead.
        launcher.startThirdPartyLogin("qq", 1, "a");
        assertTrue(tip().startsWith("第三方登录"));
        assertNull(started());

        // The dialog's login button has no arguments of its own and reads the ids from AppConfig,
        // so they are set before the click.
        AppConfig.appId = 4901;
        AppConfig.agent = "agent7";
        GameHost.install("com.youni.gamebox", 19);
        click("loginbutton");
        Intent qq = started().intent;
        assertEquals("loginqq", qq.getAction());
        assertEquals(4901, qq.getIntExtra("appid", 0));
        assertEquals("agent7", qq.getStringExtra("agent"));

        // With the box installed, wx goes straight through as action loginww with request code
        // 100, while qq became loginqq.
        launcher.startThirdPartyLogin("wx", 1, "a");
        ShadowActivity.IntentForResult other = started();
        assertEquals("loginww", other.intent.getAction());
        assertEquals(100, other.requestCode);
    }

    @Test
    public void installAndOpenPayHandsOnPayUrlOrOffersInstall() {
        launcher.installAndOpenPay(GameHost.payInfo("com.youni.gamebox"));
        assertEquals("微信支付，需安装49游戏APP。", tip());

        GameHost.install("com.youni.gamebox", 19);
        launcher.installAndOpenPay(GameHost.payInfo("com.youni.gamebox"));
        ShadowActivity.IntentForResult started = started();
        assertEquals(555, started.requestCode);
        // The order's fields fill the query in a fixed order under lower-case names, and the page
        // is a local asset.
        assertEquals("file:///android_asset/www/sdk_pay.html?partnerid=p1&prepayid=wx1&noncestr=n1"
                + "&timestamp=1765771200&sign=s1&appid=wxapp", started.intent.getStringExtra("url"));
    }

    @Test
    public void downloadedApkGoesToInstallerFromDialogAndCacheCopyToo() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "49app/49gamebox.apk");
        // The bundled APK is copied off the main thread, so this waits up to five seconds (50 ×
        // 100 ms) for the file to have bytes.
        launcher.startDownloadThread();
        for (int i = 0; i < 50 && apk.length() == 0; i++) {
            Thread.sleep(100);
        }
        launcher.launchGameBoxUi(game, "gamebox", 0, "", "", "");
        // Confirming hands the copied file to the installer with ACTION_INSTALL_PACKAGE, sets
        // installConfirmed and closes the dialog.
        click("resultbutton");
        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertInstallerReads(apk, install);
        assertTrue(AppConfig.installConfirmed);
        assertNull(tip());

        File cached = new File(game.getCacheDir(), "temp.apk");
        // The cache copy is made owner-only first, so the later check shows that installCachedApk
        // itself makes the file readable by others.
        Files.setPosixFilePermissions(cached.toPath(), PosixFilePermissions.fromString("rw-------"));
        launcher.installCachedApk();
        install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertInstallerReads(cached, install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The permission change may land after installCachedApk returns, so this waits up to five
        // seconds for the others-read bit.
        for (int i = 0; i < 50 && !Files.getPosixFilePermissions(cached.toPath()).contains(PosixFilePermission.OTHERS_READ); i++) {
            Thread.sleep(100);
        }
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(cached.toPath())));
    }

    @Test
    public void cancelButtonDeclinesAndDismisses() {
        launcher.showTipDialog("tip");
        // The cancel button sets installDeclined, leaves installConfirmed false and closes the
        // dialog.
        click("resultbutton_e");
        assertTrue(AppConfig.installDeclined);
        assertFalse(AppConfig.installConfirmed);
        assertNull(tip());
    }
}
