/*
 * Static bridge between the Cocos2d-x script layer and the IWXAPI for login, sharing and payment.
 * Script calls the public static methods. DoInit keeps the first AppActivity and creates the
 * shared wxApi once privacy consent exists. The pay path builds a prepay URL from Constants tables
 * indexed by the chosen package suffix, fetches order data over HTTP, signs it with createSign and
 * sends a PayReq. Results go back to script as cc.* JavaScript evaluated on the GL thread. The
 * main-looper handler turns message codes into login tips, privacy or agreement screens, or a
 * resumed pay or login.
 */
package org.cocos2dx.javascript.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pp.sdk.PPLogUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;
import com.songbei.enAbc.Constants;
import com.songbei.enAbc.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.guixian.wxpay.AgreeActivity;
import org.guixian.wxpay.CommPay;
import org.guixian.wxpay.Util;
import org.json.JSONObject;

public class GxPay {
	/**
	 * Becomes true only after consent is present and wxApi has been created and registered, so a
	 * DoInit call made before consent can still create wxApi later.
	 */
	public static boolean isInit=false;
	public static int loginResult=-1;
	public static String playerInfo="";
	/**
	 * Suffix of the last pay request. It is kept across calls, so DoPay with an empty suffix (as
	 * from checkPremissionBack) reuses it, and DoPayBackJs reports it.
	 */
	public static String pkgEndFix="";
	private static IWXAPI wxApi;
	/**
	 * Set only by the first DoInit. The handler, checkFacParams and the JS callbacks all read it,
	 * so they throw and log until DoInit has run.
	 */
	private static AppActivity appActivity;
	
	public static void DoInit(AppActivity aActivity) {
		try {
			PPLogUtil.i("gxPay.DoInit");
			Util.isLogDebug=PPLogUtil.isIsdebug();
			// Only the first activity is kept, and the context and agreement status are loaded
			// only on that first call.
			if(appActivity==null) {
				appActivity=aActivity;
				CommPay.setContext(aActivity);
				XieYiActivity.getYH_XY_sts(aActivity);
			}
			PrivActivity.PRIV_SDK_TYPE="WX";
			CommPay.setDeviceVersion(CommPay.D_VERSION.DV_DEVICEID);
			checkFacParams();
			
			// Without consent, DoInit returns here before wxApi exists. isInit stays false, so
			// each later call retries.
			if(!WindPPUtil.isReceiveYinsi()) {
				PPLogUtil.i("GxPay.DoInit return .isReceiveYinsi false");
				return;
			}
			if(isInit) return;
			isInit=true;
			
			wxApi=WXAPIFactory.createWXAPI(aActivity, "YOUR_WX_APP_ID",true);
			
			wxApi.registerApp("YOUR_WX_APP_ID");
			PPLogUtil.i("GxPay.DoInit .init over>>");
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
	}
	
	/**
	 * Linear search of Constants.wx_pay_pkg. An unknown suffix returns 0, and a null one makes
	 * equals throw, which is caught and also returns 0, so the first price and description are
	 * used.
	 */
	private static int findPkgIndex(String pkg) {
		try {
			for(int i=0;i<Constants.wx_pay_pkg.length;i++) {
				if(pkg.equals(Constants.wx_pay_pkg[i])) return i;
			}
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
		return 0;
	}
	
	public static int getIsHw() {
		return 0;
	}
	/**
	 * 读取用户状态
	 */
	public static String getUserStatus(String pkgSuffix) {
		// Returns the given suffix with ",1" appended only when the server body is exactly "1".
		// Missing permission, an empty reply or any exception append ",0", so "vip" becomes
		// "vip,1" or "vip,0".
		try {
			if(!CommPay.checkSdkPermission()) {
				PPLogUtil.i(" GxPay.getUserStatus.CommPay.checkSdkPermission()=false");
				pkgSuffix+=",0";
				return pkgSuffix;
			}
			String deviceid=CommPay.getDeviceID();
			String pkg=getPackage();
			String openId=CommPay.getStorageOpenid();
			// A suffix "x" on package "a.b" sends pkg=a.b.x. A null or empty suffix sends the bare
			// package.
			if(pkgSuffix!=null && pkgSuffix.length()>0)
				pkg+="."+pkgSuffix;
			String url=CommPay.WEB_HOST+"miz_login.jsp?Action=getstatus&pkg="+pkg+"&deviceid="+deviceid+"&openId="+openId+"&deviceidnew=";
			PPLogUtil.i(" GxPay.getUserStatus.url=",url);
			byte[] data=Util.httpGet(url);
			if(data!=null && data.length>0) {
				String ret=new String(data);
				PPLogUtil.i(" GxPay.getUserStatus.ret="+ret);
				if("1".equals(ret))
					pkgSuffix+=",1";
					else
					pkgSuffix+=",0";
			} else {
				pkgSuffix+=",0";
			}
		}catch(Exception ex) {
			PPLogUtil.e("Gxpay.err:"+ex.getMessage());
			pkgSuffix+=",0";
		}
		return pkgSuffix;
	}
	
	/**
	 * Bound to the main looper, so screens and tips start on the UI thread even when messages are
	 * sent from DoPay's worker thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			try {
				PPLogUtil.i("gxpay.aHandler...msg.what:"+msg.what);
				switch (msg.what) {
				// 系统提示
				case 3000:
					CommPay.ShowLogingMsg();
					break;
				case 1000:
					appActivity.startActivity(new Intent(appActivity,PrivActivity.class));
					break;
				case 1002:
					appActivity.startActivity(new Intent(appActivity,XieYiActivity.class));
					break;
				case 2000:
					// The agreement is saved only when it was accepted, but the pending operation
					// is resumed either way, and it reports "0" if permission is still missing.
					if(AgreeActivity.isReceiveXieYi) {
						XieYiActivity.saveYH_Xieyi(appActivity, "1");
						PrivUtil.receiveXieyi(appActivity);
					}
					checkPremissionBack();
					break;
				}
			} catch (Exception e) {
				PPLogUtil.e("Gxpay.err:"+e.getMessage());
			}
		}
	};
	
	//协议及权限
	private static boolean hasLoginPermission() {
		try {
			// Login and pay both need the SDK permission and the accepted agreement.
			if (CommPay.checkSdkPermission() && XieYiActivity.receiveXieYi)
				return true;
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
		return false;
	}
	
	public static boolean checkPremissionBack() {
		try {
		
			PPLogUtil.i("gxpay.checkPremissionBack...................AgreeActivity.OPER_TYPE:"+AgreeActivity.OPER_TYPE);
			// OPER_TYPE is reset to OP_NULL before acting so a pending operation runs once. Pay
			// runs on a new thread because doPayRequest makes a blocking HTTP call.
			if(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal()==AgreeActivity.OPER_TYPE) {
				AgreeActivity.OPER_TYPE=AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
				if(hasLoginPermission()){
			    	new Thread(new Runnable() {
						@Override
						public void run() {
							// An empty suffix makes DoPay keep the stored pkgEndFix.
							DoPay(appActivity,"");
						}
			    	}).start();
				}else{
					DoPayBackJs("0");
				}
				// True tells the caller a pending pay or login was consumed. False means none was
				// pending or an exception occurred.
				return  true;
			}
			if(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal()==AgreeActivity.OPER_TYPE) {
				AgreeActivity.OPER_TYPE=AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
				if(hasLoginPermission()){
					DoLogin(appActivity);
				}else{
					DoUserBackJs("0");
				}
				return  true;
			}
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
		return false;
	}
	
	public static void DoLogin(AppActivity aActivity) {
		try {
			if(isOperAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal())){
				sendLoginAuth(aActivity);
			}
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
	}
	
	private static boolean isOperAllowed(int opType) {
		
		return true;
	}
	public static String isFree(String orderId) {
		String rs="0";
		try {
			// Today is formatted as yyyyMMdd and parsed as an int, so numeric order matches
			// calendar order. "1" is returned only while today is strictly before
			// AppActivity.FREETIME, and orderId is not read.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			Date date=new Date();
			int nowtime = Integer.parseInt(sdf.format(date));
			if (nowtime < AppActivity.FREETIME) {
				rs = "1";
			}
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
		return rs;
	}
	
	public static String vipUserCheck(String orderId) {
		return "1";
	}
	
	private static void sendLoginAuth(AppActivity aActivity) {
		try {
			// DoInit runs again with the stored activity so wxApi exists if consent arrived after
			// startup. A null wxApi makes sendReq throw, which is logged.
			DoInit(appActivity);
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
			req.state = "none";
			wxApi.sendReq(req);
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
	}
	
	private static void checkFacParams() {
		try {
			// Returns quietly when both the app secret and the pay key are longer than one
			// character. Otherwise it notifies script through cc.onNotePkey on the GL thread.
			if(Constants.APP_secret.length()>1 && Constants.pay_key.length()>1) {
				PPLogUtil.i("GxPay.checkFacParm length >1 break;");
				return;
			}
			
			final String jsCallStr = String.format("cc.onNotePkey();");
			PPLogUtil.i("gxpay.checkFacParm..jsCallStr:"+jsCallStr);
			appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == "+jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		}catch(Exception ex) {PPLogUtil.e("Gxpay checkFacParm.err:"+ex.getMessage());}
	}
	
	public static void DoShare() {
		PPLogUtil.i("doShare...");
		try {
			// Clears the privacy-check init flag before DoInit. The share is still attempted if
			// that step throws.
			WindPPUtil.setIsYinsiCheckInit(false);
			DoInit(appActivity);
		}catch(Exception ex) {ex.printStackTrace();}
		//分享
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "https://sj.qq.com/myapp/detail.htm?apkName=com.songbei.enAbc";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "A-Z 26个字母学习；英文词汇、句型学习!中英文绘本——童话寓言故事！";
			msg.description = "A-Z 26个字母学习；英文词汇、句型学习!中英文绘本——童话寓言故事！";
			Bitmap bmp =BitmapFactory.decodeResource(appActivity.getResources(),R.drawable.icon);
			// The thumbnail is a 150x150 copy, so the full decoded icon is recycled right after
			// scaling.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Transaction id is "webpage" followed by the current millis.
			req.transaction = buildTransactionId("webpage");
			req.message = msg;
			// Shares to the timeline scene.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}catch(Exception ex) {}
	}
	
	public static void DoPay(AppActivity aActivity,String pkgEndFix) {
		try {
			if(pkgEndFix!=null && pkgEndFix.length()>0) {
				GxPay.pkgEndFix=pkgEndFix;
			}
			if(CommPay.getLoginBeforePay()) {
				String openId=CommPay.getStorageOpenid();
				PPLogUtil.i("getLoginBeforePay:  openid == "+openId);
				// An openid shorter than 5 characters counts as not logged in. Message 3000 makes
				// the handler show the login tip, and no order is requested.
				if(CommPay.isLoginOut() || openId==null || openId.length()<5) {
					Message msg=handler.obtainMessage();
					msg.what=3000;
					msg.sendToTarget();
					PPLogUtil.i("getLoginBeforePay:  showTips ");
					return;
				}
			}
			if(isOperAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal())) {
				doPayRequest(aActivity, pkgEndFix);
			}
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
	}
	
	private static void doPayRequest(AppActivity aActivity,String pkgEndFix) {
		if(pkgEndFix!=null && pkgEndFix.length()>0) {
			GxPay.pkgEndFix=pkgEndFix;
		}
		DoInit(appActivity);
		// The stored suffix, not the argument, selects the price and description, so both stay
		// from the same table row.
		int pkgIndex=findPkgIndex(GxPay.pkgEndFix);
		PPLogUtil.i("DoPay pay begin.......");
		String desc=Constants.wx_pay_desc[pkgIndex];
		try {
			 desc=URLEncoder.encode(Constants.wx_pay_desc[pkgIndex],"utf-8");
		} catch (Exception e1) {e1.printStackTrace();}
		// orderNum is the device id plus Unix seconds; for example device "abc" at 1700000000 s
		// gives abc-1700000000.
		String preurl=CommPay.WEB_HOST+"wx_do.jsp?Action=wxprepayiii"
				+"&totalPrice="+Constants.wx_pay_price[pkgIndex]
				+"&orderNum="+CommPay.getDeviceID()+"-"+(System.currentTimeMillis()/1000)
				+"&description="+desc
				+"&partnerid=YOUR_PARTNER_ID"
				+"&pkg="+getPackage()+"."+GxPay.pkgEndFix
				+"&comp="+Constants.comp_name
				+"&appid=YOUR_WX_APP_ID";
			PPLogUtil.i("pre pay url:",preurl);
			PPLogUtil.i("DoPay  获取订单中...");
			try {
				byte[] data=Util.httpGet(preurl);
				if(data!=null && data.length>0) {
					String postRet=new String(data);
					// A single leading colon is stripped so the rest parses as JSON.
					if(postRet.startsWith(":"))
						postRet=postRet.substring(1);
					PPLogUtil.i("get server pay params="+postRet);
					JSONObject json = new JSONObject(postRet);
					PPLogUtil.i("get server pay json="+json);
					PPLogUtil.i("get server pay stateCode="+json.optString("stateCode"));
					PPLogUtil.i("get json.has(\"stateCode\")="+json.has("stateCode"));
					// Any reply containing a stateCode key is taken as an order. Its data object
					// must hold all five fields, or getString throws and the catch below ends the
					// attempt.
					if (json.has("stateCode")) {
						PayReq request = new PayReq();
						json = json.getJSONObject("data");
						request.appId = json.getString("appId");
						request.partnerId = json.getString("partnerId");
						request.prepayId = json.getString("prepayId");
						request.nonceStr = json.getString("nonceStr");
						// The timestamp is made here in seconds, and the same string goes into the
						// request and the signed map.
						request.timeStamp = ""+System.currentTimeMillis()/1000;
						request.packageValue = json.getString("packageValue");
						
						// TreeMap keeps keys in sorted order, which createSign relies on when
						// joining them.
						SortedMap<String, Object> params=new TreeMap<String, Object>();
						params.put("appid", request.appId);
						params.put("partnerid", request.partnerId);
						params.put("prepayid", request.prepayId);
						params.put("package", request.packageValue);
						params.put("noncestr", request.nonceStr);
						params.put("timestamp", request.timeStamp);
						String sign=createSign(params);
						PPLogUtil.i("DoPay  request.sign="+request.sign);
						request.sign=sign;
						
						PPLogUtil.i("DoPay  req.checkArgs():"+request.checkArgs());
						PPLogUtil.i("DoPay  正常调起支付...");
						wxApi.sendReq(request);
						
					}else {
						PPLogUtil.i("DoPay  返回错误...");
						PPLogUtil.d("PAY_GET", "返回错误"+json.getString("desc"));
					}
				}else {
					PPLogUtil.d("PAY_GET", "服务器请求错误");
				}
			} catch (Exception e) {
				e.printStackTrace();
				PPLogUtil.e("PAY_GET", "异常："+e.getMessage());
			}
		}
	
	/***
	 * 支付结果回调 JS
	 * @param sts
	 */
	public static void DoPayBackJs(String sts) {
		try {
			// Builds a single-quoted object literal: suffix "vip" with sts "1" gives
			// cc.onPayBack({pkg:'vip',sts:'1'});.
			String jsonStr="{pkg:'"+pkgEndFix+"',sts:'"+sts+"'}";
			final String jsCallStr = String.format("cc.onPayBack("+jsonStr+");");
			PPLogUtil.i("gxpay.DoPayBackJs..jsCallStr:"+jsCallStr);
			// Script evaluation is queued on the GL thread that drives the Cocos2d-x JS engine,
			// not run on the calling thread.
			appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == "+jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
	}
	
	/***
	 * 用户信息回调 JS
	 * @param userParams
	 */
	public static void DoUserBackJs(String userParams) {
		try {
			// userParams is inserted as raw script, so callers pass a JS expression; "0" gives
			// cc.onUserBack(0);.
			final String jsCallStr = String.format("cc.onUserBack("+userParams+");");
			PPLogUtil.i("gxpay.DoUserBackJs..jsCallStr:"+jsCallStr);
			appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == "+jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
	}
	
	private static String buildTransactionId(String type) {
		// A null type yields only the millis string.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public static String createSign(SortedMap<String, Object> packageParams) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, Object> entry : packageParams.entrySet()) {
			String k = entry.getKey();
			Object v = entry.getValue();
			// Entries with null or empty values and the keys sign and key are skipped. Then
			// key=pay_key is appended, and {appid:A, noncestr:N} hashes
			// "appid=A&noncestr=N&key=…", returned as uppercase hex.
			if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		sb.append("key=" + Constants.pay_key);
		return getMessageDigest(sb.toString()).toUpperCase();
	}
	
	public static final String getMessageDigest(String buffer) {
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer.getBytes());
			byte[] md = mdTemp.digest();
			StringBuffer str = new StringBuffer("");
			for (int i = 0; i < md.length; i++) {
				// Each byte is widened to 0..255 and zero-padded to two hex digits: -1 becomes 255
				// and "ff", 10 becomes "0a", giving 32 lowercase characters. null is returned only
				// if MD5 is unavailable.
				int bTmp = md[i];
				if (bTmp < 0)
					bTmp += 256;
				if (bTmp < 16)
					str.append("0");
				str.append(Integer.toHexString(bTmp));
			}
			return str.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getPackage() {
		String rs = WindPPUtil.pkgname;
		try {
			// When pkgname is null or empty, getUMengName is called to fill it, and that value is
			// returned even if it is still empty.
			if (rs == null || rs.length() < 1) {
				WindPPUtil.getUMengName(appActivity);
				rs = WindPPUtil.pkgname;
			}
		}catch(Exception ex) {PPLogUtil.e("Gxpay.err:"+ex.getMessage());}
		return rs;
	}
}
