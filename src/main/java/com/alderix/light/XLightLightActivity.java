/*
 * Activity screen that turns taps on a fixed six-row list into light-control command strings sent
 * out as broadcasts. onCreate registers a receiver that tracks the Bluetooth and Wi-Fi link state
 * from four broadcast actions, then builds the list from row layouts inflated once. Row taps, the
 * mode and brightness dialogs and the nine emotion buttons all end in sendDataToService. That
 * method broadcasts the command once for each link whose flag is set and whose radio is enabled.
 * The receiver stays registered from onCreate until onDestroy unregisters it.
 */
package com.alderix.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderix.xlight.R;

import java.util.ArrayList;

public class XLightLightActivity extends Activity {
    /**
     * Rows are inflated once in InitListView, and each index equals its list position; both the
     * adapter and the item click switch rely on that order.
     */
    ArrayList<View> listViews;
    ListView lv_light;
    /**
     * Assigned when row 2 is tapped; the mode dialog's item handler writes the chosen name into
     * it, so it must be set before a mode is picked.
     */
    TextView tv_light_model;
    Dialog se_dialog, lv_dialog, et_dialog;
    WifiManager wifimanager ;
    /**
     * Both flags start false, so no command leaves the activity until the receiver sees a success
     * action; the matching error action clears the flag again.
     */
    Boolean wifi_flag_connet=false;
    Boolean bluetooth_flag_connet=false;
    /**
     * Used only to check that Bluetooth is enabled before sending a Bluetooth broadcast.
     */
    BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlight_light);
        wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
        // These action strings must match the ones broadcast by whatever reports connection
        // results; any other action is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CONNECT_ERROR");
        filter.addAction("ACTION_CONNECT_SUCCESS");
        filter.addAction("ACTION_WIFI_CONNECT_ERROR");
        filter.addAction("ACTION_WIFI_CONNECT_SUCCESS");
        // Paired with unregisterReceiver in onDestroy, so the flags are updated only while this
        // activity exists.
        registerReceiver(isConnectedReceiver, filter);
        
        InitListView();
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(isConnectedReceiver);
        super.onDestroy();
    }
    public BroadcastReceiver isConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // Each check stands alone: a known action changes exactly one flag, and an unknown
            // action leaves both flags unchanged.
            String action = intent.getAction();
            if ("ACTION_CONNECT_SUCCESS".equals(action)) {
                bluetooth_flag_connet=true;
                
            }
            if("ACTION_CONNECT_ERROR".equals(action)){
                bluetooth_flag_connet=false;
            }
            if("ACTION_WIFI_CONNECT_ERROR".equals(action)){
                wifi_flag_connet=false;
            }
            if("ACTION_WIFI_CONNECT_SUCCESS".equals(action)){
                wifi_flag_connet=true;
            }
        }
    };
    /**
     * Must run after setContentView, because lv_light is looked up in that layout.
     */
    public void InitListView() {
        lv_light = (ListView) this.findViewById(R.id.lv_light);
        listViews = new ArrayList<View>();
        listViews.add(LayoutInflater.from(this).inflate(R.layout.light_title,
                null));
        listViews.add(LayoutInflater.from(this).inflate(R.layout.light_lock,
                null));
        listViews.add(LayoutInflater.from(this).inflate(R.layout.light_model,
                null));
        listViews.add(LayoutInflater.from(this).inflate(R.layout.light_up_down,
                null));
        listViews.add(LayoutInflater.from(this).inflate(R.layout.light_mood,
                null));
        listViews.add(LayoutInflater.from(this).inflate(R.layout.light_mood_quare,
                null));
        // getCount returns listViews.size(), so the rows are all added before the adapter is
        // attached.
        lv_light.setAdapter(ba);
        lv_light.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only rows 1 to 3 react to a row tap; the title and mood rows fall to default,
                // and the emotion row is handled by its own buttons.
                switch (position) {
                case 1: {

                    ImageView iv_light = (ImageView) view
                            .findViewById(R.id.iv_light);
                    TextView tv_light_status = (TextView) view
                            .findViewById(R.id.tv_light_status);
                    // The on/off state lives only in the status text. For example, if the row
                    // shows the off label, a tap switches it to the on label and the light_on
                    // image and sends send_light_on; the next tap reverses this.
                    if (tv_light_status.getText().toString().equals("灯已关")) {
                        tv_light_status.setText("灯已开");
                        iv_light.setImageResource(R.drawable.light_on);
                        sendDataToService(getResources().getString(
                                R.string.send_light_on));
                    } else {
                        tv_light_status.setText("灯已关");
                        iv_light.setImageResource(R.drawable.light_off);
                        sendDataToService(getResources().getString(
                                R.string.send_light_off));
                    }
                }
                    break;
                case 2:
                    // Kept in a field so the mode dialog can update this row after a choice is
                    // made.
                    tv_light_model = (TextView) view
                            .findViewById(R.id.tv_light_model);
                    getValueFromListViewDialog("请选择灯的模式", tv_light_model);
                    break;
                case 3:
                    getValueFromSeekDialog("灯的亮度调节");
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * getView ignores convertView and returns the stored row views, so a row keeps its state, such
     * as row 1's status text, while scrolling; getItem and getItemId return fixed values and the
     * click logic does not use them.
     */
    public BaseAdapter ba = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // This placeholder is returned only for a position above 5, which a count of six never
            // produces.
            View view = new View(XLightLightActivity.this);

            switch (position) {
            case 0:
                view = listViews.get(position);// 标题
                break;
            case 1:
                view = listViews.get(position);// 灯的开关
                break;
            case 2:
                view = listViews.get(position);// 灯的模式
                break;
            case 3:
                // 灯的上下调节
                view = listViews.get(position);
                break;
            case 4:
                // 模式按钮
                view = listViews.get(position);
                break;
            case 5:
                // 表情按钮
                view = listViews.get(position);
                // These listeners are attached again each time row 5 is shown; since a View holds
                // a single click listener, each new one replaces the last.
                Button btn_emo1 = (Button) view.findViewById(R.id.emotion1_btn1);
                Button btn_emo2 = (Button) view.findViewById(R.id.emotion1_btn2);
                Button btn_emo3 = (Button) view.findViewById(R.id.emotion1_btn3);
                Button btn_emo4 = (Button) view.findViewById(R.id.emotion2_btn1);
                Button btn_emo5 = (Button) view.findViewById(R.id.emotion2_btn2);
                Button btn_emo6 = (Button) view.findViewById(R.id.emotion2_btn3);
                Button btn_emo7 = (Button) view.findViewById(R.id.emotion3_btn1);
                Button btn_emo8 = (Button) view.findViewById(R.id.emotion3_btn2);
                Button btn_emo9 = (Button) view.findViewById(R.id.emotion3_btn3);
                
                btn_emo1.setOnClickListener(new BtnEmoOnClickListenter());
                btn_emo2.setOnClickListener(new BtnEmoOnClickListenter());
                btn_emo3.setOnClickListener(new BtnEmoOnClickListenter());
                btn_emo4.setOnClickListener(new BtnEmoOnClickListenter());
                btn_emo5.setOnClickListener(new BtnEmoOnClickListenter());
                btn_emo6.setOnClickListener(new BtnEmoOnClickListenter());
                btn_emo7.setOnClickListener(new BtnEmoOnClickListenter());
                btn_emo8.setOnClickListener(new BtnEmoOnClickListenter());
                btn_emo9.setOnClickListener(new BtnEmoOnClickListenter());
                break;
            default:
                break;

            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return listViews.size();
        }
    };

    /**
     * Builds a new dialog on every call and overwrites se_dialog. Each press of the up or down
     * button sends "u" or "d", so the dialog stays open for repeated steps until the user touches
     * outside it.
     */
    public void getValueFromSeekDialog(String title) {
        se_dialog = new Dialog(XLightLightActivity.this);
        se_dialog.setCanceledOnTouchOutside(true);
        se_dialog.setContentView(R.layout.seek_dialog);
        Button btn_light_up = (Button) se_dialog
                .findViewById(R.id.btn_light_up);
        Button btn_light_down = (Button) se_dialog
                .findViewById(R.id.btn_light_down);
        btn_light_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendDataToService("u");
            }
        });
        btn_light_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendDataToService("d");
            }
        });
        se_dialog.setTitle(title);
        se_dialog.show();
    }

    /**
     * Lists the names in light_model_name but sends the entry at the same index in
     * light_model_value, so the two arrays must be parallel: tapping the third name sends the
     * third value.
     */
    public void getValueFromListViewDialog(String title, final TextView tv1) {
        lv_dialog = new Dialog(XLightLightActivity.this);
        lv_dialog.setCanceledOnTouchOutside(true);
        lv_dialog.setContentView(R.layout.listview_dialog);

        final ListView lv = (ListView) lv_dialog.findViewById(R.id.lv_dialog);
        Button cancel = (Button) lv_dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lv_dialog.dismiss();
            }
        });
        lv.setAdapter(new BaseAdapter() {

            @Override
            public long getItemId(int position) {

                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // The array is read from resources again on every call; its length sets the number
                // of rows.
                return getResources().getStringArray(R.array.light_model_name).length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A new item view is inflated for every position, without reusing convertView.
                View view = LayoutInflater.from(XLightLightActivity.this)
                        .inflate(R.layout.listview_dialog_item, null);
                TextView textview = (TextView) view
                        .findViewById(R.id.tv_listview_dialog);
                textview.setText(getResources().getStringArray(R.array.light_model_name)[position]);
                return view;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Sends the command before the label is updated and the dialog is closed.
                sendDataToService(getResources().getStringArray(R.array.light_model_value)[position]);                
                TextView tv = (TextView) view
                        .findViewById(R.id.tv_listview_dialog);
                // Updates tv_light_model, the row 2 view stored when that row was tapped, by
                // adding the chosen name after the prefix.
                tv_light_model.setText("灯的模式:" + tv.getText().toString());
                lv_dialog.dismiss();
            }
        });
        lv_dialog.setTitle(title);
        lv_dialog.show();
    }

    /**
     * The Bluetooth and Wi-Fi branches run separately, so the same data may go out twice when both
     * are connected, or not at all when neither is. In each broadcast the extra's key equals its
     * action name.
     */
    public void sendDataToService(String data) {
        if(bluetooth_flag_connet){
        // The flag alone is not enough; the radio must also be enabled at the moment of sending.
        if (mBlueAdapter.isEnabled()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_DATA_TO_SERVICE", data);
            intent.putExtras(bundle);
            intent.setAction("ACTION_DATA_TO_SERVICE");
            sendBroadcast(intent);
        }
        }
        if(wifi_flag_connet){
        // Checks the Wi-Fi radio's enabled state, not only the flag set by the receiver.
        if (wifimanager.isWifiEnabled()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_WIFI_DATA_TO_SERVICE", data);
            intent.putExtras(bundle);
            intent.setAction("ACTION_WIFI_DATA_TO_SERVICE");
            sendBroadcast(intent);
        }
        }
    }
    
    /**
     * One listener class serves all nine emotion buttons, and the view id picks the string
     * resource. A button emotionR_btnC sends send_light_emo number 3×(R−1)+C; for example,
     * emotion2_btn3 gives 3×1+3 = 6.
     */
    public class BtnEmoOnClickListenter implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            
            switch (v.getId()) {
            case R.id.emotion1_btn1:
                sendDataToService(getResources().getString(R.string.send_light_emo_1));
                break;
            case R.id.emotion1_btn2:
                sendDataToService(getResources().getString(R.string.send_light_emo_2));
                break;
            case R.id.emotion1_btn3:
                sendDataToService(getResources().getString(R.string.send_light_emo_3));
                break;
            case R.id.emotion2_btn1:
                sendDataToService(getResources().getString(R.string.send_light_emo_4));
                break;
            case R.id.emotion2_btn2:
                sendDataToService(getResources().getString(R.string.send_light_emo_5));
                break;
            case R.id.emotion2_btn3:
                sendDataToService(getResources().getString(R.string.send_light_emo_6));
                break;
            case R.id.emotion3_btn1:
                sendDataToService(getResources().getString(R.string.send_light_emo_7));
                break;
            case R.id.emotion3_btn2:
                sendDataToService(getResources().getString(R.string.send_light_emo_8));
                break;
            case R.id.emotion3_btn3:
                sendDataToService(getResources().getString(R.string.send_light_emo_9));
                break;
            // An id outside the nine emotion buttons sends nothing.
            default:
                break;
            }
            
        }
        
    }
}
