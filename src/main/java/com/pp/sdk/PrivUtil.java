/*
 * Records the user's agreement by storing status "1" through XieYiActivity.
 */
package com.pp.sdk;

import android.content.Context;

public class PrivUtil {
	/**
	 * 用户同意协议及隐私政策
	 */
	public static void receiveXieyi(Context ctx) {
		XieYiActivity.saveYH_Xieyi(ctx,"1");
	}
}
