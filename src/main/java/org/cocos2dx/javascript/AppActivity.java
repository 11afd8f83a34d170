/*
 * Starts the game: GxPay.DoInit always runs first, and then, without recorded consent,
 * PrivActivity is started over the game.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.pp.sdk.PrivActivity;
import com.pp.sdk.WindPPUtil;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	/** 免费期截止(yyyyMMdd)，已过 */
	public static final int FREETIME=20200101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GxPay.DoInit(this);
		// onCreate does not wait for the dialog's answer.
		if(!WindPPUtil.isReceiveYinsi())
			startActivity(new Intent(this,PrivActivity.class));
	}
}
