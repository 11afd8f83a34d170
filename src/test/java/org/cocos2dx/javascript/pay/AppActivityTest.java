/*
 * Checks AppActivity's start-up with and without stored consent, and that agreeing in
 * PrivActivity's dialog persists consent.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.pp.sdk.PrivActivity;
import com.pp.sdk.XieYiActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppActivityTest extends GxPayTestBase {
	@Test
	public void startWithoutConsentAsksForIt() {
		AppActivity activity=start(false);
		assertEquals(PrivActivity.class.getName(),shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Without consent GxPay stays uninitialised even though DoInit ran.
		assertFalse(GxPay.isInit);
	}

	@Test
	public void startWithConsentRegistersWeChat() {
		AppActivity activity=start(true);
		// No started activity means the consent dialog was skipped.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(GxPay.isInit);
	}

	@Test
	public void agreeingStoresConsent() {
		PrivActivity activity=Robolectric.buildActivity(PrivActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's posted work run on the main looper before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// The static is cleared first, so the assertion proves the value was reloaded from
		// preferences rather than left behind by saveYH_Xieyi.
		XieYiActivity.receiveXieYi=false;
		XieYiActivity.getYH_XY_sts(app);
		assertTrue(XieYiActivity.receiveXieYi);
	}
}
