/*
 * Builds the host side for Robolectric tests. start writes manifest meta-data and returns a fresh
 * activity, the two server methods point JVM proxy properties at a MockWebServer, and stop undoes
 * every property they set. answerPermission and install act for Android and the player, so tests
 * call them where a device would act. Proxy and trust settings are JVM-wide, so each server must
 * go through stop before another test starts one.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.galneza.component.PermissionActivity;
import com.galneza.remote.bean.PayInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game's part, shared by the example and the tests: its activity, its manifest and its servers. */
public class GameHost {
    /** The game's activity, with its manifest meta-data: appId (text or number) and agent. */
    public static Activity start(Object appId, String agent) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The package's live ApplicationInfo is changed in place, so later GET_META_DATA lookups
        // through the PackageManager see these values.
        ApplicationInfo info = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        // putInt or putString lets tests cover both ways a manifest may hold appId.
        if (appId instanceof Integer) {
            info.metaData.putInt("appId", (Integer) appId);
        } else {
            info.metaData.putString("appId", (String) appId);
        }
        info.metaData.putString("agent", agent);
        // As on a device, the public folders such as Download lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Each test is a new process with new folders: FileProvider forgets the folders it kept from the last one.
        try {
            // sCache is private and reached by reflection; if it cannot be read, the test fails at
            // once with an AssertionError instead of running with stale folders.
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup takes the activity through create, start and resume, so it is ready for dialogs
        // and windows.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A local tracker server, reached as the JVM's HTTP proxy. */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets the same reply whatever its path, so tracker tests inspect
                // only the recorded request line.
                return new MockResponse().setBody("{\"code\":1,\"msg\":\"login ok\"}");
            }
        });
        server.start();
        proxy("http", server);
        return server;
    }

    /** A local login server over TLS, reached as the JVM's HTTPS proxy, with a certificate for its host that the JVM trusts. */
    public static MockWebServer loginServer() throws Exception {
        // The certificate names the login host, so the TLS check passes although the tunnel really
        // ends at the local server.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("api.gamesdk.example").build();
        // A PKCS12 store holding only this certificate is written to a temp file and named as the
        // JVM's trust store through system properties.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("login", certificate.certificate());
        File file = File.createTempFile("trusted", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            trusted.store(out, "trusted".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
        MockWebServer server = new MockWebServer();
        // true makes the server act as a tunnel proxy, expecting a CONNECT before it switches to
        // TLS.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        // The first response answers the CONNECT and then upgrades the socket to TLS; the second
        // is the login reply sent inside the tunnel.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"login ok\"}"));
        server.start();
        proxy("https", server);
        return server;
    }

    /**
     * Sets the standard <scheme>.proxyHost and <scheme>.proxyPort properties, so code using the
     * default proxy selector goes to the local server.
     */
    static void proxy(String scheme, MockWebServer server) {
        System.setProperty(scheme + ".proxyHost", server.getHostName());
        System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
    }

    public static void stop(MockWebServer server) throws Exception {
        // Clears the properties of both server kinds whichever was started, since clearing an
        // unset property does nothing.
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(key);
        }
        server.shutdown();
    }

    /** Android's answer to the permission that PermissionActivity asks for. */
    public static void answerPermission(boolean granted) {
        // Consumes the intent that requestPermission started, so each call answers one pending
        // request, in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // Calls the result callback directly with request code 1, as the activity's own request
        // used, which runs the listener and finishes the activity.
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Installs another app, as the player would. */
    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Tests install the same name again with a higher versionCode to get past the launchers'
        // version check, 18 then 19.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits for work that another thread posts to the main thread, such as a toast. */
    public static String waitForToast() throws InterruptedException {
        // Polls for up to five seconds, running the main looper after each 100 ms sleep so that
        // work posted from a network thread gets to run.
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
        // Kept as text so it reaches the pay URL exactly as written.
        pay.setTimestamp("1765771200");
        pay.setSign("s1");
        pay.setAppId("wxapp");
        pay.setPackageName(packageName);
        // Downloads go through the DownloadManager, and the tests check only its request count, so
        // this address is never fetched.
        pay.setDownloadUrl("http://download.example/49game.apk");
        return pay;
    }
}
