/*
 * Drives GxPay against a local WebServer and an installed WeChat package, covering init, signing,
 * login, sharing, payment, status lookup and the permission callback. Scripts sent to the game are
 * read back with js(), and requests to WeChat with sentToWeChat().
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.pp.sdk.XieYiActivity;
import com.songbei.enAbc.Constants;

import java.util.SortedMap;
import java.util.TreeMap;

import org.cocos2dx.javascript.AppActivity;
import org.guixian.web.WebServer;
import org.guixian.wxpay.AgreeActivity;
import org.guixian.wxpay.CommPay;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GxPayTest extends GxPayTestBase {
	@Test
	public void initTellsTheGameWhenThePayKeyIsBlank() {
		AppActivity activity=start(true);
		// start already ran DoInit with the real key, and that run must have told the game
		// nothing.
		assertEquals("",js());
		String key=Constants.pay_key;
		// Constants is static, so the key is restored in finally or later tests would see a blank
		// key.
		Constants.pay_key="";
		try {
			GxPay.DoInit(activity);
		} finally {
			Constants.pay_key=key;
		}
		assertEquals("cc.onNotePkey();",js());
	}

	@Test
	public void freePeriodIsOver() {
		assertEquals("0",GxPay.isFree(""));
	}

	@Test
	public void signIsUppercaseMd5OfTheSortedParamsAndKey() {
		SortedMap<String,Object> params=new TreeMap<String,Object>();
		params.put("b","2");
		params.put("a","1");
		params.put("empty","");
		// Empty values and the sign and key entries are left out, names are joined in sorted
		// order, and the pay key comes last.
		params.put("sign","x");
		params.put("key","y");
		// MD5 of "a=1&b=2&key=YOUR_PAY_KEY"
		assertEquals("4888B28223D5C70FD94EFCB5CD97E59E",GxPay.createSign(params));
	}

	@Test
	public void loginAsksWeChatForTheUser() {
		start(true);
		GxPay.DoLogin(null);
		assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact",sentToWeChat().getStringExtra("_wxapi_sendauth_req_scope"));
	}

	@Test
	public void shareSendsThePageWithAThumbnail() {
		// Sharing needs no consent.
		start(false);
		GxPay.DoShare();
		Intent intent=sentToWeChat();
		assertEquals("https://sj.qq.com/myapp/detail.htm?apkName=com.songbei.enAbc",intent.getStringExtra("_wxwebpageobject_webpageUrl"));
		byte[] thumb=intent.getByteArrayExtra("_wxobject_thumbdata");
		// The thumbnail is scaled to 150 pixels wide before encoding.
		assertEquals(150,BitmapFactory.decodeByteArray(thumb,0,thumb.length).getWidth());
	}

	@Test
	public void callbacksReachTheGame() {
		start(true);
		// The suffix set here is echoed as pkg in the payment result.
		GxPay.pkgEndFix="abc";
		GxPay.DoPayBackJs("1");
		GxPay.DoUserBackJs("{openid:'o1'}");
		assertEquals("cc.onPayBack({pkg:'abc',sts:'1'});cc.onUserBack({openid:'o1'});",js());
	}

	@Test
	public void userStatusFollowsThePaidOrder() {
		AppActivity activity=start(true);
		// The status reads "suffix,flag", with flag 0 until a paid order matches.
		assertEquals("abc,0",GxPay.getUserStatus("abc"));
		GxPay.DoPay(activity,"abc");
		web.orders.get(0).paid=true; // WeChat's payment notice, in the tests alone
		assertEquals("abc,1",GxPay.getUserStatus("abc"));
		assertEquals("book,0",GxPay.getUserStatus("book"));
		// With consent withdrawn the status is 0 again despite the paid order.
		XieYiActivity.saveYH_Xieyi(activity,"0");
		assertEquals("abc,0",GxPay.getUserStatus("abc"));
	}

	@Test
	public void payOrdersTheProductAndHandsTheSignedRequestToWeChat() {
		AppActivity activity=start(true);
		GxPay.DoPay(activity,"book");
		WebServer.Order order=web.orders.get(0);
		assertEquals(Constants.wx_pay_price[2],order.totalPrice);
		assertEquals(Constants.wx_pay_desc[2],order.description);
		// dev1 is the ANDROID_ID from setUp; the server takes it from the order number, before its
		// first dash.
		assertEquals("dev1",order.device);
		assertEquals("com.songbei.enAbc.book",order.pkg);
		Bundle req=sentToWeChat().getExtras();
		assertEquals(order.prepayId,req.getString("_wxapi_payreq_prepayid"));
		SortedMap<String,Object> params=new TreeMap<String,Object>();
		// Rebuilds the sign from the five fields sent to WeChat plus package, which travels as
		// packagevalue.
		for(String k:new String[] {"appid","partnerid","prepayid","noncestr","timestamp"})
			params.put(k,req.getString("_wxapi_payreq_"+k));
		params.put("package",req.getString("_wxapi_payreq_packagevalue"));
		assertEquals(GxPay.createSign(params),req.getString("_wxapi_payreq_sign"));
	}

	@Test
	public void payForAnUnknownProductOrdersTheFirst() {
		GxPay.DoPay(start(true),"xyz");
		// An unknown suffix falls back to index 0, the abc product.
		assertEquals(Constants.wx_pay_price[0],web.orders.get(0).totalPrice);
	}

	@Test
	public void payEndsWhenTheServerRefuses() {
		AppActivity activity=start(true);
		int price=Constants.wx_pay_price[0];
		// The server rejects a zero price with only a desc field, and nothing must reach WeChat.
		Constants.wx_pay_price[0]=0;
		try {
			GxPay.DoPay(activity,"abc");
		} finally {
			Constants.wx_pay_price[0]=price;
		}
		assertTrue(web.orders.isEmpty());
		assertNull(sentToWeChat());
	}

	@Test
	public void payAsksForWeChatLoginFirstWhenRequired() {
		AppActivity activity=start(true);
		CommPay.loginBeforePay=true;
		GxPay.DoPay(activity,"abc");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先使用微信登录",ShadowToast.getTextOfLatestToast());
		assertTrue(web.orders.isEmpty());
	}

	@Test
	public void permissionBackWithConsentPlacesTheOrder() throws Exception {
		start(true);
		AgreeActivity.OPER_TYPE=AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
		assertTrue(GxPay.checkPremissionBack());
		assertEquals(AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal(),AgreeActivity.OPER_TYPE);
		Intent intent=null;
		// The order is placed asynchronously, so the test polls up to 100 times at 50 ms intervals
		// for the WeChat intent.
		for(int i=0;i<100 && intent==null;i++) {
			Thread.sleep(50);
			intent=sentToWeChat();
		}
		assertEquals(web.orders.get(0).prepayId,intent.getStringExtra("_wxapi_payreq_prepayid"));
	}

	@Test
	public void permissionBackWithoutConsentTellsTheGame() {
		start(false);
		AgreeActivity.OPER_TYPE=AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
		GxPay.checkPremissionBack();
		AgreeActivity.OPER_TYPE=AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal();
		GxPay.checkPremissionBack();
		assertEquals(AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal(),AgreeActivity.OPER_TYPE);
		// Without consent each pending operation reports failure: an empty pay result, and 0 for
		// the user.
		assertEquals("cc.onPayBack({pkg:'',sts:'0'});cc.onUserBack(0);",js());
		assertTrue(web.orders.isEmpty());
	}
}
