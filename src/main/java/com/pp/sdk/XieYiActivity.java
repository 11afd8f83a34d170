/*
 * Persists consent under YH_XY_sts in the private preferences file pp_sdk and mirrors it in the
 * static receiveXieYi; only "1" counts.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户协议
 */
public class XieYiActivity extends Activity {
	public static boolean receiveXieYi=false;

	public static void getYH_XY_sts(Context ctx) {
		// A missing key gives "", so the flag reads false.
		receiveXieYi="1".equals(prefs(ctx).getString("YH_XY_sts",""));
	}
	public static void saveYH_Xieyi(Context ctx,String sts) {
		prefs(ctx).edit().putString("YH_XY_sts",sts).commit();
		receiveXieYi="1".equals(sts);
	}
	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("pp_sdk",Context.MODE_PRIVATE);
	}
}
