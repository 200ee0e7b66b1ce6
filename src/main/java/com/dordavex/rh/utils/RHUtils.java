/*
 * Reads meta-data that the game's own package declares in its manifest.
 */
package com.dordavex.rh.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class RHUtils {

	// The "agent" meta-data of the game's manifest as text, "" where there is none.
	public static String getAgent(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// get rather than getString, so an agent written as a number in the manifest is still
			// found and String.valueOf turns it into text.
			if (appInfo.metaData != null && appInfo.metaData.get("agent") != null) {
				return String.valueOf(appInfo.metaData.get("agent"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
