/*
 * Shows a settings screen that opens SettingDetailActivity only when the typed code matches a
 * fixed string and a device is reported connected. onCreate binds the views and click handlers,
 * registers DATAMsgReceiver for "com.handerstarBMS.DATA", and then broadcasts a GET_CONNECT_STATUS
 * request on "com.handerstarBMS.BLE". The receiver answers by updating isDeviceConnected and the
 * warning label, and the confirm handler reads that flag. Outgoing requests such as writeData use
 * the same BLE action with a TYPE extra. A static table-driven CRC-16 routine sits beside the UI
 * code, with its lookup table filled once in a static initializer.
 */
package com.obmemex.fuelguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.bluetooth.BleDevice;
import com.obmemex.fuelguard.bluetooth.BleService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {
    private DATAMsgReceiver BLEReceiever;

    private TextView tvTitle;
    private TextView tvMenuStatus;
    private TextView tvMenuSetting;
    private TextView tvMenuConfig;
    private TextView tvFirmwareVersion;
    private TextView tvTemperature;
    private TextView tvConnectWarning;
    private EditText etPassword;
    private TextView tvEnterPassword;
    private Button confirmButton;
    public static final String KEY_ALARM_MODE = "KEY_ALARM_MODE";
    public static final String KEY_CHOOSE_DEVICE = "KEY_CHOOSE_DEVICE";
    public static final String KEY_RING_NUM = "KEY_RING_NUM";

    private static ArrayList<BleDevice> mAllDevices;
    private statusAdapter mStatusAdapter;

    private RecyclerView recyclerView;

    private Handler mHandler;
    private Runnable r;

    private TextView tvDeviceStatus;
    private ImageView bluetoothIcon;
    private ImageView ivMain;
    private ImageView ivTankConfig;
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private final int ENABLE_BT = 1;

    private Messenger mService = null;
    private Intent mServiceIntent;
    private BleService.State mState = BleService.State.UNKNOWN;
    private int REQUEST_CODE_SCAN = 99;
    private List<String> mPermissionList = new ArrayList<>();
    private List<String> statusList = new ArrayList<>();
    public boolean isConnected;

    private String firmwareVersion;
    private String temperature;
    /**
     * Starts false, so confirm is refused until a CONNECTED broadcast arrives; it is initialised,
     * so unboxing it in the click handler cannot hit null.
     */
    private Boolean isDeviceConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        tvConnectWarning = findViewById(R.id.textViewConnectWarn);
        // Hidden at start and shown only on a DISCONNECTED broadcast, so if no status reply comes
        // the screen shows no warning.
        tvConnectWarning.setVisibility(View.INVISIBLE);

        tvTitle = findViewById(R.id.textViewTitle);
        tvTitle.setText(getString(R.string.setting));

        etPassword = findViewById(R.id.editTextPassword);
        tvMenuStatus = findViewById(R.id.textViewStatusMenu);
        tvMenuSetting = findViewById(R.id.textViewSetting);
        tvMenuConfig = findViewById(R.id.textViewConfig);
        tvMenuStatus.setText(getString(R.string.status));
        tvMenuSetting.setText(getString(R.string.setting));
        tvMenuConfig.setText(getString(R.string.configtank));

        tvEnterPassword = findViewById(R.id.textViewSettingTips);
        tvEnterPassword.setText(getString(R.string.enterpassword));

        confirmButton = findViewById(R.id.imageButtonConfirm);
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is compared exactly with no trimming, and the code is checked before
                // the connection, so a wrong code gives the invalid-code toast even while
                // disconnected.
                if (etPassword.getText().toString().equals("52381")) {//正确密码，输入错误会显示错误信息，并且不跳转
                    if (isDeviceConnected) {
                        Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class);
                        startActivity(intent);
                    } else if (!isDeviceConnected) {
                        Toast.makeText(SettingActivity.this, getString(R.string.connectdevicefirst), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingActivity.this, getString(R.string.inputvalidpass), Toast.LENGTH_SHORT).show();
                }
            }
        });

        BLEReceiever = new DATAMsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.handerstarBMS.DATA");
        // Registered before the status query at the end of onCreate so the reply cannot arrive
        // before anyone listens; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        registerReceiver(BLEReceiever, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        ivTankConfig = findViewById(R.id.imageViewConfig);
        ivTankConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, TankConfigActivity.class);

                //Activity切换,取消切换动画,直接显示切换后的界面
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Because this activity finishes, going back from the tank screen skips this one.
                finish();//调用 finish() 方法结束当前 Activity。
                overridePendingTransition(0, 0);//取消切换动画
            }
        });

        ivMain = findViewById(R.id.imageViewData);
        ivMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on the main screen already being below this one in the back stack.
                finish();//调用 finish() 方法结束当前 Activity，返回主界面。
                overridePendingTransition(0, 0);//取消切换动画
            }
        });
        initData();

        //send a broadcast to query the current connection status.
        Intent intent = new Intent("com.handerstarBMS.BLE");
        intent.putExtra("TYPE", "GET_CONNECT_STATUS");
        sendBroadcast(intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(BLEReceiever);
        if (r!=null){
            mHandler.removeCallbacks(r);
        }
    }


    private static class IncomingHandler extends Handler {
        /**
         * A weak reference lets the activity be collected even while messages for this handler are
         * queued.
         */
        private final WeakReference<MainActivity> mActivity;

        public IncomingHandler(MainActivity Activity) {

            mActivity = new WeakReference<MainActivity>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }


    class ItemClick implements statusAdapter.OnRecyclerItemClickListener {
        ItemClick() {
        }

        @Override
        public void onItemClick(View view, int position) {
        }
    }
    /**
     * Packs the payload under DATA with TYPE WRITE on the same action used for the status query,
     * leaving the actual write to whatever handles that action.
     */
    private void writeData(String str) {
        Intent intent = new Intent("com.handerstarBMS.BLE");
        intent.putExtra("TYPE", "WRITE");
        intent.putExtra("DATA", str);
        sendBroadcast(intent);
    }

    private void showFirmwareVersion(String strFirmwarVersion){
        this.firmwareVersion = strFirmwarVersion;
        // Posting to the UI thread lets callers run on any thread; the runnable reads the field
        // when it runs, so a newer value set before then is the one shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvFirmwareVersion.setText("FirmVersion v" + firmwareVersion);
            }
        });
    }

    private void showTemperature(String strTemperature){
        this.temperature = strTemperature;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string is shown as given, with only the unit appended.
                tvTemperature.setText(temperature + "°C");
            }
        });
    }

    private class DATAMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            final String action = intent.getAction();
            // Dispatch uses only the TYPE extra; other types are ignored, and a status other than
            // CONNECTED or DISCONNECTED leaves the flag and label unchanged.
            String type = intent.getStringExtra("TYPE");
            if ("CONNECT_STATUS_CHANGED".equals(type)) {
                String status = intent.getStringExtra("STATUS");

                if ("CONNECTED".equals(status)) {
                    isDeviceConnected = true;
                    tvConnectWarning.setVisibility(View.INVISIBLE);
                }
                if ("DISCONNECTED".equals(status)) {
                    tvConnectWarning.setText(getString(R.string.connectdevicefirst));
                    tvConnectWarning.setVisibility(View.VISIBLE);
                    isDeviceConnected = false;
                }
            }
        }
    }
    /**
     * For each byte, the low byte of crc is XORed with it and masked, so a negative byte such as
     * -1 still gives index 255; crc then shifts right eight bits and is XORed with the table
     * entry. The start value is 0xffff and there is no final XOR, so an empty buffer returns
     * 0xffff, and the result stays within 16 bits.
     */
    public static int compute(byte[] buffer) {
        int crc = 0xffff;
        for (byte b : buffer) {
            int tableIndex = (crc ^ b) & 0xff;
            crc = (crc >>> 8) ^ crcTable[tableIndex];
        }
        return crc;
    }

    /**
     * Filled by the static block below when the class is initialised, which happens before compute
     * can run.
     */
    private static final int[] crcTable = new int[256];
    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            // Each entry processes byte i one bit at a time, least significant first: shift right,
            // and XOR 0xA001 when the bit shifted out was 1. For i=0 every step leaves 0, so entry
            // 0 is 0; for i=1 the first step gives 0xA001.
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = crc >> 1;
                }
            }
            crcTable[i] = crc;
        }
    }

    private void initData() {
    }
}
