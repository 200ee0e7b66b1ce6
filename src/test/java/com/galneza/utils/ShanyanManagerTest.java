/*
 * Checks ShanyanManager's one-key phone login against a stubbed OneKeyLoginManager. The SDK is
 * initialised only after the READ_PHONE_STATE request is answered. A login code of 1000 leads to a
 * form POST to the login server over HTTPS through a proxy, with the reply shown as a toast; any
 * other code shows a failure toast. The stub is a singleton, so setUp resets its flags.
 */
package com.galneza.utils;

import static org.junit.Assert.*;

import android.app.Activity;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;

import example.GameHost;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShanyanManagerTest {
    Activity game;
    OneKeyLoginManager sdk = OneKeyLoginManager.getInstance();

    @Before
    public void setUp() {
        game = GameHost.start("105000", "agent7");
        sdk.initialised = false;
        sdk.preFetched = false;
    }

    @Test
    public void initWaitsForPermissionThenPreFetchesNumber() {
        ShanyanManager.getInstance().init(game);
        assertEquals(ShanyanManager.appId + "/" + ShanyanManager.appKey, sdk.appId + "/" + sdk.appKey);
        assertFalse(sdk.initialised);

        // A denied answer still lets init go ahead, because PermissionActivity calls back either
        // way.
        GameHost.answerPermission(false);
        assertTrue(sdk.initialised);
        assertTrue(sdk.preFetched);
    }

    @Test
    public void oneKeyLoginPostsTokenAndShowsServerReply() throws Exception {
        MockWebServer server = GameHost.loginServer();
        try {
            ShanyanManager.getInstance().init(game);
            GameHost.answerPermission(true);
            sdk.setLoginResult(1000, "{\"appId\":\"a1\",\"accessToken\":\"tok 1\",\"telecom\":\"CMCC\",\"timestamp\":\"9\","
                    + "\"randoms\":\"r1\",\"version\":\"2\",\"sign\":\"s1\",\"device\":\"pixel\"}");
            // permissionForAuth asks for the permission again, and nothing is posted until that
            // second answer arrives.
            ShanyanManager.getInstance().permissionForAuth(game);
            assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));

            GameHost.answerPermission(true);
            // The first recorded request is the proxy CONNECT to port 443 and the second the POST
            // inside the TLS tunnel, as a real HTTPS call through a proxy would be.
            assertEquals("CONNECT api.gamesdk.example:443 HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
            RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(post.getHandshake());
            assertEquals("POST /Api/testFunction/test_login HTTP/1.1", post.getRequestLine());
            // The SDK's result fields are posted as a form in their JSON order, with the token's
            // space sent as %20.
            assertEquals("appId=a1&accessToken=tok%201&telecom=CMCC&timestamp=9&randoms=r1&version=2&sign=s1&device=pixel",
                    post.getBody().readUtf8());
            assertEquals("{\"code\":1,\"msg\":\"login ok\"}", GameHost.waitForToast());
        } finally {
            GameHost.stop(server);
        }
    }

    @Test
    public void otherCodeShowsFailure() {
        ShanyanManager.getInstance().init(game);
        GameHost.answerPermission(true);
        sdk.setLoginResult(1011, "{}");
        ShanyanManager.getInstance().permissionForAuth(game);
        GameHost.answerPermission(true);
        // The result code is placed inside the failure text.
        assertEquals("手机号一键登录失败（错误码:1011)", ShadowToast.getTextOfLatestToast());
    }
}
