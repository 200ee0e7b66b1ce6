package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.galneza.component.PermissionActivity;
import com.galneza.remote.bean.PayInfo;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game's part, shared by the example and the tests: its activity, its manifest and its servers. */
public class GameHost {
    static final ProxySelector SYSTEM_PROXY = ProxySelector.getDefault();

    /** The game's activity, with its manifest meta-data: appId (text or number) and agent. */
    public static Activity start(Object appId, String agent) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ApplicationInfo info = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        if (appId instanceof Integer) {
            info.metaData.putInt("appId", (Integer) appId);
        } else {
            info.metaData.putString("appId", (String) appId);
        }
        info.metaData.putString("agent", agent);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A local tracker and login server, reached through the JVM's proxy setting. */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":1,\"msg\":\"login ok\"}");
            }
        });
        server.start();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(server.getHostName(), server.getPort())));
        return server;
    }

    public static void stop(MockWebServer server) throws Exception {
        ProxySelector.setDefault(SYSTEM_PROXY);
        server.shutdown();
    }

    /** Android's answer to the permission that PermissionActivity asks for. */
    public static void answerPermission(boolean granted) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Installs another app, as the player would. */
    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits for work that another thread posts to the main thread, such as a toast. */
    public static String waitForToast() throws InterruptedException {
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The pay order that the game server hands the game. */
    public static PayInfo payInfo(String packageName) {
        PayInfo pay = new PayInfo();
        pay.setPartnerId("p1");
        pay.setPrepayId("wx1");
        pay.setNonceStr("n1");
        pay.setTimestamp("1765771200");
        pay.setSign("s1");
        pay.setAppId("wxapp");
        pay.setPackageName(packageName);
        pay.setDownloadUrl("http://download.example/49game.apk");
        return pay;
    }
}
