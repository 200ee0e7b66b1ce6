// Stand-in for vivo's sign-in and billing SDK, which is not rebuilt here: just what IAdapterImpl calls.
// A test or the example signs an account in and sets the channel; pay answers unpaid unless a
// test's own call sets it paid.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class VivoUnionSDK {
	private static VivoAccountCallback accountCallback;
	private static String[] account;
	private static String channel;
	private static boolean paid;
	public static VivoRoleInfo reportedRole;
	public static VivoPayInfo payInfo;

	public static void signIn(String userName, String openid, String authToken) {
		account = userName == null ? null : new String[] { userName, openid, authToken };
	}

	public static void setChannelInfo(String channelInfo) {
		channel = channelInfo;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
		accountCallback = callback;
	}

	public static void login(Activity activity) {
		if (account != null) {
			accountCallback.onVivoAccountLogin(account[0], account[1], account[2]);
		} else {
			accountCallback.onVivoAccountLoginCancel();
		}
	}

	public static String getChannelInfo(Context context) {
		return channel;
	}

	public static void reportRoleInfo(VivoRoleInfo roleInfo) {
		reportedRole = roleInfo;
	}

	/**
	 * Answers at once with the preset paid flag and shows no payment screen, whereas the real SDK
	 * opens its checkout for the player before calling back.
	 */
	public static void pay(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
		payInfo = info;
		callback.onVivoPayResult("trans-" + info.getOrderNumber(), paid, paid ? "paid" : "unpaid");
	}

	public static void exit(Activity activity, final VivoExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExitConfirm();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExitCancel();
					}
				}).show();
	}
}
