/*
 * Statics in GxPay, in the consent classes and in CommPay outlive a test, so setUp resets all of
 * them before each test. start then creates AppActivity, and the helpers read back the started
 * intents and the bridge log.
 */
package org.cocos2dx.javascript.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;

import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;

import java.lang.reflect.Field;

import org.cocos2dx.javascript.AppActivity;
import org.guixian.web.WebServer;
import org.guixian.wxpay.AgreeActivity;
import org.guixian.wxpay.CommPay;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Clears the statics that outlive a test, starts the web server stand-in and stands in for the WeChat app. */
@RunWith(RobolectricTestRunner.class)
public abstract class GxPayTestBase {
	protected Application app;
	protected WebServer web;

	@Before
	public void setUp() throws Exception {
		app=RuntimeEnvironment.getApplication();
		// appActivity is private, so reflection clears it.
		Field activity=GxPay.class.getDeclaredField("appActivity");
		activity.setAccessible(true);
		activity.set(null,null);
		GxPay.isInit=false;
		GxPay.pkgEndFix="";
		// Each test starts without consent, with the consent check switched on.
		XieYiActivity.receiveXieYi=false;
		WindPPUtil.setIsYinsiCheckInit(true);
		AgreeActivity.OPER_TYPE=AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
		CommPay.loginBeforePay=false;
		// Gives getDeviceID a known value for the order assertions.
		Settings.Secure.putString(app.getContentResolver(),Settings.Secure.ANDROID_ID,"dev1");
		// Port 0, a free one, unless the webPort system property names another.
		web=new WebServer(Integer.getInteger("webPort",0));
		CommPay.WEB_HOST="http://localhost:"+web.port()+"/";

		// WeChat, signed with the certificate that the SDK checks
		Field cert=Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		PackageInfo wx=new PackageInfo();
		wx.packageName="com.tencent.mm";
		wx.signatures=new Signature[] {new Signature((String)cert.get(null))};
		wx.applicationInfo=new ApplicationInfo();
		wx.applicationInfo.packageName=wx.packageName;
		wx.applicationInfo.metaData=new Bundle();
		wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME","com.tencent.mm.PayEntry");
		shadowOf(app.getPackageManager()).installPackage(wx);
	}

	@After
	public void tearDown() {
		web.stop();
	}

	/** The game starts, after the user has given consent or not. */
	protected AppActivity start(boolean consent) {
		// Consent is stored before the activity is built, because AppActivity checks it in
		// onCreate.
		if(consent) PrivUtil.receiveXieyi(app);
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	protected Intent sentToWeChat() {
		// Each call removes and returns the next started intent, or null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** What the game was told through the bridge. */
	protected static String js() {
		StringBuilder sb=new StringBuilder();
		// Joins every message logged under JsBridge, where the bridge's evalString writes each
		// script.
		for(ShadowLog.LogItem item:ShadowLog.getLogsForTag("JsBridge")) sb.append(item.msg);
		return sb.toString();
	}
}
