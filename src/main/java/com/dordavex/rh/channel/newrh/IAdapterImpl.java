/*
 * Connects the game's channel adapter interface to the Vivo union SDK and reports some events to a
 * tracking endpoint over HTTP. init reads the game id from the map and the Vivo app id from
 * manifest metadata, and login starts the SDK login and keeps the returned openid. loginResult
 * then stores the server's Uid, and pay builds the SDK order from that openid, the app id and the
 * order's ext fields. Fields set by one call are read by later ones, so init and login must run
 * before pay, and loginResult before any tracking request that should carry a uid.
 */
package com.dordavex.rh.channel.newrh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dordavex.rh.adapter.IAdapter;
import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.entity.RHUserInfo;
import com.dordavex.rh.utils.RHUtils;
import com.galneza.common.ApiListenerInfo;
import com.galneza.common.ExitListener;
import com.galneza.common.InitListener;
import com.galneza.common.UserApiListenerInfo;
import com.galneza.pay.SjyxPaymentInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IAdapterImpl implements IAdapter {
	/**
	 * Assigned only in login; getPayMap and loginResult pass it to the SDK or to sendUrl, so they
	 * rely on login having run first.
	 */
	private Activity activity;
	/**
	 * Taken from the "appid" entry of the init map and sent unencoded as game_id; when absent,
	 * StringBuilder appends the text "null".
	 */
	String appId49;
	GameRoleInfo info = null;
	UserApiListenerInfo rhLogoutLisenter = null;
	/**
	 * One client is reused for every tracking request, so they share its connection pool and
	 * dispatcher.
	 */
	OkHttpClient client = new OkHttpClient();

	/**
	 * Filled by the SDK login callback; pay and sendUrl read it, so it is null until a login
	 * succeeds.
	 */
	private String openId = null;

	String vivoAppid = null;
	/**
	 * Set once in init from the SDK channel info; while it is empty, sendUrl sends nothing.
	 */
	String vivoChanel = "";

	/**
	 * Set from Data.Uid in loginResult; sendUrl adds it as uid only when non-empty.
	 */
	String rhUid = "";
	String orderNumber = null;

	@Override
	public void login(final Activity activity, final ApiListenerInfo listener) {
		Log.i("blend", "login");
		this.activity = activity;
		// The callback is registered before login starts so that the login outcome reaches it.
		VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
			@Override
			public void onVivoAccountLogin(String userName, String openid, String authToken) {
				openId = openid;
				// 玩家登录成功，返回用户openid
				RHUserInfo loginMessage = new RHUserInfo();
				loginMessage.setMessage("登录成功");
				loginMessage.setResult(true);
				loginMessage.setToken(authToken);
				loginMessage.setUid(openid);
				listener.onSuccess(loginMessage);
			}

			@Override
			public void onVivoAccountLoginCancel() {
				// 玩家登录取消，按登录失败返回
				RHUserInfo loginMessage = new RHUserInfo();
				loginMessage.setResult(false);
				loginMessage.setMessage("登录失败");

				listener.onSuccess(loginMessage);
			}

			@Override
			public void onVivoAccountLogout(int requestCode) {
				// 玩家注销，按登录失败返回
				RHUserInfo loginMessage = new RHUserInfo();
				loginMessage.setResult(false);
				loginMessage.setMessage("登录失败");

				listener.onSuccess(loginMessage);
			}
		});

		// The SDK login call is posted to the UI thread because this method may be called from
		// another thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				VivoUnionSDK.login(activity);
			}
		});

	}

	@Override
	public void setLogoutLisenter(UserApiListenerInfo lisenter) {
		Log.i("blend", "setLogoutLisenter");
		rhLogoutLisenter = lisenter;
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
		Log.i("blend", "setGameRoleInfo");
		info = gameRoleInfo;
		String mRoleId = "";
		String mRoleLevel = "";
		String mZoneId = "";
		String mZoneName = "";
		String mRoleName = "";
		// Each empty field gets a default: "1" for role id, level, zone id and zone name, and a
		// fixed role name.
		if (gameRoleInfo.getRoleId().equals("")) {
			mRoleId = "1";
		} else {
			mRoleId = gameRoleInfo.getRoleId();
		}
		if (gameRoleInfo.getRoleLevel().equals("")) {
			mRoleLevel = "1";
		} else {
			mRoleLevel = gameRoleInfo.getRoleLevel();
		}
		if (gameRoleInfo.getZoneId().equals("")) {
			mZoneId = "1";
		} else {
			mZoneId = gameRoleInfo.getZoneId();
		}
		if (gameRoleInfo.getRoleName().equals("")) {
			mRoleName = "战士";
		} else {
			mRoleName = gameRoleInfo.getRoleName();
		}
		if (gameRoleInfo.getZoneName().equals("")) {
			mZoneName = "1";
		} else {
			mZoneName = gameRoleInfo.getZoneName();
		}
		try {
			Log.i("kk",
					"setData 2 +" + mRoleId + "\\" + mRoleLevel + "\\" + mZoneId + "\\" + mRoleName + "\\" + activity + "\\" + mZoneName);
			final String roleId = mRoleId, roleName = mRoleName, zoneId = mZoneId, roleLevel = mRoleLevel,
					zoneName = mZoneName;
			// The Handler uses the calling thread's Looper, so this must run on a thread that has
			// one; the report is sent 1000 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(roleId, roleLevel, roleName, zoneId, zoneName));
				}
			}, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public GameRoleInfo getGameRoleInfo() {
		return info;
	}

	@Override
	public boolean loginResult(int code, String message, JSONObject result) {
		int is_new_user = 0;
		if (result != null) {
			Log.i("kk", "arg2 is " + result.toString());
			try {
				is_new_user = result.getJSONObject("Data").getInt("is_new_user");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				rhUid = result.getJSONObject("Data").getString("Uid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("kk", "rhUid is " + rhUid);
			if (is_new_user == 1) {
				sendUrl(activity, 0, null, null);
			}
		}
		return false;
	}

	@Override
	public void init(Activity activity, String name, JSONObject config, HashMap<String, Object> map,
			final InitListener listener) {
		Log.i("blend", "jw init");
		if (map != null) {
			appId49 = (String) map.get("appid");
		}
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// Bundle.getString returns null when the manifest value is numeric, so the finally
			// block falls back to getInt. A value of 12345 gives "12345", and a missing key gives
			// "0".
			vivoAppid = appInfo.metaData.getString("appId");
		} catch (Exception e) {
		} finally {
			if (TextUtils.isEmpty(vivoAppid)) {
				vivoAppid = String.valueOf(appInfo.metaData.getInt("appId"));
			}
		}
		// The channel is read once here, so sendUrl uses the value captured at init.
		vivoChanel = VivoUnionSDK.getChannelInfo(activity);
		listener.Success("success");

	}

	@Override
	public boolean exit(final Activity activity, ExitListener exitListener) {
		Log.i("blend", "exit");
		// The SDK shows its own exit prompt. On confirm, the activity is finished and the process
		// ends; the method returns true in both cases.
		VivoUnionSDK.exit(activity, new VivoExitCallback() {

			@Override
			public void onExitConfirm() {
				// 玩家确认退出，结束游戏进程
				Log.i("kk", "88");
				activity.finish();
				System.exit(0);
			}

			@Override
			public void onExitCancel() {
				Log.i("kk", "881");
			}
		});
		return true;
	}

	@Override
	public void onApplicationInit(Context context) {
		Log.i("blend", "onApplicationInit");

	}

	@Override
	public void applicationDestroy(Context context) {
		Log.i("blend", "applicationDestroy");

	}

	@Override
	public boolean startWelcomanie(Activity activity) {
		Log.i("blend", "startWelcomanie");
		// Shows the "sjcomeon" splash image over the window for two seconds, if present
		int id = activity.getResources().getIdentifier("sjcomeon", "drawable", activity.getPackageName());
		if (id != 0) {
			final ImageView imageView = new ImageView(activity.getApplicationContext());
			final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(id);
			rootView.addView(imageView);

			// Alpha stays at 1.0 from start to end, so the image remains opaque; the animation
			// only acts as a 2000 ms timer whose end removes the overlay.
			AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 1.0f);
			animationAlpha.setDuration(2000);
			animationAlpha.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rootView.clearAnimation();
					rootView.removeView(imageView);
				}
			});
			imageView.startAnimation(animationAlpha);
		}
		// Returns true even when the drawable is missing and nothing is shown.
		return true;

	}

	@Override
	public void pay(final Activity activity, JSONObject paramsJson, final SjyxPaymentInfo params, GameRoleInfo roleInfo,
			final ApiListenerInfo listener) {
		Log.i("blend", "pay" + params.getAppId());
		String accessKey = null;
		JSONObject object = null;
		// Both accessKey and orderNumber come from the "ext" object of paramsJson. If ext is
		// missing, the method returns without calling the listener.
		try {
			Log.i("blend", "JSONObject " + paramsJson.toString());
			object = paramsJson.getJSONObject("ext");
			accessKey = object.getString("accessKey");
			orderNumber = object.getString("orderNumber");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (object == null) {
			Log.i("blend", "订单额外信息获取失败");
			return;
		} else {
			// The amount is scaled to fen before it is rounded: "6.50" becomes 650.
			Log.i("blend", "pay" + Math.round(Double.parseDouble(params.getAmount()) * 100));
			// Scaling to fen also corrects float error: "19.99" * 100 is 1998.9999999999998, which
			// rounds to 1999.
			VivoPayInfo vivoPayInfo = new VivoPayInfo(params.getProductname(), params.getProductname(),
					Math.round(Double.parseDouble(params.getAmount()) * 100) + "", accessKey, vivoAppid, orderNumber,
					openId);
			Log.v("blend", "---" + params.getBillNo());
			VivoUnionSDK.pay(activity, vivoPayInfo, new VivoPayCallback() {
				@Override
				public void onVivoPayResult(String transNo, boolean status, String msg) {
					Log.i("kk", "" + transNo + "----" + status + "----" + msg);
					// Both outcomes report "close" through onSuccess; only a successful payment
					// sends a type 1 tracking request with the original amount string and bill
					// number.
					if (status) {
						sendUrl(activity, 1, params.getAmount(), params.getBillNo());
						listener.onSuccess("close");
					} else {
						listener.onSuccess("close");
					}
				}
			});

		}
	}

	@Override
	public HashMap<String, Object> getInitMap(HashMap<String, Object> maps) {
		return maps;
	}

	@Override
	public HashMap<String, Object> getLoginMap(HashMap<String, Object> maps) {
		return maps;
	}

	@Override
	public HashMap<String, Object> getPayMap(HashMap<String, Object> maps) {
		// Sets vivoChannelInfo to "1" only when channelInfo is non-null, non-blank and not the
		// literal text "null"; otherwise it is "0". The raw value, which may be null, goes into
		// vivoChannelValue.
		String channelInfo = VivoUnionSDK.getChannelInfo(activity);
		if (channelInfo == null) {
			maps.put("vivoChannelInfo", "0");
		} else {
			if (TextUtils.isEmpty(channelInfo.trim())) {
				maps.put("vivoChannelInfo", "0");
			} else {
				if ("null".equals(channelInfo.trim())) {
					maps.put("vivoChannelInfo", "0");
				} else {
					maps.put("vivoChannelInfo", "1");
				}
			}
		}
		
		maps.put("vivoChannelValue", channelInfo);
		
		return maps;
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i("blend", "onNewIntent");

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i("blend", "onActivityResult");

	}

	@Override
	public void onCreate(Activity activity) {
		Log.i("blend", "onApplicationCreate");

	}

	@Override
	public void onStart(Activity activity) {
		Log.i("blend", "onStart");

	}

	@Override
	public void onResume(Activity activity) {
		Log.i("blend", "onResume");

	}

	@Override
	public void onPause(Activity activity) {
		Log.i("blend", "onPause");

	}

	@Override
	public void onStop(Activity activity) {
		Log.i("blend", "onStop");
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.i("blend", "onDestroy");

	}

	@Override
	public void onRestart(Activity activity) {
		Log.i("blend", "onRestart");

	}

	public int resourceId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists in the app's
		// package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@Override
	public void switchUser(Activity activity, String account) {

	}

	/**
	 * type is 0 for a new user after login and 1 for a paid order. All values except game_id are
	 * URL-encoded as UTF-8, and uid, amount and order_id are added only when non-empty.
	 */
	private void sendUrl(Context context, int type, String amount, String order_id) {
		Log.i("kk", "vivoChanel is " + vivoChanel + " open_id is " + openId + " ver is " + RHUtils.getAgent(context)
				+ " type is " + type +" amount is "+amount);
		if (!TextUtils.isEmpty(vivoChanel)) {
			StringBuilder getUrl = new StringBuilder("http://tracker.example/vivo.php?");
			try {
				getUrl.append("channel=").append(URLEncoder.encode(vivoChanel, "UTF-8")).append("&");
				getUrl.append("open_id=").append(URLEncoder.encode(openId, "UTF-8")).append("&");
				getUrl.append("ver=").append(URLEncoder.encode(RHUtils.getAgent(context), "UTF-8")).append("&");
				getUrl.append("type=").append(URLEncoder.encode(String.valueOf(type), "UTF-8"));
				getUrl.append("&game_id=").append(appId49);

				if (!TextUtils.isEmpty(rhUid)) {
					try {
						getUrl.append("&uid=").append(URLEncoder.encode(rhUid, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				if (!TextUtils.isEmpty(amount)) {
					try {
						getUrl.append("&amount=").append(URLEncoder.encode(amount, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				if (!TextUtils.isEmpty(order_id)) {
					getUrl.append("&order_id=").append(URLEncoder.encode(order_id, "UTF-8"));
				} 

				Log.i("kk", "url is " + getUrl.toString());

				final Request request = new Request.Builder().url(getUrl.toString()).build();
				// enqueue runs the request on OkHttp's background threads, so sendUrl returns at
				// once; a failure is only logged and not retried.
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						Log.i("kk", "onFailure is " + e.getMessage());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						Log.i("kk", "onResponse is " + response.message());
						Log.i("kk", "Call is " + call.toString());
						// The response is closed to release its connection back to the shared
						// client's pool.
						response.close();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				Log.i("kk", "sendUrl err is " + e.getMessage());
			}
		}
	}

}
