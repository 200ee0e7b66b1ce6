// Stand-in for the one-key phone login SDK, a sign-in service that is not rebuilt here.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getPhoneCode(int code, String result);
}
