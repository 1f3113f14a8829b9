/*
 * Checks the clock page after a Wi-Fi connection to a loopback lamp, so each command it sends can
 * be read back with fromLamp. It covers picking reminders, starting and stopping the time thread,
 * and the handler messages and ringing call that send commands. It also covers the voice control
 * buttons.
 */
package com.alderix.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;

import com.alderix.xlight.R;
import com.alderix.xlight.XLightHost;

import java.util.SimpleTimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class XLightClockActivityTest extends XLightHost {
	private XLightClockActivity clock;

	private void launchConnected() throws Exception {
		launch();
		connectWifi();
		clock = page("clock");
	}

	private void pickReminder(int hour, int minute) {
		tap(2, R.id.lv_clock, 3);
		// The dialog is set and confirmed through its own API, the same path a user pressing OK
		// would take.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
		idle();
	}

	@Test
	public void remindersAreCheckedAndTimerRunsTheClock() throws Exception {
		launchConnected();
		// Both picks assume that the test does not run in the last or first minute of the day.
		pickReminder(23, 59);
		assertEquals("定时提醒时间为:23:59", clock.tv_clock_timing.getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("秒后提醒"));
		// Midnight is rejected and the earlier pick stays: 23 * 60 + 59 = 1439 minutes.
		pickReminder(0, 0);
		assertEquals("请重新选择提醒时间!", ShadowToast.getTextOfLatestToast());
		assertEquals(23 * 60 + 59, clock.notice_hour * 60 + clock.notice_minute);

		// Taps toggle the timer: the first starts a thread, the second stops it and the third
		// starts a new one. The first thread must end within three seconds.
		tap(2, R.id.lv_clock, 1);
		Thread first = clock.timeThread;
		tap(2, R.id.lv_clock, 1);
		tap(2, R.id.lv_clock, 1);
		first.join(3000);
		assertFalse(first.isAlive());
		waitFor(() -> !clock.tv_clock_now_time.getText().toString().equals("00:00:00"));
		assertTrue(clock.tv_clock_now_time.getText().toString().matches("\\d{1,2}:\\d\\d:\\d\\d"));
		// A fourth tap stops the timer and resets the display.
		tap(2, R.id.lv_clock, 1);
		assertEquals("00:00:00", clock.tv_clock_now_time.getText().toString());
	}

	@Test
	public void noReminderIsGivenAtMidnightWhenNoneWasPicked() throws Exception {
		launchConnected();
		// a zone whose midnight is the next whole second but one
		long midnight = (System.currentTimeMillis() / 1000 + 2) * 1000 % 86400000;
		// The offset stays within twelve hours either way. If the coming second falls at
		// 50,000,000 ms into the UTC day, the zone is +36,400,000 ms; if it falls at 10,000,000
		// ms, the zone is -10,000,000 ms. In both cases local time there is 0:00:00.
		clock.calendar.setTimeZone(new SimpleTimeZone((int) (midnight > 43200000 ? 86400000 - midnight : -midnight), "T"));
		tap(2, R.id.lv_clock, 1);
		// Hours are shown without a leading zero, so one second past midnight reads 0:00:01.
		waitFor(() -> clock.tv_clock_now_time.getText().toString().equals("0:00:01"));
		assertEquals("0:00:01", clock.tv_clock_now_time.getText().toString());
		Vibrator vibrator = (Vibrator) clock.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals("", fromLamp());
	}

	@Test
	public void chimesReminderAndCallSendTheirCommands() throws Exception {
		launchConnected();
		for (int what : new int[] { 1, 2, 3, 5 })
			clock.handler.obtainMessage(what).sendToTarget();
		idle();
		// Together the four messages send these commands, in the order they were posted.
		assertEquals("T06T12T20DEF", fromLamp());
		Vibrator vibrator = (Vibrator) clock.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		TelephonyManager tm = (TelephonyManager) clock.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		idle();
		assertEquals("TEL", fromLamp());
	}

	@Test
	public void voiceButtonsSendAndPlayPauseSwapsItsIcon() throws Exception {
		launchConnected();
		tap(2, R.id.lv_clock, 5);
		ImageButton playPause = (ImageButton) clock.findViewById(R.id.ib_voice_play_pause);
		int[] ids = { R.id.btn_voice1, R.id.ib_voice_play_pause, R.id.ib_voice_play_pause, R.id.ib_voice_pre, R.id.ib_voice_next };
		for (int id : ids)
			clock.findViewById(id).performClick();
		idle();
		// Play/pause alternates, sending PAUSE first and PLAY second; after a third click the icon
		// shows play_button.
		assertEquals("V1PAUSEPLAYPRENEXT", fromLamp());
		clock.findViewById(R.id.ib_voice_play_pause).performClick();
		assertEquals(R.drawable.play_button, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		clock.findViewById(R.id.ib_voice_play_pause).performClick();
		assertEquals(R.drawable.pause_button, shadowOf(playPause.getDrawable()).getCreatedFromResId());
	}
}
