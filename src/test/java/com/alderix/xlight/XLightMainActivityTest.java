/*
 * Checks the main screen's setup: four pages with network first and shown, the status line
 * visible, and both services created in order. It also checks that destroying the main activity
 * releases what its pages hold.
 */
package com.alderix.xlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.alderix.bluetoothutil.BluetoothClientService;
import com.alderix.clock.XLightClockActivity;
import com.alderix.network.XLightNetWorkActivity;
import com.alderix.wifiutil.WifiClientService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class XLightMainActivityTest extends XLightHost {
	@Test
	public void startsWithFourPagesNetworkFirstAndBothServices() throws Exception {
		launch();
		assertEquals(4, XLightMainActivity.mPager.getAdapter().getCount());
		assertEquals(0, XLightMainActivity.mPager.getCurrentItem());
		// The network page's decor view is the first child of the pager.
		assertTrue(XLightMainActivity.mPager.getChildAt(0) == page("network").getWindow().getDecorView());
		assertTrue(page("network") instanceof XLightNetWorkActivity);
		assertTrue(XLightMainActivity.martv.isShown());
		assertEquals(2, services.size());
		assertTrue(services.get(0) instanceof BluetoothClientService);
		assertTrue(services.get(1) instanceof WifiClientService);
	}

	@Test
	public void closingTheAppReleasesWhatItsPagesHold() throws Exception {
		launch();
		connectWifi();
		XLightClockActivity clock = page("clock");
		tap(2, R.id.lv_clock, 1);
		Thread timer = ReflectionHelpers.getField(clock, "timeThread");
		// Destroying the group must end the clock timer thread, unregister the connection
		// receivers and stop the call listener, so a ringing call afterwards sends nothing.
		controller.destroy();
		timer.join(3000);
		assertFalse(timer.isAlive());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("ACTION_CONNECT_SUCCESS")).isEmpty());
		TelephonyManager tm = (TelephonyManager) clock.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		idle();
		assertEquals("", fromLamp());
	}
}
