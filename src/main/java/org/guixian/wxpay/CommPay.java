/*
 * Static helpers for the WeChat pay flow: the server address, the login-before-pay switch, the
 * device ID and the login data kept in the private preferences file wxpay. setContext must come
 * first, because every method that reads context throws NullPointerException while it is null.
 */
package org.guixian.wxpay;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Toast;

import com.pp.sdk.WindPPUtil;

public class CommPay {
	/** 公司服务器 */
	public static String WEB_HOST="http://localhost:8080/";
	/** 支付前须微信登录 */
	public static boolean loginBeforePay=false;
	public enum D_VERSION {DV_DEVICEID}
	private static D_VERSION deviceVersion=D_VERSION.DV_DEVICEID;
	private static Context context;

	public static void setContext(Context ctx) {context=ctx;}
	public static void setDeviceVersion(D_VERSION version) {deviceVersion=version;}

	public static String getDeviceID() {
		// Reads ANDROID_ID without checking consent itself.
		return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	/** 用户同意隐私政策后方可读取设备信息 */
	public static boolean checkSdkPermission() {
		return WindPPUtil.isReceiveYinsi();
	}
	public static String getStorageOpenid() {
		// Absent keys give "" here and false in isLoginOut.
		return prefs().getString("openid","");
	}
	public static boolean isLoginOut() {
		return prefs().getBoolean("loginOut",false);
	}
	public static boolean getLoginBeforePay() {
		return loginBeforePay;
	}
	public static void ShowLogingMsg() {
		Toast.makeText(context,"请先使用微信登录",Toast.LENGTH_SHORT).show();
	}
	private static SharedPreferences prefs() {
		return context.getSharedPreferences("wxpay",Context.MODE_PRIVATE);
	}
}
