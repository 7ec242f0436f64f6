// Stand-in for the JPush SDK's JPushInterface: the intent actions and extras with their real values, init (makes a registration id) and no-op lifecycle calls (not the real service).
// The registration id is made by init(Context) and kept in the shared preferences "jpush_stand_in" (key "registration_id"); before init it is "".
// To deliver a push, hand the app's receiver an Intent with one of the ACTION_ values and the String extras EXTRA_MESSAGE / EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	/** 初始化: 没有注册id时生成一个 */
	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		if (prefs.getString(KEY_REGISTRATION_ID, "").length() == 0) {
			String hex = "0123456789abcdef";
			Random random = new Random();
			StringBuilder id = new StringBuilder();
			for (int i = 0; i < 19; i++) {
				id.append(hex.charAt(random.nextInt(hex.length())));
			}
			prefs.edit().putString(KEY_REGISTRATION_ID, id.toString()).commit();
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
