/*
 * Wraps OneKeyLoginManager from the Shanyan SDK as a process-wide singleton for phone-number
 * one-key login. init stores the context, registers the SDK, attaches logging listeners, then runs
 * SDK init and pre-fetch after the runtime permission step. permissionForAuth goes through the
 * same step before goAuth registers the result listener and starts login. dataProcessing posts a
 * successful result's fields to a server and shows the reply as a toast; other codes show an error
 * toast.
 */
package com.galneza.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.ShanyanInitListener;
import com.chuanglan.shanyan_sdk.listener.ShanyanPreInitiaListener;
import com.galneza.component.PermissionActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import java.io.IOException;

public class ShanyanManager {

    public static final String appId = "YOUR_SHANYAN_APP_ID";
    public static final String appKey = "YOUR_SHANYAN_APP_KEY";

    Context context;
    /**
     * OkHttp runs its callbacks on a background thread, so the toast is posted through this
     * main-looper handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    ShanyanManager() {
    }

    /**
     * Code 1000 means success: the result is parsed as JSON and eight fields are read with
     * optString, so missing keys become empty strings. The log omits the result text on success.
     */
    final void dataProcessing(final int fCode, final String fResult) {
        Log.e("VVV", "code=" + fCode + (fCode == 1000 ? "" : "result====" + fResult));

        //1000表示一键登录成功，将返回的参数提交到服务端
        if (fCode == 1000) {
            try {
                JSONObject jsonObject = new JSONObject(fResult);
                String appId = jsonObject.optString("appId");
                String accessToken = jsonObject.optString("accessToken");
                String telecom = jsonObject.optString("telecom");
                String timestamp = jsonObject.optString("timestamp");
                String randoms = jsonObject.optString("randoms");
                String version = jsonObject.optString("version");
                String sign = jsonObject.optString("sign");
                String device = jsonObject.optString("device");
                // Form field names match the JSON keys one to one.
                FormBody formBody = new FormBody.Builder()
                        .add("appId", appId)
                        .add("accessToken", accessToken)
                        .add("telecom", telecom)
                        .add("timestamp", timestamp)
                        .add("randoms", randoms)
                        .add("version", version)
                        .add("sign", sign)
                        .add("device", device)
                        .build();

                Request request = new Request.Builder()
                        .url("https://api.gamesdk.example/Api/testFunction/test_login")
                        .post(formBody)
                        .build();
                // The call is asynchronous; a failure is only logged, and the user sees nothing.
                new OkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("shanyan", "onFailure: ");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response != null && response.body() != null) {
                            try {
                                // string() reads the body once; the value is captured as final so
                                // the Runnable can use it.
                                final String responseText = response.body().string();
                                Log.d("shanyan", "onResponse: " + responseText);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, responseText, Toast.LENGTH_SHORT).show();

                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The failure toast is skipped when init never stored a context; the success path has
            // no such check.
            if (context != null)
                Toast.makeText(context, "手机号一键登录失败（错误码:" + fCode + ")", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Holder idiom: the instance is created on the first getInstance call, with thread safety
     * given by class initialization.
     */
    private static class Instance {
        public static ShanyanManager instance = new ShanyanManager();

    }

    public static ShanyanManager getInstance() {
        return Instance.instance;
    }

    /**
     * The listener is registered again on every call before LoginStart, so the result always
     * reaches dataProcessing.
     */
    final void goAuth() {
        initListener();
        OneKeyLoginManager.getInstance().LoginStart();
    }

    private void initListener() {
        OneKeyLoginManager.getInstance().setOneKeyLoginListener(10, new OneKeyLoginListener() {
            @Override
            public void getPhoneCode(int fCode, String fResult) {
                dataProcessing(fCode, fResult);
            }
        });

    }

    //6.0及以上先申请动态权限，回调后再预取号
    private void permissionForPreInit(Context context) {
        // If requestPermission throws, pre-fetch still runs, so init never stalls on the
        // permission step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PermissionActivity.requestPermission(context, new PermissionActivity.RequestListener() {
                    @Override
                    public void onRequestCallback() {
                        preInit();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                preInit();
            }
        } else {
            preInit();
        }
    }

    /**
     * SDK init must run before PreInitiaStart; the callers all go through this method to keep that
     * order.
     */
    static void preInit() {
        OneKeyLoginManager.getInstance().init();

        OneKeyLoginManager.getInstance().PreInitiaStart();
    }

    /**
     * Both listeners only log the init and pre-fetch codes; no state is changed on failure.
     */
    private void setListener() {
        OneKeyLoginManager.getInstance().setShanyanInitListener(new ShanyanInitListener() {
            @Override
            public void getInitStatus(final int code, final String msg) {
                Log.e("VVV", "初始化code=" + code + "result==" + msg);
            }
        });
        OneKeyLoginManager.getInstance().setShanyanPreInitiaListener(new ShanyanPreInitiaListener() {
            @Override
            public void getPreInitiaStatus(int code, String result) {
                Log.e("VVV", "预取号code=" + code + "result=" + result);

            }
        });
    }

    /**
     * Order matters: context and credentials are set first, then listeners, so that the status
     * callbacks triggered by pre-fetch are logged.
     */
    public void init(Context context) {
        this.context = context;

        OneKeyLoginManager.getInstance().set(context, appId, appKey);

        setListener();

        //在此方法中请求动态权限以及预取号操作
        permissionForPreInit(context);
    }

    /**
     * Mirrors permissionForPreInit: goAuth runs after the permission callback, or at once below
     * Android 6.0 or if the request throws.
     */
    public void permissionForAuth(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PermissionActivity.requestPermission(context, new PermissionActivity.RequestListener() {
                    @Override
                    public void onRequestCallback() {
                        goAuth();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                goAuth();
            }
        } else {
            goAuth();
        }
    }

    public void setLogUIConfig() {
    }

}
