// Stand-in for the one-key phone login SDK, a sign-in service that is not rebuilt here.
// init and PreInitiaStart answer their listeners; LoginStart answers with the code and result
// that a test or the example set with setLoginResult, else with its own failure code.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.ShanyanInitListener;
import com.chuanglan.shanyan_sdk.listener.ShanyanPreInitiaListener;

public class OneKeyLoginManager {
    public static final int NOT_SIGNED_IN = 2000;
    private static final OneKeyLoginManager instance = new OneKeyLoginManager();

    public String appId;
    public String appKey;
    public boolean initialised;
    public boolean preFetched;
    private ShanyanInitListener initListener;
    private ShanyanPreInitiaListener preInitiaListener;
    private OneKeyLoginListener loginListener;
    private int loginCode = NOT_SIGNED_IN;
    private String loginResult = "{\"message\":\"no phone number signed in on the stand-in\"}";

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void setLoginResult(int code, String result) {
        loginCode = code;
        loginResult = result;
    }

    public void set(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setShanyanInitListener(ShanyanInitListener listener) {
        initListener = listener;
    }

    public void setShanyanPreInitiaListener(ShanyanPreInitiaListener listener) {
        preInitiaListener = listener;
    }

    public void setOneKeyLoginListener(int timeout, OneKeyLoginListener listener) {
        loginListener = listener;
    }

    public void init() {
        initialised = true;
        initListener.getInitStatus(1000, "init " + appId);
    }

    /**
     * Reports success at once with no network request, whereas the real SDK first asks the mobile
     * carrier for the number before calling back.
     */
    public void PreInitiaStart() {
        preFetched = true;
        preInitiaListener.getPreInitiaStatus(1000, "pre-fetched");
    }

    public void LoginStart() {
        loginListener.getPhoneCode(loginCode, loginResult);
    }
}
