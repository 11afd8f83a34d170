/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not rebuilt here.
 * There is no JS engine, so evalString logs the script under the tag "JsBridge".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static int evalString(String value) {
		Log.i("JsBridge",value);
		return 0;
	}
}
