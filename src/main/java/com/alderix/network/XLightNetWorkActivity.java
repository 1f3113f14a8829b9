/*
 * Builds a network settings screen of nine fixed rows where the user toggles Wi‑Fi and Bluetooth,
 * enters a Wi‑Fi host and port, picks a paired Bluetooth device, and asks background client
 * services to connect. onCreate inflates the rows into listViews; the adapter ba hands them back
 * by position and binds the status widgets, and one item-click listener switches on the same
 * positions. The two dialog helpers store host, port and device choices in the temp_* strings,
 * which the connect rows later send as package-scoped broadcasts. A registered receiver shows
 * Bluetooth service events as text in XLightMainActivity.martv, and both connect rows move
 * XLightMainActivity.mPager to page 1.
 */
package com.alderix.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderix.bluetoothutil.BluetoothClientService;
import com.alderix.bluetoothutil.TransmitBean;
import com.alderix.wifiutil.WifiClientService;
import com.alderix.xlight.R;
import com.alderix.xlight.XLightMainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class XLightNetWorkActivity extends Activity 
{
	/**
	 * The row text views are found inside row views by the adapter or the click handler, so each
	 * stays null until its row has been drawn or clicked; tv_temp is the label the edit dialog
	 * writes into on confirm.
	 */
	public TextView tv_temp,tv_wifi_config,tv_wifi_host,tv_wifi_port,tv_bluetooth_device;
	public ListView lv_network;
	/**
	 * Rows in display order; the adapter and the click switch both index positions 0 to 8 into
	 * this list, so reordering the inflates in InitListView shifts both.
	 */
	public ArrayList<View> listViews;
	public BluetoothAdapter mBlueAdapter;
	public WifiManager mWifiManager;
	public ImageView iv_bluetooth,iv_wifi;
	public TextView tv_bluetooth_status,tv_wifi_status;
	public View wifi_v,bluetooth_v;
	/**
	 * Needs iv_bluetooth and tv_bluetooth_status, which are bound only after getView has built row
	 * 6.
	 */
	public void btLockStatus(boolean isopen){
		if(isopen)
		{
			tv_bluetooth_status.setText("bluetooth已开");
			iv_bluetooth.setImageResource(R.drawable.bluetooth_on);   
		}else
		{
			tv_bluetooth_status.setText("bluetooth已关");
			iv_bluetooth.setImageResource(R.drawable.bluetooth_off);
		}
	}
	/**
	 * Needs iv_wifi and tv_wifi_status, which are bound only after getView has built row 1.
	 */
	public void wifiLockStatus(boolean isopen){
		if(isopen)
		{
			tv_wifi_status.setText("wifi已开");
			iv_wifi.setImageResource(R.drawable.wifi_on);   
		}else
		{
			tv_wifi_status.setText("wifi已关");
			iv_wifi.setImageResource(R.drawable.wifi_off);
		}
	}
	/**
	 * Returns the same prebuilt View for each position instead of inflating or recycling. Rows 1
	 * and 6 re-read the live radio state each time they are drawn, so a toggle made outside this
	 * screen shows on the next redraw.
	 */
	public BaseAdapter ba = new BaseAdapter() 
	{
		@Override
		public int getCount() {return listViews.size();}

		@Override
		public Object getItem(int position) {return null;}

		@Override
		public long getItemId(int position) {return 0;}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returned only for positions outside 0 to 8, which getCount never yields with nine
			// rows.
			View view = new View(XLightNetWorkActivity.this);
			switch (position) {
			case 0:
				view = listViews.get(position);
				break;
			case 1:
				view = listViews.get(position);
				iv_wifi = (ImageView) view.findViewById(R.id.iv_wifi);
				tv_wifi_status = (TextView) view.findViewById(R.id.tv_wifi_status);
				wifiLockStatus(mWifiManager.isWifiEnabled());
				break;
			case 2:
				view = listViews.get(position);
				tv_wifi_host = (TextView) view.findViewById(R.id.tv_wifi_host);
				break;
			case 3:
				view = listViews.get(position);
				tv_wifi_port = (TextView) view.findViewById(R.id.tv_wifi_port);
				break;
			case 4:
				view = listViews.get(position);
				break;
			case 5:
				view = listViews.get(position);
				break;
			case 6:
				view = listViews.get(position);
				iv_bluetooth = (ImageView) view.findViewById(R.id.iv_bluetooth);
				tv_bluetooth_status = (TextView) view.findViewById(R.id.tv_bluetooth_status);
				btLockStatus(mBlueAdapter.isEnabled());
				break;
			case 7:
				view = listViews.get(position);
				break;
			case 8:
				view = listViews.get(position);
				break;
			default:
				break;
			}
			return view;
		}
	};
	public String et_title = "";
	public String lv_title ="";
	public Dialog et_dialog,lv_dialog;
	public EditText et;
	/**
	 * Empty means no device chosen, and row 8 refuses to connect until the device dialog sets it;
	 * being static, the value outlives this activity instance.
	 */
	public static String temp_device_str = "";
	/**
	 * Defaults let row 4 broadcast without any editing; either value becomes empty only if the
	 * user confirms empty input.
	 */
	public String temp_host_str = "192.168.1.1";
	public String temp_port_str = "2001";
	public ArrayList<String> listStrs;
	/**
	 * Filled by ACTION_FOUND_DEVICE broadcasts and cleared each time startBluetoothService runs.
	 */
	public List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	/**
	 * unregisterReceiver throws for a receiver that is not registered, so onDestroy checks this
	 * flag; stopBluetoothService clears it.
	 */
	public boolean btReceiverRegistered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlight_net_work);
		mBlueAdapter= BluetoothAdapter.getDefaultAdapter();
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The rows must be built before the services start, because service events go to the
		// receiver that startBluetoothService registers next.
		InitListView();
		startBluetoothService();
		startWifiService();
	}
	@Override
	protected void onDestroy() {
		if(btReceiverRegistered)
			unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	public void stopBluetoothService(){
		// setPackage limits the stop request to receivers in this app; the activity then stops
		// listening for Bluetooth service events.
		Intent stopService = new Intent("ACTION_STOP_SERVICE");
		stopService.setPackage(getPackageName());
		sendBroadcast(stopService);
		unregisterReceiver(broadcastReceiver);
		btReceiverRegistered = false;
	}
	public void startBluetoothService(){
		// Drops devices found earlier, starts the service, and subscribes to the five action
		// strings it broadcasts.
		deviceList.clear();
		Intent startService = new Intent(this,BluetoothClientService.class);
		startService(startService);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_NOT_FOUND_DEVICE");
		intentFilter.addAction("ACTION_CONNECT_ERROR");
		intentFilter.addAction("ACTION_FOUND_DEVICE");
		intentFilter.addAction("ACTION_DATA_TO_GAME");
		intentFilter.addAction("ACTION_CONNECT_SUCCESS");
		registerReceiver(broadcastReceiver, intentFilter);
		btReceiverRegistered = true;
	}
	public void startWifiService(){
		Intent startService = new Intent(this,WifiClientService.class);
		startService(startService);
	}
	/**
	 * Each event replaces martv's text instead of appending, so only the latest status or message
	 * is visible.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
	{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_NOT_FOUND_DEVICE".equals(action)) 
            {
            	XLightMainActivity.martv.setText("未发现设备\r\n");
            } else if ("ACTION_FOUND_DEVICE".equals(action)) 
            {
            	// The service puts the found BluetoothDevice in the "DEVICE" extra.
            	BluetoothDevice device= (BluetoothDevice) intent.getExtras().get("DEVICE");
                deviceList.add(device);
                XLightMainActivity.martv.setText(device.getName() + "\r\n");
            } else if ("ACTION_CONNECT_ERROR".equals(action)) {
            	
            	XLightMainActivity.martv.setText("蓝牙连接失败,请重试！！");

            } else if ("ACTION_CONNECT_SUCCESS".equals(action)) {
            	
            	XLightMainActivity.martv.setText("蓝牙连接成功");

            } else if ("ACTION_DATA_TO_GAME".equals(action)) {
            	// The payload is a TransmitBean under "DATA"; it is shown prefixed by its local
            	// arrival time in locale format.
            	TransmitBean data= (TransmitBean) intent.getExtras().getSerializable("DATA");
            	
            	String msg = "from remote "+new Date().toLocaleString()+" :\r\n"
                        +data.getMsg()+"\r\n";
            	
            	XLightMainActivity.martv.setText(msg);

            }
        }
    };
	public void InitListView(){
		lv_network = (ListView) findViewById(R.id.lv_network);
		listViews = new ArrayList<View>();
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_wifi_title, null));
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_wifi_lock, null));
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_wifi_host, null));
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_wifi_port, null));
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_wifi_control, null));
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_bluetooth_title, null));
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_bluetooth_lock, null));
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_bluetooth_device, null));
		listViews.add(LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.network_bluetooth_control, null));
		lv_network.setAdapter(ba);
		lv_network.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// Positions 0 and 5 are section titles and fall to default, so clicking them does
				// nothing.
				switch (position) {
				case 1:
					// toggle wifi and give the state change time before refreshing the row
					if(!mWifiManager.isWifiEnabled())
					{mWifiManager.setWifiEnabled(true);
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {e.printStackTrace();}
					Toast.makeText(XLightNetWorkActivity.this,"wifi开启",Toast.LENGTH_SHORT).show();
					wifiLockStatus(mWifiManager.isWifiEnabled());
					}else{
						
						mWifiManager.setWifiEnabled(false);
						
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {e.printStackTrace();}
						
						Toast.makeText(XLightNetWorkActivity.this,"wifi关闭",Toast.LENGTH_SHORT).show();
						wifiLockStatus(mWifiManager.isWifiEnabled());
					}
					break;
				case 2:
					getValueFromEditTextDialog("主机名", tv_wifi_host);
					break;
				case 3:
					// Rebinds the port label from the clicked view, which is the same instance as
					// listViews entry 3.
					tv_wifi_port = (TextView) view.findViewById(R.id.tv_wifi_port);
					getValueFromEditTextDialog("端口号", tv_wifi_port);
					break;
				case 4:
					if(mWifiManager.isWifiEnabled()){
						if(!"".equals(temp_host_str)&&!"".equals(temp_port_str)){
						Intent intent = new Intent("ACTION_CONNECTED_WIFI");
						intent.setPackage(getPackageName());
						Bundle bd = new Bundle();
						bd.putString("host", temp_host_str);
						bd.putString("port", temp_port_str);
						intent.putExtras(bd);
						sendBroadcast(intent);
						XLightMainActivity.mPager.setCurrentItem(1);}
						else{Toast.makeText(XLightNetWorkActivity.this, "请输入主机名或端口号!", Toast.LENGTH_SHORT).show();}
					}else{Toast.makeText(XLightNetWorkActivity.this, "请打开wifi!", Toast.LENGTH_SHORT).show();}
					break;
				case 6:
					// enable and disable return before the radio changes state, so the row shows
					// the requested state instead of re-reading isEnabled.
					if(!mBlueAdapter.isEnabled())
					{mBlueAdapter.enable();
					Toast.makeText(XLightNetWorkActivity.this,"bluetooth开启",Toast.LENGTH_SHORT).show();
					btLockStatus(true);
					}else{
					mBlueAdapter.disable();
					Toast.makeText(XLightNetWorkActivity.this,"bluetooth关闭",Toast.LENGTH_SHORT).show();
					btLockStatus(false);
					}
					break;
				case 7:
					
					tv_bluetooth_device = (TextView) view.findViewById(R.id.tv_bluetooth_device);
					// listStrs must be filled before the dialog opens, because the dialog's
					// adapter reads it for count and rows.
					listStrs = XLightNetWorkActivity.this.getPairedBtDevices();
					getValueFromListViewDialog("请选择要连接的设备", tv_bluetooth_device);
					break;
				case 8:
					if(mBlueAdapter.isEnabled())
					{if(!"".equals(temp_device_str)){Intent intent =new Intent("ACTION_SELECTED_DEVICE");
					intent.setPackage(getPackageName());
					intent.putExtra("DEVICE", getConnectingBtDevices(temp_device_str));
					XLightNetWorkActivity.this.sendBroadcast(intent);
					XLightMainActivity.martv.setText("蓝牙正在连接中......");
					XLightMainActivity.mPager.setCurrentItem(1);
					}else{Toast.makeText(XLightNetWorkActivity.this, "请选择一个要连接的设备", Toast.LENGTH_SHORT).show();}
					}else{Toast.makeText(XLightNetWorkActivity.this, "请先打开蓝牙", Toast.LENGTH_SHORT).show();}
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Returns the names of bonded devices in set iteration order, or an empty list when none are
	 * bonded.
	 */
	public ArrayList<String> getPairedBtDevices(){
		ArrayList<String> bluetoothDevicesList = new ArrayList<String>();
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for(BluetoothDevice device:pairedDevices){
			bluetoothDevicesList.add(device.getName());
		}
		return bluetoothDevicesList;
	}
	/**
	 * Scans every bonded device and keeps the last one whose name equals btName, so of several
	 * devices sharing a name the last in iteration order wins; returns null when none match.
	 */
	public static BluetoothDevice getConnectingBtDevices(String btName){
		BluetoothDevice btdevice = null;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices(); 
		             if (pairedDevices.size() > 0) 
		                 {
		                     for (BluetoothDevice device : pairedDevices)
		                     { 
		                         if(btName.equals(device.getName()))
		                         {btdevice = device;}
		                     }
		                 }
		return btdevice;
	}
	/**
	 * Creates a new dialog on each call, listing listStrs; tapping an entry stores its name in
	 * temp_device_str and writes it to tv_bluetooth_device, the label bound by row 7.
	 */
	public void getValueFromListViewDialog(String title,TextView tv1){
        lv_dialog = new Dialog(this);
        lv_dialog.setCanceledOnTouchOutside(true);
        lv_dialog.setContentView(R.layout.listview_dialog);
        
        ListView lv = (ListView) lv_dialog.findViewById(R.id.lv_dialog);
        Button cancel = (Button) lv_dialog.findViewById(R.id.btn_cancel);
        // Cancel dismisses the dialog without changing the selected device.
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(XLightNetWorkActivity.this, "如果没有你要连接的设备或热点," 
						+ "请尝试重新配对设备!", Toast.LENGTH_SHORT).show();
				lv_dialog.dismiss();
			}
		});
        
        lv.setAdapter(new BaseAdapter() {
			
			@Override
			public int getCount() {
				return listStrs.size();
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
				// Inflates a fresh item view for each row, reading listStrs by position.
				View view = LayoutInflater.from(XLightNetWorkActivity.this).inflate(R.layout.listview_dialog_item, null);
				TextView textview = (TextView) view.findViewById(R.id.tv_listview_dialog);
				textview.setText(listStrs.get(position));
				return view;
			}
		});
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tv = (TextView) view.findViewById(R.id.tv_listview_dialog);
				temp_device_str = tv.getText().toString();
				tv_bluetooth_device.setText("连接设备为:"+tv.getText().toString());
				lv_dialog.dismiss();
			}
		});
        lv_dialog.setTitle(title);
        lv_dialog.show();
	}
	/**
	 * Stores the target label and title in fields so the confirm listener can read them later. The
	 * title decides where the input goes: the title passed by row 2 sets temp_host_str, and any
	 * other sets temp_port_str. For example, with row 3's title and input 8080, the label reads
	 * "title:8080" and temp_port_str becomes "8080".
	 */
	public void getValueFromEditTextDialog(String title,TextView tv1){
        tv_temp = tv1;
		et_title = title;
        et_dialog = new Dialog(this);
        et_dialog.setCanceledOnTouchOutside(true);
        et_dialog.setContentView(R.layout.editview_dialog);
        
        et = (EditText) et_dialog.findViewById(R.id.et_dialog);
        Button queren = (Button) et_dialog.findViewById(R.id.queren);
        queren.setOnClickListener( new View.OnClickListener()
        {
			
			@Override
			public void onClick(View v) 
			{
				tv_temp.setText(et_title+":"+et.getText().toString());
				if(et_title.equals("主机名")){
					temp_host_str = et.getText().toString();
				}else{
					temp_port_str = et.getText().toString();
				}
				et_dialog.dismiss();
			}
		}
        );
        // Cancel dismisses without touching the label or the stored host and port.
        Button quxiao = (Button) et_dialog.findViewById(R.id.quexiao);
        quxiao.setOnClickListener( new View.OnClickListener()
        {
			
			@Override
			public void onClick(View v) 
			{
				et_dialog.dismiss();
			}
		}
        );
        et_dialog.setTitle(et_title);
        et_dialog.show();
	}
}
