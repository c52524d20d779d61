/*
 * Shows live readings from a Bluetooth sensor reached through BleService. Commands go out as
 * package-limited broadcasts for the service to write to the device, and replies come back as
 * broadcasts handled by DATAMsgReceiver. While the screen is visible it polls in a loop: onResume
 * sends the status read, a complete status reply triggers the name read, and the name reply
 * triggers the next status read unless another screen has been opened, which isViewHidden records.
 * Parsed values go into statusValueList, whose positions match the labels initData puts in
 * statusList, and the adapter redraws from both. Commands built by computeCRC end in a two-byte
 * CRC taken from the static lookup table.
 */
package com.obmemex.fuelguard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.bluetooth.BleDevice;
import com.obmemex.fuelguard.bluetooth.BleService;
import com.obmemex.fuelguard.bluetooth.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code sent with the system enable-Bluetooth prompt.
     */
    private final int ENABLE_BT = 1;
    public static final String KEY_CHOOSE_DEVICE = "KEY_CHOOSE_DEVICE";
    public static final String KEY_ALARM_MODE = "KEY_ALARM_MODE";
    public static final String KEY_RING_NUM = "KEY_RING_NUM";
    private ImageView ivSetting;
    private ImageView bluetoothIcon;
    private ImageView ivTankConfig;
    private statusAdapter mStatusAdapter; //Status list
    private RecyclerView recyclerView;
    /**
     * Set only from CONNECT_STATUS_CHANGED broadcasts.
     */
    public boolean isConnected;
    private TextView tvFirmwareVersion; //Firmware version
    private TextView tvTemperature;
    private TextView tvDeviceStatus;
    private TextView tvMenuStatus;
    private TextView tvMenuSetting;
    private TextView tvMenuConfig;
    /**
     * Used for the single combined permission request, whichever permissions it holds.
     */
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private Intent mServiceIntent;
    private DATAMsgReceiver BLEReceiever;
    private Messenger mService = null;//Service
    private String firmwareVersion;
    private String hardwareCode;
    private String softwareCode;
    private float realTimeHeight;
    private float smoothHeight;
    private int leapAngle;
    private int sonicSpeed5C;
    private int sonicSpeed55C;
    private int netAddress;
    private int tankType = -1;
    private int baudRate;
    private Handler mHandler;
    /**
     * True once a button has opened another screen, false again in onResume; while true, a name
     * reply does not start the next status read, so polling stops.
     */
    private boolean isViewHidden;
    private Runnable pollRunnable;
    private BleService.State mState = BleService.State.UNKNOWN;
    private int REQUEST_CODE_SCAN = 99;
    private List<String> mPermissionList = new ArrayList<>(); //List of unauthorized permissions
    private static ArrayList<BleDevice> mAllDevices; //All Bluetooth devices
    /**
     * statusList holds labels and statusValueList holds values as parallel lists of twelve
     * entries, where index i of one labels index i of the other.
     */
    private List<String> statusList = new ArrayList<>();
    private List<String> statusValueList = new ArrayList<>();
    /**
     * Hex text of a multi-chunk status reply being gathered; empty means no reply is in progress.
     */
    private String longData = "";
    private String temperature;
    private String bluetoothId = ""; //Bluetooth name
    private String protocol = "";
    private int signalStrength;
    private int validSiganlCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ivSetting = findViewById(R.id.imageViewSetting);
        tvMenuStatus = findViewById(R.id.textViewStatusMenu);
        tvMenuSetting = findViewById(R.id.textViewSetting);
        tvMenuConfig = findViewById(R.id.textViewConfig);
        tvMenuStatus.setText(getString(R.string.status));
        tvMenuSetting.setText(getString(R.string.setting));
        tvMenuConfig.setText(getString(R.string.configtank));
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                isViewHidden = true;
            }
        });
        ivTankConfig = findViewById(R.id.imageViewConfig);
        ivTankConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, TankConfigActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(0, 0);//Disable animation
                isViewHidden = true;
            }
        });
        tvFirmwareVersion = findViewById(R.id.textViewFirmVersion);
        tvTemperature = findViewById(R.id.textViewTemperature);
        tvDeviceStatus = findViewById(R.id.textViewStatus);
        tvDeviceStatus.setText(getString(R.string.disconnected));
        bluetoothIcon = findViewById(R.id.imageViewBLE);
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with labels only; values are passed in later through addDevices.
        mStatusAdapter = new statusAdapter(statusList, null, MainActivity.this);
        recyclerView.setAdapter(mStatusAdapter);
        bluetoothIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the BLE service to disconnect before the device list screen opens;
                // setPackage keeps the broadcast inside this app.
                Intent disconnectIntent = new Intent("com.handerstarBMS.BLE");
                disconnectIntent.setPackage(getPackageName());
                disconnectIntent.putExtra("TYPE", "DISCONNECT");
                sendBroadcast(disconnectIntent);
                Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(0, 0);//Disable animation
                isViewHidden = true;
            }
        });
        // Kept for bindService, which runs on every onStart.
        mServiceIntent = new Intent(this, BleService.class);
        BLEReceiever = new DATAMsgReceiver();
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("com.handerstarBMS.DATA");
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps reaching this receiver.
        registerReceiver(BLEReceiever, dataFilter, Context.RECEIVER_NOT_EXPORTED);
        requestPermission();
        // initData must fill both lists before any reply is parsed, because the receiver's set
        // calls fail on indexes past the end.
        initData();
        mStatusAdapter.addDevices(statusList, statusValueList);
        mStatusAdapter.notifyDataSetChanged();
    }

    private void enableBluetooth() {
        // Called from requestPermission only when BLUETOOTH_CONNECT is already granted.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, ENABLE_BT);
    }

    /**
     * Target of the replyTo Messenger given to the service. It holds the activity weakly so a
     * queued message does not keep a finished activity alive, and handleMessage ignores every
     * message.
     */
    @SuppressLint("HandlerLeak")
    private static class IncomingHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public IncomingHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
    //Get Bluetooth message
    private class DATAMsgReceiver extends BroadcastReceiver {
        /**
         * Told apart by the TYPE extra: DID_UPDATE_DATA carries one chunk of a device reply as hex
         * text, and CONNECT_STATUS_CHANGED carries the link state in STATUS.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)return;
            String action = intent.getAction();
            String type = intent.getStringExtra("TYPE");
            if (type.equals("DID_UPDATE_DATA")) {
                String data = intent.getStringExtra("DATA");
                Log.e("data","frame data: " + data);
                // Parsed up front but used only when no long reply is being gathered.
                byte[] frameData = Utils.hexToBytes(data);
                // While a long reply is in progress every chunk is appended; a chunk shorter than
                // 20 hex characters (ten bytes) is taken as the last one, and the whole buffer is
                // parsed then.
                if(longData.length()>0){
                    longData = longData + data;
                    if(data.length()<20){
                        byte[] readBytes = Utils.hexToBytes(longData);
                        // Fewer than 30 bytes cannot hold the fields read up to index 29, so the
                        // partial reply is dropped and the buffer reset.
                        if(readBytes == null || readBytes.length < 30){
                            longData = "";
                            return;
                        }
                        // Read unsigned, so a byte of 0xC8 shows as 200 rather than -56.
                        short shortVersion =  (short)(readBytes[4] & 0xFF);
                        String firmwareVersion = String.valueOf(shortVersion);
                        showFirmwareVersion(firmwareVersion);
                        signalStrength = readBytes[6] & 0xFF;
                        validSiganlCount = readBytes[7] & 0xFF;
                        statusValueList.set(2, String.valueOf(signalStrength));
                        statusValueList.set(3, String.valueOf(validSiganlCount));
                        // Heights are big-endian unsigned 16-bit values in tenths: bytes 0x01,
                        // 0x2C give 300, shown as 30.0.
                        int newHeight = getDecValueOfByteArray(readBytes[8], readBytes[9]);
                        realTimeHeight = (float)newHeight/10;
                        newHeight = getDecValueOfByteArray(readBytes[10], readBytes[11]);
                        smoothHeight = (float)newHeight/10;
                        statusValueList.set(0, String.valueOf(realTimeHeight));
                        statusValueList.set(1, String.valueOf(smoothHeight));
                        newHeight = getDecValueOfByteArray(readBytes[12], readBytes[13]);
                        // Temperature carries an offset of 400 tenths: raw 650 gives (650-400)/10
                        // = 25.0, and raw 300 gives -10.0.
                        temperature = String.valueOf((float)(newHeight - 400)/10);
                        leapAngle = readBytes[14] & 0xFF;
                        int error = readBytes[15];
                        // An angle above 20 sets the software code to "H"; 20 or less gives "0".
                        if (leapAngle>20){
                            softwareCode = "H";
                        }else{
                            softwareCode = "0";
                        }
                        // The hardware code is "0" only when bits 0x01 and 0x04 of byte 15 are
                        // both clear; an error byte of 0x04 gives "2".
                        if ((error &0x01)==0 &(error &0x04) ==0){
                            hardwareCode = "0";
                        }else{
                            hardwareCode = "2";
                        }
                        statusValueList.set(4, String.valueOf(leapAngle));
                        statusValueList.set(5, softwareCode);
                        statusValueList.set(6, hardwareCode);
                        // Bytes 16, 17, 24 and 25 are not read.
                        sonicSpeed5C = getDecValueOfByteArray(readBytes[18], readBytes[19]);
                        sonicSpeed55C = getDecValueOfByteArray(readBytes[20], readBytes[21]);
                        netAddress = getDecValueOfByteArray(readBytes[22], readBytes[23]);
                        // Baud rate is stored in hundreds: raw 96 becomes 9600.
                        baudRate = getDecValueOfByteArray(readBytes[26], readBytes[27])*100;
                        protocol = String.valueOf(getDecValueOfByteArray(readBytes[28], readBytes[29]));
                        statusValueList.set(9, protocol);
                        statusValueList.set(10, String.valueOf(baudRate));
                        statusValueList.set(11, String.valueOf(netAddress));
                        showTemperature(temperature);//Show temperature
                        Log.e("data","Read data: " + longData);
                        mStatusAdapter.addDevices(statusList, statusValueList);
                        mStatusAdapter.notifyDataSetChanged();
                        // Cleared before the name read goes out, so the name reply is handled as a
                        // single frame and not appended here.
                        longData = "";
                        // Chains the polling loop: each complete status reply is followed by a
                        // name read.
                        getDeviceName();
                    }
                    return;
                }
                // Frames shorter than seven bytes are ignored, which guards the byte-3 reads
                // below.
                if(frameData == null || frameData.length < 7)return;
                if(frameData[3] == 7){
                    getFirmwareVersion();
                }

                // Byte 3 equal to 0xFD marks the first chunk of a status reply; storing it sends
                // the following chunks into the gathering branch above.
                if((frameData[3]&0xFF)== 0xFD){
                    longData = data;
                }
                if((frameData[3]&0xFF)== 0x19){
                    // Bytes after the first four are decoded with the platform default charset and
                    // the text is cut to six characters.
                    byte[] readBytes = new byte[frameData.length-4];
                    System.arraycopy(frameData, 4, readBytes,0, frameData.length-4);
                    bluetoothId = new String(readBytes);
                    if(bluetoothId.length()>6)bluetoothId = bluetoothId.substring(0, 6);
                    Intent dataUpdateIntent = new Intent("com.handerstarBMS.DATA");
                    dataUpdateIntent.setPackage(getPackageName());
                    dataUpdateIntent.putExtra("TYPE", "SETTINGDATA");
                    // Passes the last parsed settings as one comma-separated string in fixed
                    // order: protocol, baud rate, net address, the two sound speeds, then the
                    // name. Values not yet read go out as 0 or empty.
                    dataUpdateIntent.putExtra("DATA", protocol + "," + String.valueOf(baudRate)+ "," + String.valueOf(netAddress)+ ","+ String.valueOf(sonicSpeed5C)+ ","+ String.valueOf(sonicSpeed55C)+ ","+ bluetoothId);
                    sendBroadcast(dataUpdateIntent);
                    // Starting the next status read here keeps polling going only while this
                    // screen is in front.
                    if(!isViewHidden)getFirmwareVersion();
                }
            }
            if (type.equals("CONNECT_STATUS_CHANGED")) {
                String status = intent.getStringExtra("STATUS");
                if (status.equals("CONNECTED")) {
                    Log.e("ble","device connected");
                    isConnected = true;
                    // Sent as-is: this fixed string does not go through computeCRC.
                    writeData("09060107CC9DAC16");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDeviceStatus.setText(getString(R.string.connected));
                        }
                    });
                } else if (status.equals("DISCONNECTED")) {
                    Log.e("ble","device disconnected");
                    isConnected = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDeviceStatus.setText(getString(R.string.disconnected));
                        }
                    });
                }
            }
        }
    }

    /**
     * On bind, registers mMessenger with the service through MSG_REGISTER so the service has a
     * reply target; failing to obtain or send the message leaves mService null.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain(null, BleService.MSG_REGISTER);
                if (msg != null) {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }
                else mService = null;
            } catch (Exception e) {
                mService = null;
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Field initialisers run in declaration order, but mMessenger is read only when the service
     * connects, after construction has finished.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    @Override
    protected void onStart() {
        // Binds on every start; BIND_AUTO_CREATE creates the service if it is not running.
        // Unbinding happens only in onDestroy.
        super.onStart();
        //Service
        bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the hidden flag, then sends a status read, restarting the poll loop each time the
        // screen returns.
        isViewHidden = false;
        getFirmwareVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration from onCreate and the binding from onStart.
        unregisterReceiver(BLEReceiever);
        if(pollRunnable != null)mHandler.removeCallbacks(pollRunnable);
        unbindService(mConnection);
    }

    private void requestPermission(){
        // Collects permissions into a fresh list and requests them together under one request
        // code. On target SDK M or later it also opens the enable-Bluetooth prompt at once when
        // BLUETOOTH_CONNECT is already held.
        mPermissionList.clear();
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        if(targetSdkVersion >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.NEARBY_WIFI_DEVICES);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }else{
                enableBluetooth();
            }
        }else{
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        // Nothing is requested when the list is empty.
        if (mPermissionList.size() > 0) {//Request unauthorized permissions
            String[] permissions = new String[mPermissionList.size()];
            mPermissionList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ACCESS_COARSE_LOCATION);
        }
    }

    //Write data
    private void writeData(String data){
        // Hands hex text to the BLE service with TYPE WRITE; delivery is asynchronous and nothing
        // here confirms the write.
        Intent writeIntent = new Intent("com.handerstarBMS.BLE");
        writeIntent.setPackage(getPackageName());
        writeIntent.putExtra("TYPE", "WRITE");
        writeIntent.putExtra("DATA", data);
        sendBroadcast(writeIntent);
    }

    private void getFirmwareVersion(){
        // Drops any half-gathered reply so new chunks are not appended to stale data. The reply
        // parsed in DATAMsgReceiver carries the firmware version as one of many fields.
        longData = "";
        String command = "090300fd001c";
        command = computeCRC(command);
        writeData(command);
    }
    //Read Bluetooth Name
    private void getDeviceName(){
        // The receiver treats frames whose byte 3 is 0x19 as the reply to this read.
        String command = "090301190003";
        command = computeCRC(command);
        writeData(command);
    }
    //Get CRC
    private String computeCRC(String command){
        // The CRC is appended low byte first: a check value of 0x1234 (4660) splits into hight 18
        // and low 52, so bytes 0x34 then 0x12 are added as hex.
        byte[] data = Utils.hexToBytes(command);
        int checkCode = compute(data);
        int hight = checkCode / 256;
        int low = checkCode  - 256*hight;
        byte addOnByte[] = {(byte)low, (byte)hight};
        String checkCodeString = Utils.bytesToHexString(addOnByte);
        String outputString = command + checkCodeString;
        return outputString;
    }

    //Show Firmware Version
    private void showFirmwareVersion(String firmwareVersion){
        // The text change is posted to the main thread; the runnable reads the field when it runs.
        this.firmwareVersion = firmwareVersion;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvFirmwareVersion.setText(getString(R.string.firmwareversion)+MainActivity.this.firmwareVersion);
            }
        });
    }
    //Show Temperature
    private void showTemperature(String temperature){
        this.temperature = temperature;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTemperature.setText(MainActivity.this.temperature + "\u00B0C");
            }
        });
    }

    //CRC lookup table
    private static final int[] crcTable = new int[256];

    static{
        // Builds a 256-entry table for a reflected CRC-16 with polynomial 0xA001: each entry is
        // its index shifted right eight times, xoring in the polynomial whenever the bit shifted
        // out was 1.
        for (int i = 0; i < 256; i++) {
            int v = i;
            for (int j = 0; j < 8; j++) {
                if ((v & 1) != 0) {
                    v >>= 1;
                    v ^= 0xa001;
                } else {
                    v >>= 1;
                }
            }
            crcTable[i] = v;
        }
    }

    /**
     * Table-driven CRC-16 starting from 0xFFFF. Each byte is xored into the low 8 bits to pick a
     * table entry, the register shifts right by 8, and the entry is xored in, so the result stays
     * within 0 to 0xFFFF. Masking with 0xff also drops the sign extension of negative bytes, and
     * empty input returns 0xFFFF.
     */
    public static int compute(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            int index = (crc ^ b) & 0xff;
            crc = crc >>> 8;
            crc = crc ^ crcTable[index];
        }
        return crc;
    }


    private void initData(){
        // Twelve labels in fixed order. The parser writes values by these positions: 0 and 1
        // heights, 2 and 3 signal, 4 angle, 5 and 6 codes, 9 protocol, 10 baud rate, 11 net
        // address.
        statusList.add(getString(R.string.realtimeheight));
        statusList.add(getString(R.string.smoothheight));
        statusList.add(getString(R.string.signalstrength));
        statusList.add(getString(R.string.validsignal));
        statusList.add(getString(R.string.angle));
        statusList.add(getString(R.string.softcode));
        statusList.add(getString(R.string.hardcode));
        statusList.add(getString(R.string.realtimevolume));
        statusList.add(getString(R.string.realtimevolumepercent));
        statusList.add(getString(R.string.protocoltype));
        statusList.add(getString(R.string.baudrate));
        statusList.add(getString(R.string.netaddress));
        for(int i = 0;i<statusList.size();i++){
            // Every value starts as "-" until a reply fills it.
            statusValueList.add("-");
        }

    }

    private void initLanguage(){
        // Sets the resource locale to Simplified Chinese for any Chinese system language and to
        // English otherwise, applying it through updateConfiguration.
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;
        String language = locale.getLanguage();
        if (language.startsWith(Locale.CHINESE.getLanguage())) {
            conf.locale = Locale.SIMPLIFIED_CHINESE;
        }else{
            conf.locale = Locale.ENGLISH;
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    //get Integer value
    private int getDecValueOfByteArray(byte highByte, byte lowByte) {
        int result;
        // Combines two bytes as a big-endian unsigned value: 0xFF, 0xFF gives 65535, because the
        // masks stop negative bytes from lowering the sum.
        result = (highByte & 0xFF) * 256 + (lowByte & 0xFF);
        return result;
    }

    /**
     * A list item click listener whose onItemClick does nothing.
     */
    class ItemClick implements  statusAdapter.OnRecyclerItemClickListener {
        @Override
        public void onItemClick(View view, int position) {

        }
    }

}
