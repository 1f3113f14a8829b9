/*
 * Checks that each control on the light page sends its command over a Wi-Fi connection to a
 * loopback lamp. It also checks that nothing goes out while no connection exists.
 */
package com.alderix.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderix.xlight.R;
import com.alderix.xlight.XLightHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class XLightLightActivityTest extends XLightHost {
	@Test
	public void eachControlSendsItsCommandOverWifi() throws Exception {
		launch();
		connectWifi();
		XLightLightActivity light = page("light");
		tap(1, R.id.lv_light, 1);
		assertEquals("L1", fromLamp());
		TextView status = (TextView) light.findViewById(R.id.tv_light_status);
		assertEquals("灯已开", status.getText().toString());
		assertEquals(R.drawable.light_on, shadowOf(((ImageView) light.findViewById(R.id.iv_light)).getDrawable()).getCreatedFromResId());
		// The switch toggles, so a second tap sends L0.
		tap(1, R.id.lv_light, 1);
		assertEquals("L0", fromLamp());

		tap(1, R.id.lv_light, 2);
		// The second mode in the list sends M2 and is labelled 呼吸.
		pick(1);
		assertEquals("M2", fromLamp());
		assertEquals("灯的模式:呼吸", light.tv_light_model.getText().toString());

		tap(1, R.id.lv_light, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_light_up).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_light_down).performClick();
		idle();
		// Up and then down arrive together as ud, with no separator.
		assertEquals("ud", fromLamp());
		ShadowDialog.getLatestDialog().dismiss();

		tap(1, R.id.lv_light, 5);
		light.findViewById(R.id.emotion3_btn3).performClick();
		idle();
		assertEquals("E9", fromLamp());
	}

	@Test
	public void nothingIsSentWhenNothingIsConnected() throws Exception {
		launch();
		tap(1, R.id.lv_light, 1);
		// No broadcast carrying data toward either service may have gone out.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			assertTrue(sent.getAction(), !sent.getAction().contains("DATA_TO_SERVICE"));
	}
}
