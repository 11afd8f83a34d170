/*
 * Consent counts as given once XieYiActivity.receiveXieYi is true, or always after
 * setIsYinsiCheckInit(false) turns the check off.
 */
package com.pp.sdk;

import android.content.Context;

public class WindPPUtil {
	public static String pkgname;
	private static boolean isYinsiCheckInit=true;

	public static void getUMengName(Context ctx) {
		pkgname=ctx.getPackageName();
	}
	public static boolean isReceiveYinsi() {
		return XieYiActivity.receiveXieYi || !isYinsiCheckInit;
	}
	public static void setIsYinsiCheckInit(boolean check) {
		isYinsiCheckInit=check;
	}
}
