/*
 * Lets the user enter a cylinder tank's length and diameter and write them to a device as
 * Modbus-style write-register frames. applySetting checks the connection flag and both fields,
 * then queues three frames in commandLoopArray, each closed by a CRC-16/MODBUS from computeCRC. A
 * Handler timer started in onCreate sends the head of that queue every 500 ms through writeData
 * broadcasts. DATAMsgReceiver keeps isDeviceConnected in step with connection-status broadcasts,
 * and onDestroy unregisters it and stops the timer.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.bluetooth.BleDevice;
import com.obmemex.fuelguard.bluetooth.BleService;
import com.obmemex.fuelguard.bluetooth.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CylinderTankConfigActivity extends AppCompatActivity {

    public static final String KEY_ALARM_MODE = "KEY_ALARM_MODE";
    public static final String KEY_CHOOSE_DEVICE = "KEY_CHOOSE_DEVICE";
    public static final String KEY_RING_NUM = "KEY_RING_NUM";

    private final int ENABLE_BT = 1;
    private Messenger mService = null;
    private static ArrayList<BleDevice> mAllDevices;

    private BleService.State mState = BleService.State.UNKNOWN;
    private final static int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private int REQUEST_CODE_SCAN = 99;
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Filled once by the static block below and read only by compute. Entry i is the CRC remainder
     * left by byte i.
     */
    private final static int[] crcTable = new int[256];

    // CRC-16/MODBUS lookup table (polynomial 0xA001)
    static {
        // Each entry shifts its byte right eight times and folds in 0xA001 whenever a 1 bit drops
        // off the low end.
        for (int i = 0; i < 256; i++) {
            int crc = i;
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

    private ImageButton btExit;

    private Button btApply;
    private Button btChooseBaudRate;
    private Button btChooseProtocol;
    private Button btRead;
    private ImageView ivMain;
    private ImageView ivTankConfig;

    private ImageView bluetoothIcon;
    private TextView tvTitle;

    private TextView tvDeviceStatus;
    private TextView tvFirmwareVersion;
    private TextView tvTemperature;

    private TextView tvLength;
    private TextView tvDiameter;
    private TextView tvVolume;

    private RecyclerView recyclerView;
    private statusAdapter mStatusAdapter;
    private List<String> statusList = new ArrayList<>();

    private EditText etWidth;
    private EditText etDiameter;
    private EditText etHeight;
    private EditText etBaudRate;
    private EditText etBluetoothId;
    private EditText etNetAddress;
    private EditText etProtocol;
    private EditText etSpeed55c;
    private EditText etSpeed5c;


    private String  protocol="";
    private String  baudRate="";

    private Intent mServiceIntent;
    private DATAMsgReceiver BLEReceiever;
    /**
     * FIFO of finished hex frames. applySetting appends three at a time, and the timer removes one
     * from the front per tick.
     */
    private List<String> commandLoopArray = new ArrayList<>();
    private String firmwareVersion;
    private Runnable sendCommandRunnable;
    private Handler mHandler;
    /**
     * Set only by DATAMsgReceiver. It stays false until a CONNECTED status arrives, and while
     * false, applySetting queues nothing.
     */
    private Boolean isDeviceConnected = false;
    private String temperature;
    public boolean isConnected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tankcylinderconfig);


        tvTitle = findViewById(R.id.textviewTitle);
        tvTitle.setText(getString(R.string.cylindertank));

        tvLength = findViewById(R.id.textViewLength);
        tvLength.setText(getString(R.string.length));
        tvDiameter = findViewById(R.id.textViewDiameter);
        tvDiameter.setText(getString(R.string.diameter));


        btExit = findViewById(R.id.imageButtonExit);
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btApply = findViewById(R.id.imageButtonApply);
        btApply.setText(getString(R.string.apply));
        btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySetting();

            }
        });


        // etWidth holds the value labelled as length by tvLength. applySetting sends it to
        // register 11.
        etWidth = findViewById(R.id.editTextWidth);
        etDiameter = findViewById(R.id.editTextDiameter);
        tvVolume = findViewById(R.id.textViewVolume);
        // Hidden because this screen takes no volume input.
        tvVolume.setVisibility(View.INVISIBLE);


        BLEReceiever = new DATAMsgReceiver();
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("com.handerstarBMS.DATA");
        // Not exported, so only this app's broadcasts arrive. onDestroy must unregister the
        // receiver.
        registerReceiver(BLEReceiever, dataFilter,Context.RECEIVER_NOT_EXPORTED);

        initSendCommandTimer();
        // Asks for the current link state so isDeviceConnected can be set without waiting for the
        // next status change.
        Intent statusIntent = new Intent("com.handerstarBMS.BLE");
        statusIntent.putExtra("TYPE", "GET_CONNECT_STATUS");
        statusIntent.setPackage(getPackageName());
        sendBroadcast(statusIntent);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate. Removing the pending callback below keeps
        // queued frames from being sent after the screen closes.
        unregisterReceiver(BLEReceiever);

        if(sendCommandRunnable!=null){
            mHandler.removeCallbacks(sendCommandRunnable);
        }

    }

    class ItemClick implements statusAdapter.OnRecyclerItemClickListener {
        @Override
        public void onItemClick(View view, int position) {

        }
    }


    private static class IncomingHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public IncomingHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * Broadcasts one hex frame with TYPE WRITE, limited to this app's package, for the handler of
     * the com.handerstarBMS.BLE action to transmit.
     */
    private void writeData(String data ) {
        Intent writeIntent = new Intent("com.handerstarBMS.BLE");
        writeIntent.putExtra("TYPE", "WRITE");
        writeIntent.putExtra("DATA", data);
        writeIntent.setPackage(getPackageName());
        sendBroadcast(writeIntent);
    }


    private void showTemperature(final String temp) {
        temperature = temp;
        runOnUiThread(new Runnable() {
            public void run() {
                tvTemperature.setText(temperature+"°C");
            }
        });
    }


    /**
     * Only CONNECT_STATUS_CHANGED is handled. Any other status value leaves the flag unchanged.
     */
    private class DATAMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String type = intent.getStringExtra("TYPE");
            if(type.equals("CONNECT_STATUS_CHANGED")){
                String status = intent.getStringExtra("STATUS");
                if(status.equals("CONNECTED")){
                    isDeviceConnected = true;
                }
                if(status.equals("DISCONNECTED")){
                    isDeviceConnected = false;
                }

            }

        }
    }

    // CRC-16/MODBUS over the given bytes
    public static int compute(byte[] array) {
        // Starts from 0xFFFF as Modbus requires. Each byte selects a table entry by XOR with the
        // low byte, and & 0xFF drops the sign extension of bytes above 0x7F. No final XOR is
        // applied.
        int crc = 0xFFFF;
        for (byte anArray : array) {
            crc = (crc >>> 8) ^ (crcTable[ (crc ^ anArray) & 0xFF]);
        }
        return crc;
    }

    private void getFirmwareVersion() {

        //读取固件版本
        String cmdHex="090300fd001c";
        // Modbus function 3 read request to slave 9. It is written at once rather than queued.
        String currentCommand = computeCRC(cmdHex);
        writeData(currentCommand);
    }

    private String computeCRC(String cmdHex) {

        byte[] data = Utils.hexToBytes(cmdHex);  //十六进制命令String转为byte[]
        int   crc16 = compute(data);   //返回的是int 类型
        // Appended low byte first, as Modbus requires. For example, crc16 0xB1C4 gives crcHigh
        // 0xB1 and a low byte of 0xC4, so the bytes go out as C4 B1.
        int crcHigh = crc16/256;
        byte[] crcBytes = {(byte)(crc16-crcHigh*256), (byte)crcHigh};
        String crcStr = Utils.bytesToHexString(crcBytes);
        return cmdHex+ crcStr;
    }

    private void applySetting() {

        if(!isDeviceConnected){
            Toast.makeText(CylinderTankConfigActivity.this,getString(R.string.disconnecterror), Toast.LENGTH_SHORT).show();
            return;
        }
        String strWidth =  etWidth.getText().toString();
        String strDiameter =  etDiameter.getText().toString();
        // Blank fields become "0", so an empty box sends a zero value instead of being refused.
        if(strWidth.equals(""))strWidth = "0";
        if(strDiameter.equals(""))strDiameter = "0";

        boolean isNull = strWidth.length()==0 | strDiameter.length()==0 ;
        // The 65535 cap keeps each value within one 16-bit register. Too many digits for an int
        // are refused too.
        try {
            if(isNull | (Integer.valueOf(strDiameter)>65535) | (Integer.valueOf(strWidth)>65535) ) {
                Toast.makeText(CylinderTankConfigActivity.this, getString(R.string.invalidlengthdiameter), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(CylinderTankConfigActivity.this, getString(R.string.invalidlengthdiameter), Toast.LENGTH_SHORT).show();
            return;
        }

        byte mode = 0;

        // Same frame layout as every write here: slave 9, function 6, register bytes 0x01 and the
        // low address, then the value high byte first. This one writes 0 to the 0x0A register,
        // where the custom-tank screen writes 1.
        byte[] modeArray = {9,6,0x01,0x0A,0, mode};       // register 0x0A
        String command = Utils.bytesToHexFun(modeArray);
        String modeCommand = computeCRC(command);
        commandLoopArray.add(modeCommand);

        // For example, length 1500 gives lengthDiv256 5 and a low byte of 1500-1280 = 220 (0xDC).
        int length = Integer.valueOf(strWidth);
        int lengthDiv256 = length / 256;
        byte[] lengthArray = {0x09, 0x06, 0x01, 11, (byte) lengthDiv256, (byte) (length - lengthDiv256 * 256)};  //长
        String lengthHex = Utils.bytesToHexFun(lengthArray);
        String lengthCommand = computeCRC(lengthHex);
        commandLoopArray.add(lengthCommand);

        int diameter = Integer.valueOf(strDiameter);
        int dDiv256 = diameter/256;
        byte[] diameterArray = {0x09, 0x06, 0x01, 12, (byte)dDiv256,(byte)(diameter-dDiv256*256)};  // register 0x0C: diameter
        String diameterHex = Utils.bytesToHexFun(diameterArray);
        String diameterCommand = computeCRC(diameterHex);
        commandLoopArray.add(diameterCommand);

        // Shown as soon as the three frames are queued. They are sent one per 500 ms tick, so
        // about 1.5 seconds later.
        Toast.makeText(CylinderTankConfigActivity.this,getString(R.string.applysuccess), Toast.LENGTH_SHORT).show();

    }

    private void initData() {
    }

    private void initSendCommandTimer(){
        // Created in onCreate, so the Handler runs on the main looper. The runnable sends at most
        // one frame per run and reposts itself until onDestroy removes it.
        mHandler = new Handler();
        sendCommandRunnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if (commandLoopArray.size() > 0) {
                            String command = commandLoopArray.get(0);
                            writeData(command);
                            commandLoopArray.remove(0);
                        }
                        // Reposting even when the queue is empty keeps the timer running for
                        // frames queued by a later Apply.
                        mHandler.postDelayed(sendCommandRunnable, 500);
                    }
                });
            }
        };
        mHandler.postDelayed(sendCommandRunnable, 500);
    }


}
