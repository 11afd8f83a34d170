/*
 * Holds pay-flow flags; OPER_TYPE stores, as its enum's number, which operation (none, pay, login)
 * is pending.
 */
package org.guixian.wxpay;

import android.app.Activity;

public class AgreeActivity extends Activity {
	public static boolean isReceiveXieYi=false;
	public static int OPER_TYPE=ENUM_OPER_TYPE.OP_NULL.getNumVal();

	public enum ENUM_OPER_TYPE {
		OP_NULL(0),OP_PAY(1),OP_LOGIN(2);

		private final int numVal;
		ENUM_OPER_TYPE(int numVal) {this.numVal=numVal;}
		public int getNumVal() {return numVal;}
	}
}
