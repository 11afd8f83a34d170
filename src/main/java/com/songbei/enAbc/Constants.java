/*
 * Holds the pay credentials and three products in parallel arrays, where index i pairs a package
 * suffix, a description and a price in fen.
 */
package com.songbei.enAbc;

public class Constants {
	public static String APP_secret="YOUR_APP_SECRET";
	public static String pay_key="YOUR_PAY_KEY";
	public static String comp_name="YOUR_COMP_NAME";
	/** 商品：包名后缀、说明、价格(分) */
	public static final String[] wx_pay_pkg={"abc","word","book"};
	public static final String[] wx_pay_desc={"A-Z 26个字母学习","英文词汇、句型学习","中英文绘本"};
	public static final int[] wx_pay_price={600,1200,1800};
}
