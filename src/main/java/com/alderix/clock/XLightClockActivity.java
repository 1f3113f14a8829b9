/*
 * Runs a clock screen that shows the live time, speaks hourly announcements, raises a one-off
 * reminder and holds voice control buttons, all inside a six-row list. Turning the clock row on
 * starts a background tick thread that runs once a second and posts coded messages to the handler,
 * which works on the main thread. The handler updates the time text, sends the announcement at 6,
 * 12 and 20 o'clock, and fires the reminder chosen in the time picker. Every command, including
 * one sent when a call rings, goes through sendDataToService. That method broadcasts the command
 * to the Bluetooth side, the Wi-Fi side or both, using flags kept by isConnectedReceiver. The tick
 * thread and the UI thread share time_flag, timeThread, the calendar field and the notice_*
 * fields.
 */
package com.alderix.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alderix.xlight.R;

import java.util.ArrayList;
import java.util.Calendar;

public class XLightClockActivity extends Activity {
	ListView lv_clock;

	ImageButton ib_voice_play_pause;
	TextView tv_clock_now_time, tv_clock_timing;

	/**
	 * Written by the tick thread on each pass, before the text and checks that use them.
	 */
	int HOUR, MINUTE, SECOND;

	ArrayList<View> listViews;

	String nowTimeText;
	Vibrator vibrator;
	/**
	 * Durations in milliseconds for Vibrator, starting with a delay: a 500 ms pause then a 1000 ms
	 * buzz, four times over, about six seconds in all.
	 */
	long[] pattern = { 500, 1000, 500, 1000, 500, 1000, 500, 1000 };
	/**
	 * play_pause_flag true means the next play/pause press sends play. time_flag keeps the tick
	 * loop running while true.
	 */
	Boolean pre_flag = true, next_flag = true, time_flag = true,
			play_pause_flag = true;

	String et_title = "", lv_title = "";

	SmsManager smsmanager = SmsManager.getDefault();

	WifiManager wifimanager;
	/**
	 * Set by isConnectedReceiver and read by sendDataToService to pick which side gets each
	 * command.
	 */
	Boolean wifi_flag_connet = false, bluetooth_flag_connet = false;
	BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
	// notice_hour stays -1, which no hour matches, while no reminder is set.
	int notice_hour = -1, notice_minute = 0, notice_second = 0;

	/**
	 * seconds_left and h/m/s are filled only by the reminder picker, to build its countdown toast.
	 */
	int seconds_left;
	int h = 0, m = 0, s = 0;
	Dialog et_dialog, lv_dialog;
	PhoneStateListener phoneListener;
	
	Calendar calendar = Calendar.getInstance();
	// The thread that runs rTime; each switch-on replaces it.
	volatile Thread timeThread;

	// Ticks once a second while the timer is on: updates the clock text,
	// triggers the hourly announcements and the user-defined reminder.
	Runnable rTime = new Runnable() {

		@Override
		public void run() {
			// Clearing time_flag ends this loop only after the current sleep. Each switch-on
			// starts a separate thread running this loop, and ends the loop of the one before.
			while (time_flag && Thread.currentThread() == timeThread) {

				calendar.setTimeInMillis(System.currentTimeMillis());
				HOUR = calendar.get(Calendar.HOUR_OF_DAY);
				MINUTE = calendar.get(Calendar.MINUTE);
				SECOND = calendar.get(Calendar.SECOND);
				// Pads minute and second to two digits but leaves the hour unpadded, so 7:05:03 is
				// shown as "7:05:03" and 14:30:09 as "14:30:09".
				if (MINUTE >= 0 && MINUTE <= 9) {
					if (SECOND >= 0 && SECOND <= 9) {
						nowTimeText = HOUR + ":" + "0" + MINUTE + ":0" + SECOND;
					} else {
						nowTimeText = HOUR + ":" + "0" + MINUTE + ":" + SECOND;
					}
				} else {
					if (SECOND >= 0 && SECOND <= 9) {
						nowTimeText = HOUR + ":" + MINUTE + ":0" + SECOND;
					} else {
						nowTimeText = HOUR + ":" + MINUTE + ":" + SECOND;
					}
				}
				// These three checks match only at second 0 of the hour. They depend on the sleep
				// below waking once in every second.
				if (MINUTE == 0 && SECOND == 0 && HOUR == 6)
					handler.obtainMessage(1).sendToTarget();
				if (MINUTE == 0 && SECOND == 0 && HOUR == 12)
					handler.obtainMessage(2).sendToTarget();
				if (MINUTE == 0 && SECOND == 0 && HOUR == 20)
					handler.obtainMessage(3).sendToTarget();
				// A reminder is kept only to the minute, so it fires at second 0 of the chosen
				// minute.
				if (MINUTE == notice_minute && SECOND == 0
						&& HOUR == notice_hour) {
					handler.obtainMessage(5).sendToTarget();
				}
				// The time text goes to the handler because views may only be changed on the main
				// thread.
				Message m = handler.obtainMessage(4);
				m.obj = nowTimeText;
				m.sendToTarget();
				try {
					// until the next whole second, so that no tick skips second 0
					Thread.sleep(1000 - System.currentTimeMillis() % 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlight_clock);
		wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
		vibrator = (Vibrator) super.getSystemService(VIBRATOR_SERVICE);
		// Registered before any command can be sent, so the connection flags track broadcasts from
		// the start; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_CONNECT_ERROR");
		filter.addAction("ACTION_CONNECT_SUCCESS");
		filter.addAction("ACTION_WIFI_CONNECT_ERROR");
		filter.addAction("ACTION_WIFI_CONNECT_SUCCESS");
		registerReceiver(isConnectedReceiver, filter);
		InitListView();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Kept in a field so onDestroy can pass the same listener instance with LISTEN_NONE to
		// stop call updates.
		tm.listen(phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					sendDataToService(getResources().getString(
							R.string.send_voice_tel));
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		// Ends the tick loop once its current sleep is over.
		time_flag = false;
		unregisterReceiver(isConnectedReceiver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * The order of the inflated rows fixes the positions that getView and onItemClick switch on: 0
	 * title, 1 clock switch, 2 live time, 3 reminder, 4 voice title, 5 voice controls.
	 */
	public void InitListView() {
		lv_clock = (ListView) findViewById(R.id.lv_clock);

		listViews = new ArrayList<View>();
		listViews.add(LayoutInflater.from(this)
				.inflate(R.layout.clock_title, null));
		listViews.add(LayoutInflater.from(this)
				.inflate(R.layout.clock_lock, null));
		listViews.add(LayoutInflater.from(this).inflate(
				R.layout.clock_now_time, null));
		listViews.add(LayoutInflater.from(this)
				.inflate(R.layout.clock_timing, null));
		listViews.add(LayoutInflater.from(this)
				.inflate(R.layout.voice_title, null));
		listViews.add(LayoutInflater.from(this).inflate(R.layout.voice, null));
		lv_clock.setAdapter(ba);
		lv_clock.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 1:
					ImageView iv_clock = (ImageView) view
							.findViewById(R.id.iv_clock);
					TextView tv_clock_status = (TextView) view
							.findViewById(R.id.tv_clock_status);
					// The on/off state is held only in the status label text, so comparing the
					// text decides which way to toggle.
					if (tv_clock_status.getText().toString().equals("定时器已关")) {
						tv_clock_status.setText("定时器已开");
						iv_clock.setImageResource(R.drawable.clock_on);
						time_flag = true;
						// timeThread is assigned before start so that the new thread passes the
						// identity check in run, while any older loop sees it has been replaced
						// and exits.
						timeThread = new Thread(rTime);
						timeThread.start();
						Toast.makeText(XLightClockActivity.this, "开启整点报时功能!",
								Toast.LENGTH_SHORT).show();
					} else {
						tv_clock_status.setText("定时器已关");
						iv_clock.setImageResource(R.drawable.clock_off);
						time_flag = false;
						tv_clock_now_time.setText("00:00:00");
					}
					break;
				case 3:
					tv_clock_timing = (TextView) view
							.findViewById(R.id.tv_clock_timing);
					// A calendar of its own, as the timer thread sets the field's.
					Calendar calendar = Calendar.getInstance();
					int mhour = calendar.get(Calendar.HOUR_OF_DAY);
					int mminute = calendar.get(Calendar.MINUTE);

					new TimePickerDialog(XLightClockActivity.this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker Picker,
										int hourOfDay, int minute) {
									Calendar now = Calendar.getInstance();
									// seconds left from now until the chosen time, split into h/m/s
									seconds_left = (((hourOfDay * 3600) + (minute * 60))
											- ((now.get(Calendar.HOUR_OF_DAY) * 3600)
													+ (now.get(Calendar.MINUTE) * 60) + now
													.get(Calendar.SECOND)));
									// A negative value means the pick is earlier than the current
									// time and is rejected, and the reminder set before stays.
									if (seconds_left >= 0) {
										notice_hour = hourOfDay;
										notice_minute = minute;
										// Under an hour h stays 0; under a minute m also stays 0
										// and all the seconds go to s.
										if (seconds_left / 3600 == 0) {
											h = 0;
											if (seconds_left / 60 == 0) {
												m = 0;
												s = seconds_left;
											} else {
												m = seconds_left / 60;
												s = seconds_left - (m * 60);
											}
										} else {
											h = seconds_left / 3600;
											// From here seconds_left holds only the seconds left over
											// after whole hours.
											seconds_left = seconds_left - (h * 3600);
											if (seconds_left / 60 == 0) {
												m = 0;
												s = seconds_left;
											} else {
												m = seconds_left / 60;
												s = seconds_left - (m * 60);
											}

										}
										// format pads each part, so a pick of 9:05 shows as 09:05.
										tv_clock_timing.setText("定时提醒时间为:"
												+ format(hourOfDay) + ":"
												+ format(minute));
										Toast.makeText(
												XLightClockActivity.this,
												h + "小时" + m + "分钟" + s + "秒后提醒",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												XLightClockActivity.this,
												"请重新选择提醒时间!", Toast.LENGTH_SHORT).show();
									}
								}
							}, mhour, mminute, true).show();
					break;
				}
			}
		});
	}

	/**
	 * Left-pads a one-digit number with a zero, for example 7 becomes "07"; 12 and -5 already have
	 * two characters and come back unchanged.
	 */
	public String format(int x) {
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + x;
		return s;
	}

	/**
	 * Hands back the pre-inflated row views and ignores convertView, so every position always
	 * shows the same view instance; getItem and getItemId carry no data.
	 */
	public BaseAdapter ba = new BaseAdapter() {

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This placeholder is replaced for positions 0 to 5, the only ones getCount gives
			// while listViews holds six rows.
			View view = new View(XLightClockActivity.this);
			switch (position) {
			case 0:
				view = listViews.get(position);
				break;
			case 1:
				view = listViews.get(position);
				break;
			// Keeps the time text reference that handler message 4 writes to, so it relies on this
			// row having been bound.
			case 2:
				view = listViews.get(position);
				tv_clock_now_time = (TextView) view
						.findViewById(R.id.tv_clock_now_time);
				break;
			case 3:
				view = listViews.get(position);
				break;
			case 4:
				view = listViews.get(position);
				break;
			// Click listeners are attached again each time this row is bound; each new listener
			// replaces the one before it.
			case 5:
				view = listViews.get(position);
				Button btn_voice1 = (Button) view.findViewById(R.id.btn_voice1);
				Button btn_voice2 = (Button) view.findViewById(R.id.btn_voice2);
				Button btn_voice3 = (Button) view.findViewById(R.id.btn_voice3);
				Button btn_voice4 = (Button) view.findViewById(R.id.btn_voice4);
				btn_voice1.setOnClickListener(new BtnVoiceOnClickListenter());
				btn_voice2.setOnClickListener(new BtnVoiceOnClickListenter());
				btn_voice3.setOnClickListener(new BtnVoiceOnClickListenter());
				btn_voice4.setOnClickListener(new BtnVoiceOnClickListenter());
				ImageButton ib_voice_pre = (ImageButton) view
						.findViewById(R.id.ib_voice_pre);
				ib_voice_play_pause = (ImageButton) view
						.findViewById(R.id.ib_voice_play_pause);
				ImageButton ib_voice_next = (ImageButton) view
						.findViewById(R.id.ib_voice_next);
				ib_voice_pre.setOnClickListener(new BtnVoiceOnClickListenter());
				ib_voice_play_pause
						.setOnClickListener(new BtnVoiceOnClickListenter());
				ib_voice_next
						.setOnClickListener(new BtnVoiceOnClickListenter());
				break;
			}
			return view;
		}
	};

	/**
	 * Built as a field initializer on the main thread, so handleMessage runs there. Codes: 1 to 3
	 * hourly announcements, 4 time text, 5 reminder.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				sendDataToService(getResources()
						.getString(R.string.send_voice_6));
				break;
			case 2:
				sendDataToService(getResources().getString(
						R.string.send_voice_12));
				break;
			case 3:
				sendDataToService(getResources().getString(
						R.string.send_voice_20));
				break;
			case 4:
				tv_clock_now_time.setText((String) msg.obj);
				break;
			case 5:
				// A repeat index of -1 plays the pattern once, and the reminder is used up.
				vibrator.vibrate(pattern, -1);
				notice_hour = -1;
				sendDataToService(getResources().getString(
						R.string.send_voice_define));
				// tv_clock_timing is set only once row 3 has been clicked, which is also how a
				// reminder gets set.
				if (tv_clock_timing != null) {
					tv_clock_timing.setText("定时提醒时间为:");
				}
				break;
			}
		}
	};

	/**
	 * Matches the plain action strings that onCreate put in the filter, and keeps the last
	 * reported Bluetooth and Wi-Fi connection state.
	 */
	public BroadcastReceiver isConnectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_CONNECT_SUCCESS".equals(action)) {
				bluetooth_flag_connet = true;
			}
			if ("ACTION_CONNECT_ERROR".equals(action)) {
				bluetooth_flag_connet = false;
			}
			if ("ACTION_WIFI_CONNECT_ERROR".equals(action)) {
				wifi_flag_connet = false;
			}
			if ("ACTION_WIFI_CONNECT_SUCCESS".equals(action)) {
				wifi_flag_connet = true;
			}
		}
	};

	/**
	 * Shared by all the voice buttons and told apart by view id. Every command except pause shows
	 * the pause icon and clears play_pause_flag, so the next play/pause press sends pause.
	 */
	public class BtnVoiceOnClickListenter implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_voice1:
				sendDataToService(getResources().getString(
						R.string.send_voice_1));
				ib_voice_play_pause.setImageResource(R.drawable.pause_button);
				play_pause_flag = false;
				break;
			case R.id.btn_voice2:
				sendDataToService(getResources().getString(
						R.string.send_voice_2));
				ib_voice_play_pause.setImageResource(R.drawable.pause_button);
				play_pause_flag = false;
				break;
			case R.id.btn_voice3:
				sendDataToService(getResources().getString(
						R.string.send_voice_3));
				ib_voice_play_pause.setImageResource(R.drawable.pause_button);
				play_pause_flag = false;
				break;
			case R.id.btn_voice4:
				sendDataToService(getResources().getString(
						R.string.send_voice_4));
				ib_voice_play_pause.setImageResource(R.drawable.pause_button);
				play_pause_flag = false;
				break;
			case R.id.ib_voice_pre:
				sendDataToService(getResources().getString(
						R.string.send_voice_pre));
				ib_voice_play_pause.setImageResource(R.drawable.pause_button);
				play_pause_flag = false;
				break;
			case R.id.ib_voice_play_pause:
				// Flips between play and pause, keeping the flag and icon in step with the command
				// just sent.
				if (play_pause_flag) {
					sendDataToService(getResources().getString(
							R.string.send_voice_play));
					play_pause_flag = false;
					ib_voice_play_pause
							.setImageResource(R.drawable.pause_button);
				} else {
					sendDataToService(getResources().getString(
							R.string.send_voice_pause));
					play_pause_flag = true;
					ib_voice_play_pause.setImageResource(R.drawable.play_button);
				}
				break;
			case R.id.ib_voice_next:
				sendDataToService(getResources().getString(
						R.string.send_voice_next));
				ib_voice_play_pause.setImageResource(R.drawable.pause_button);
				play_pause_flag = false;
				break;
			}
		}
	}

	// Broadcasts the command to the Bluetooth and/or Wi-Fi service, whichever is connected.
	public void sendDataToService(String value) {
		// Both blocks can run, so when both links are up the same command is sent twice; each
		// extras key has the same text as its action.
		if (bluetooth_flag_connet && mBlueAdapter.isEnabled()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("ACTION_DATA_TO_SERVICE", value);
			intent.putExtras(bundle);
			intent.setAction("ACTION_DATA_TO_SERVICE");
			sendBroadcast(intent);
		}
		// The Wi-Fi path also needs the radio on, checked through WifiManager at send time.
		if (wifi_flag_connet && wifimanager.isWifiEnabled()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("ACTION_WIFI_DATA_TO_SERVICE", value);
			intent.putExtras(bundle);
			intent.setAction("ACTION_WIFI_DATA_TO_SERVICE");
			sendBroadcast(intent);
		}
	}
}
