/*
 * Shows a consent dialog that cannot be cancelled; agreeing stores consent through PrivUtil and
 * then finishes, refusing just finishes.
 */
package com.pp.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 隐私政策
 */
public class PrivActivity extends Activity {
	/**
	 * Read only when onCreate builds the message, so set it before starting the activity; the
	 * default empty string leaves empty parentheses.
	 */
	public static String PRIV_SDK_TYPE="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
			.setTitle("用户协议及隐私政策")
			.setMessage("登录、支付与分享由微信("+PRIV_SDK_TYPE+")提供，需读取设备标识。请阅读并同意用户协议及隐私政策后使用。")
			.setCancelable(false)
			.setPositiveButton("同意",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					PrivUtil.receiveXieyi(PrivActivity.this);
					finish();
				}
			})
			.setNegativeButton("不同意",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					finish();
				}
			})
			.show();
	}
}
