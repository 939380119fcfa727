package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng's analytics and online config, which are not rebuilt here. There is no
 * server: the online config is what the app's SharedPreferences file "mobclick_online_config"
 * holds, and events are written to the log under the tag "MobclickAgent".
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final String PREFS_CONFIG = "mobclick_online_config";

	/** No server to ask: what is stored stays. */
	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, eventId + " " + map);
	}
}
