/*
 * Helpers for the WeChat code: httpGet reads a whole GET response into memory, and bmpToByteArray
 * encodes a bitmap as JPEG at quality 85.
 */
package org.guixian.wxpay;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
	public static boolean isLogDebug=false;

	public static byte[] httpGet(String url) throws IOException {
		HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
		try(InputStream in=conn.getInputStream()) {
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for(int n;(n=in.read(buf))>0;) out.write(buf,0,n);
			return out.toByteArray();
		} finally {
			// Runs even when getInputStream throws, as it does for an HTTP error status.
			conn.disconnect();
		}
	}

	/** 微信缩略图不得超过64K，故用JPEG */
	public static byte[] bmpToByteArray(Bitmap bmp,boolean needRecycle) {
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG,85,out);
		if(needRecycle) bmp.recycle();
		return out.toByteArray();
	}
}
