/*
 * Declares what a channel adapter offers the game: set-up, login and the check of the game
 * server's login answer, role reporting, payment, an exit prompt and a splash screen. It also
 * declares hooks through which the host activity forwards its lifecycle, new intents and activity
 * results. Each get*Map method takes a map and hands one back, so an adapter can add its own keys
 * to what the game sends for init, login and pay.
 */
package com.dordavex.rh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dordavex.rh.entity.GameRoleInfo;
import com.galneza.common.ApiListenerInfo;
import com.galneza.common.ExitListener;
import com.galneza.common.InitListener;
import com.galneza.common.UserApiListenerInfo;
import com.galneza.pay.SjyxPaymentInfo;

import org.json.JSONObject;

import java.util.HashMap;

public interface IAdapter {
	void login(Activity activity, ApiListenerInfo listener);

	void setLogoutLisenter(UserApiListenerInfo lisenter);

	void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo);

	GameRoleInfo getGameRoleInfo();

	/**
	 * The meaning of the returned boolean is left to the adapter; the tests' adapter returns false
	 * both for new and for returning users.
	 */
	boolean loginResult(int code, String message, JSONObject result);

	void init(Activity activity, String name, JSONObject config, HashMap<String, Object> map, InitListener listener);

	boolean exit(Activity activity, ExitListener exitListener);

	void onApplicationInit(Context context);

	void applicationDestroy(Context context);

	boolean startWelcomanie(Activity activity);

	void pay(Activity activity, JSONObject paramsJson, SjyxPaymentInfo params, GameRoleInfo roleInfo,
			ApiListenerInfo listener);

	HashMap<String, Object> getInitMap(HashMap<String, Object> maps);

	HashMap<String, Object> getLoginMap(HashMap<String, Object> maps);

	HashMap<String, Object> getPayMap(HashMap<String, Object> maps);

	void onNewIntent(Intent intent);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onRestart(Activity activity);

	void switchUser(Activity activity, String account);
}
