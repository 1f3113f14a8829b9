package com.alderix.xlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alderix.bluetoothutil.BluetoothClientService;
import com.alderix.network.XLightNetWorkActivity;
import com.alderix.wifiutil.WifiClientService;

import org.junit.Test;

public class XLightMainActivityTest extends XLightHost {
	@Test
	public void startsWithFourPagesNetworkFirstAndBothServices() throws Exception {
		launch();
		assertEquals(4, XLightMainActivity.mPager.getAdapter().getCount());
		assertEquals(0, XLightMainActivity.mPager.getCurrentItem());
		assertTrue(XLightMainActivity.mPager.getChildAt(0) == page("network").getWindow().getDecorView());
		assertTrue(page("network") instanceof XLightNetWorkActivity);
		assertTrue(XLightMainActivity.martv.isShown());
		assertEquals(2, services.size());
		assertTrue(services.get(0) instanceof BluetoothClientService);
		assertTrue(services.get(1) instanceof WifiClientService);
	}
}
