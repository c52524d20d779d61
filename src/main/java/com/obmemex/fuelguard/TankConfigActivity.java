/*
 * Shows the tank-configuration screen, where the user picks one of three tank shapes, and opens
 * the matching setup screen only once a Bluetooth device is reported as connected. onCreate wires
 * the views, registers a receiver for the app's data broadcasts, and then broadcasts a
 * connection-status request. The reply sets isDeviceConnected and toggles the warning text, and
 * the three choice buttons read that flag when clicked. The class also has helpers to send a WRITE
 * broadcast and to append a CRC-16 checksum to a hex command string. The receiver is registered in
 * onCreate and released in onDestroy.
 */
package com.obmemex.fuelguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.bluetooth.BleDevice;
import com.obmemex.fuelguard.bluetooth.BleService;
import com.obmemex.fuelguard.bluetooth.Utils;

import java.util.ArrayList;
import java.util.List;

public class TankConfigActivity extends AppCompatActivity {

    private TextView tvMenuConfig, tvMenuSetting,tvMenuStatus;
    private TextView tvTitle,tvDeviceStatus, tvFirmwareVersion,tvTemperature,tvConnectWarning;
    private ImageView ivMain, ivSetting ,bluetoothIcon;
    private Button btCylinder,btBox,btCustom;
    public boolean isConnected;
    private Handler mHandler;
    private Runnable runnable;
    private statusAdapter mStatusAdapter;
    private RecyclerView recyclerView;
    private Intent mServiceIntent;
    private String firmwareVersion;
    private String temperature;

    public static final String KEY_RING_NUM = "KEY_RING_NUM";
    public static final String KEY_ALARM_MODE = "KEY_ALARM_MODE";
    public static final String KEY_CHOOSE_DEVICE = "KEY_CHOOSE_DEVICE";

    private final int ENABLE_BT = 1;
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private Messenger mService = null;
    private BleService.State mState = BleService.State.UNKNOWN;
    private int REQUEST_CODE_SCAN = 99;
    private List<String> mPermissionList = new ArrayList<>();
    private DATAMsgReceiver BLEReceiever;
    private static ArrayList<BleDevice> mAllDevices;

    private List<String> statusList= new ArrayList<>();

    /**
     * Starts false, so every choice button shows the "connect first" toast until a CONNECTED
     * status broadcast arrives; only DATAMsgReceiver changes it.
     */
    private Boolean isDeviceConnected =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tankconfig);

        tvConnectWarning = this.findViewById(R.id.textViewConnectWarn);
        // Hidden until the receiver reports DISCONNECTED, which fills in the text and shows it.
        tvConnectWarning.setVisibility(View.INVISIBLE);

        tvTitle = this.findViewById(R.id.textViewTitle);
        tvTitle.setText(getString(R.string.configtank));

        tvMenuStatus = this.findViewById(R.id.textViewStatusMenu);
        tvMenuSetting = this.findViewById(R.id.textViewSetting);
        tvMenuConfig = this.findViewById(R.id.textViewConfig);

        tvMenuStatus.setText(getString(R.string.status));
        tvMenuSetting.setText(getString(R.string.setting));
        tvMenuConfig.setText(getString(R.string.configtank));

        btBox = this.findViewById(R.id.buttonBox);
        btBox.setText(getString(R.string.choose));
        // The three choice buttons share one pattern: the flag is read at click time, so a status
        // change after onCreate takes effect without rebinding the listeners.
        btBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDeviceConnected) {
                    Intent intent = new Intent(TankConfigActivity.this, RectangleTankConfigActivity.class);
                    startActivity(intent);
                }
                else if(!isDeviceConnected){
                    Toast.makeText(TankConfigActivity.this,getString(R.string.connectdevicefirst),Toast.LENGTH_SHORT).show();
                }
            }
        });

        btCylinder = this.findViewById(R.id.buttonCylinder);
        btCylinder.setText(getString(R.string.choose));
        btCylinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDeviceConnected) {
                    Intent intent = new Intent(TankConfigActivity.this, CylinderTankConfigActivity.class);
                    startActivity(intent);
                }
                else if(!isDeviceConnected){
                    Toast.makeText(TankConfigActivity.this,getString(R.string.connectdevicefirst),Toast.LENGTH_SHORT).show();
                }
            }
        });

        btCustom = this.findViewById(R.id.buttonNormal);
        btCustom.setText(getString(R.string.choose));
        btCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDeviceConnected) {
                    Intent intent = new Intent(TankConfigActivity.this, CustomTankConfigActivity.class);
                    startActivity(intent);
                }
                else if(!isDeviceConnected){
                    Toast.makeText(TankConfigActivity.this,getString(R.string.connectdevicefirst),Toast.LENGTH_SHORT).show();
                }
            }
        });

        ivSetting = this.findViewById(R.id.imageViewSetting);
        // Opening settings also finishes this screen, so pressing back from settings does not
        // return here.
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TankConfigActivity.this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // 禁用过渡动画
                startActivity(intent);
                overridePendingTransition(0, 0); // 禁用过渡动画的补充方法
                finish(); // 结束当前的 Activity
            }
        });

        ivMain = this.findViewById(R.id.imageViewData);
        ivMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without starting anything returns to whichever screen is below this
                // one, with the transition animation suppressed.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        BLEReceiever = new DATAMsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.handerstarBMS.DATA");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver. It
        // is registered before the status request is sent so that the reply cannot arrive while
        // nothing is listening.
        this.registerReceiver(BLEReceiever, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        Intent statusIntent = new Intent("com.handerstarBMS.BLE");
        // Limiting the broadcast to this package means only receivers inside the app get the
        // request.
        statusIntent.setPackage(getPackageName());
        statusIntent.putExtra("TYPE","GET_CONNECT_STATUS");
        this.sendBroadcast(statusIntent);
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
        // The null check and the reset to null keep a second call from unregistering twice, which
        // would throw IllegalArgumentException.
        if (BLEReceiever != null) {
            unregisterReceiver(BLEReceiever);
            BLEReceiever = null;
        }
        super.onDestroy();
    }


    /**
     * Sends the DATA string to the app's BLE action with TYPE "WRITE", restricted to this package;
     * the string is passed through unchanged.
     */
    private void writeData(String data){
        Intent writeIntent = new Intent("com.handerstarBMS.BLE");
        writeIntent.setPackage(getPackageName());
        writeIntent.putExtra("TYPE","WRITE");
        writeIntent.putExtra("DATA",data);
        sendBroadcast(writeIntent);
    }

    private void initData(){
    }


    /**
     * Runs on the main thread because it is registered without a handler, which is why it can
     * touch views directly.
     */
    private class DATAMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null) {
                String action = intent.getAction();
                // Only CONNECT_STATUS_CHANGED is handled. Any other STATUS value leaves both the
                // flag and the warning unchanged.
                if(intent.getStringExtra("TYPE").equals("CONNECT_STATUS_CHANGED")){
                    String conStatus=intent.getStringExtra("STATUS");
                    if(conStatus.equals("CONNECTED")){
                        isDeviceConnected=true;
                        tvConnectWarning.setVisibility(View.INVISIBLE);
                    }
                    if(conStatus.equals("DISCONNECTED")){
                        tvConnectWarning.setText(getString(R.string.connectdevicefirst));
                        tvConnectWarning.setVisibility(View.VISIBLE);
                        isDeviceConnected=false;

                    }
                }

            }
        }
    }


    /**
     * Can be called from any thread. The text is set on the UI thread, for example "1.2" becomes
     * "FirmVersion v1.2". The runnable reads the field when it runs, so a newer call made before
     * then shows the newer value.
     */
    private void showFirmwareVersion(String version) {
        firmwareVersion = version;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvFirmwareVersion.setText("FirmVersion v" + firmwareVersion);
            }
        });
    }

    /**
     * Works the same way as showFirmwareVersion. "25" is shown as "25°C".
     */
    private void showTemperature(String temperatureValue) {
        temperature = temperatureValue;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTemperature.setText(temperature + "°C");
            }
        });
    }

    /**
     * Holds one 16-bit remainder for each byte value 0–255. The table is filled once by the static
     * block when the class loads.
     */
    private static final int[] crcTable = new int[256];

    // CRC-16/MODBUS lookup table (reflected polynomial 0xA001)
    static {
        int POLYNOMIAL = 0xA001;
        // Each entry is built by shifting the byte value right eight times and XORing in the
        // polynomial whenever a 1 bit falls off. For i = 1 the steps go 0xA001, 0xF001, 0xD801,
        // 0xCC01, 0xC601, 0xC301, 0xC181, 0xC0C1, so crcTable[1] is 0xC0C1.
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ POLYNOMIAL;
                } else {
                    crc >>= 1;
                }
            }
            crcTable[i] = crc;
        }
    }

    /**
     * Processes one byte per table lookup, starting from 0xFFFF. An empty array returns 0xFFFF.
     * The result always fits in 16 bits because the unsigned shift drops the high byte and table
     * entries are below 0x10000.
     */
    public static int compute(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // Java bytes are signed, so (byte)0x80 widens to 0xFFFFFF80. The 0xFF mask keeps only
            // the low eight bits, which gives a valid table index of 0–255.
            int index = (b ^ crc) & 0xFF;
            crc = (crc >>> 8) ^ crcTable[index];
        }
        return crc;
    }

    // Appends the CRC to the hex string, low byte first
    private String computeCRC(String hexString) {
        // Checksums the decoded bytes, not the hex characters.
        byte[] bytes = Utils.hexToBytes(hexString);
        int crc = compute(bytes);
        // Splits the 16-bit value by arithmetic. For crc 0x1234 (4660), highByte is 18 (0x12) and
        // lowByte is 4660 − 4608 = 52 (0x34), so the bytes 0x34 then 0x12 are appended as hex.
        int highByte = crc / 256;
        byte lowByte = (byte) (crc - 256 * highByte);
        byte[] crcBytes = new byte[]{lowByte, (byte) highByte};
        return hexString + Utils.bytesToHexString(crcBytes);
    }

}
