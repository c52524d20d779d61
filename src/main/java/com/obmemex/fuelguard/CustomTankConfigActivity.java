/*
 * Lets the user build a custom tank's height-to-volume table of seven points and write it to a
 * device as Modbus-style register frames. A RecyclerView shows customList. Entry 0 of that list is
 * a fixed header, and each later entry is a "height,volume" string that the Add and Delete buttons
 * insert or remove. On Apply, applySetting turns the list into write-register frames, each closed
 * by a CRC-16/MODBUS from computeCRC, and queues them in commandLoopArray. A Handler timer started
 * in onCreate broadcasts one queued frame every 500 ms through writeData. A broadcast receiver
 * keeps the connection flag that Apply checks, and onDestroy unregisters it and stops the timer.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.bluetooth.BleDevice;
import com.obmemex.fuelguard.bluetooth.BleService;
import com.obmemex.fuelguard.bluetooth.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomTankConfigActivity extends AppCompatActivity {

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
     * left by byte i after eight shift steps.
     */
    private final static int[] crcTable = new int[256];

    // CRC-16/MODBUS lookup table (polynomial 0xA001)
    static {
        // Each entry shifts its byte right eight times and folds in 0xA001 whenever a 1 bit drops
        // off the low end. This is the bit-reversed form that Modbus uses.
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
    private Button btAdd;
    private Button btDelete;
    private Button btApply;
    private Button btRead;
    private ImageView ivMain;
    private ImageView ivTankConfig;

    private ImageView bluetoothIcon;
    private TextView tvTitle;
    private TextView tvTips;
    private TextView tvFirmwareVersion;
    private TextView tvTemperature;
    private TextView tvDeviceStatus;

    private TextView tvHeight;
    private TextView tvVolume;

    private RecyclerView recyclerView;
    private CustomTankAdapter mCustomAdapter;
    /**
     * Backing list for the table. Index 0 is the header row from initData, and indexes 1 to 7 hold
     * "height,volume" strings. The delete handler uses the adapter's selected row directly as an
     * index into this list.
     */
    private List<String> customList = new ArrayList<>();

    private EditText etHeight;
    private EditText etVolume;


    private String  protocol="";
    private String  baudRate="";

    private Intent mServiceIntent;
    private DATAMsgReceiver BLEReceiever;
    /**
     * FIFO of finished hex frames. applySetting appends to it, and the timer in
     * initSendCommandTimer removes one from the front on each tick.
     */
    private List<String> commandLoopArray = new ArrayList<>();
    private String firmwareVersion;
    private Runnable sendCommandRunnable;
    private Handler mHandler;
    /**
     * Set only by DATAMsgReceiver. It stays false until a CONNECTED status arrives, and
     * applySetting refuses to queue frames while it is false.
     */
    private Boolean isDeviceConnected = false;
    private String temperature;
    public  boolean isConnected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tankcustomconfig);

        tvTips = findViewById(R.id.textViewTips);
        tvTips.setText(getString(R.string.note));

        tvTitle = findViewById(R.id.textviewTitle);
        tvTitle.setText(getString(R.string.customtank));


        etHeight = findViewById(R.id.editTextHeight);
        etVolume = findViewById(R.id.editTextVolume);


        tvHeight = findViewById(R.id.textViewHeight);
        tvVolume = findViewById(R.id.textViewVolume);


        tvHeight.setText(getString(R.string.height));
        tvVolume.setText(getString(R.string.totalvolume));


        btExit = findViewById(R.id.imageButtonExit);
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btAdd = findViewById(R.id.imageButtonAdd);
        btAdd.setText(getString(R.string.addposition));
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header counts toward the cap, so at most seven points can be added. Further
                // taps do nothing and show no message.
                if(customList.size()<8){
                    String strHeight = etHeight.getText().toString();
                    String strVolume = etVolume.getText().toString();
                    // Blank fields become "0", so an empty box adds a zero point instead of being
                    // refused.
                    if(strVolume.equals(""))strVolume = "0";
                    if(strHeight.equals(""))strHeight = "0";
                    boolean isNull = strHeight.length()==0 | strVolume.length()==0;
                    // The 65535 cap matches applySetting, which sends each value as one 16-bit
                    // register (high byte, low byte). Too many digits for an int are refused too.
                    try {
                        if(isNull | (Integer.valueOf(strHeight)>65535) | (Integer.valueOf(strVolume)>65535)){
                            Toast.makeText(CustomTankConfigActivity.this,getString(R.string.invalidheightvolume), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(CustomTankConfigActivity.this,getString(R.string.invalidheightvolume), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Stored as text and split on the comma again in applySetting. For example,
                    // height 1000 and volume 250 become "1000,250".
                    customList.add(strHeight +","+strVolume);
                    // The whole list is handed to the adapter again, and then a full redraw is
                    // requested.
                    mCustomAdapter.addDevices(customList);
                    mCustomAdapter.notifyDataSetChanged();
                }

            }
        });



        btDelete = findViewById(R.id.imageButtonDelete);
        btDelete.setText(getString(R.string.deleteposition));
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int selectedRow = mCustomAdapter.getCurrentSelectedRow();
                // Row 0 is the header and can't be selected, so a selectedRow below 1 means no
                // point is selected.
                if(selectedRow<1 || selectedRow > customList.size()){
                    Toast.makeText(CustomTankConfigActivity.this,getString(R.string.Selectpositionfirst), Toast.LENGTH_SHORT).show();
                    return;
                }
                customList.remove(selectedRow);
                mCustomAdapter.addDevices(customList);
                mCustomAdapter.notifyDataSetChanged();
                // Clearing the selection stops a second tap on Delete from removing whichever row
                // moved up into the old position.
                mCustomAdapter.setSelectedRow(-1);
                mCustomAdapter.notifyDataSetChanged();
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


        recyclerView = findViewById(R.id.recyclerView);
        //LinearLayoutManager层 default vertical list
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCustomAdapter = new CustomTankAdapter(null, new ItemClick(),this);
        recyclerView.setAdapter(mCustomAdapter);

        mCustomAdapter.setOnItemClickListener(new CustomTankAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Position 0 is the header row, so taps on it leave the selection unchanged.
                if (position >0 ) {
                    mCustomAdapter.setSelectedRow(position);
                    mCustomAdapter.notifyDataSetChanged();
                }
            }
        });

        BLEReceiever = new DATAMsgReceiver();
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("com.handerstarBMS.DATA");
        // Not exported, so only broadcasts from this app reach the receiver. It must be
        // unregistered in onDestroy.
        registerReceiver(BLEReceiever, dataFilter,Context.RECEIVER_NOT_EXPORTED);

        // initData must run before addDevices so that the adapter's first row is the header.
        initData();
        mCustomAdapter.addDevices(customList);

        initSendCommandTimer();
        // Asks for the link state at once, so a CONNECT_STATUS_CHANGED answer can set
        // isDeviceConnected without waiting for the next change.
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

        // Pairs with registerReceiver in onCreate. Removing the pending timer callback below stops
        // queued frames from being sent after the screen closes.
        unregisterReceiver(BLEReceiever);

        if(sendCommandRunnable!=null){
            mHandler.removeCallbacks(sendCommandRunnable);
        }

    }

    class ItemClick implements CustomTankAdapter.OnRecyclerItemClickListener {
        @Override
        public void onItemClick(View view, int position) {

        }
    }

    /**
     * Sends one hex frame as a WRITE broadcast limited to this app's package. Transmission is left
     * to whatever component handles the com.handerstarBMS.BLE action.
     */
    private void writeData(String data) {
        Intent writeIntent = new Intent("com.handerstarBMS.BLE");
        writeIntent.putExtra("TYPE", "WRITE");
        writeIntent.putExtra("DATA", data);
        writeIntent.setPackage(getPackageName());
        sendBroadcast(writeIntent);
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



    private void showTemperature(final String temp) {
        temperature = temp;
        runOnUiThread(new Runnable() {
            public void run() {
                tvTemperature.setText(temperature+"°C");
            }
        });
    }


    /**
     * Reacts only to CONNECT_STATUS_CHANGED. A status other than CONNECTED or DISCONNECTED leaves
     * the flag as it was.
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
        // Modbus seeds the register with 0xFFFF. Each byte selects a table entry through its XOR
        // with the low byte, and the rest of the register shifts down eight bits. No final XOR is
        // applied, so the result always fits in 16 bits.
        int crc = 0xFFFF;
        for (byte anArray : array) {
            // The & 0xFF drops the sign extension of bytes above 0x7F, so the index is always 0 to
            // 255.
            crc = (crc >>> 8) ^ (crcTable[ (crc ^ anArray) & 0xFF]);
        }
        return crc;
    }

    private void initData() {

        // Header row shown at adapter position 0. It is skipped by applySetting's loop and can't
        // be selected or deleted.
        customList.add(getString(R.string.height)+","+ getString(R.string.totalvolume));
    }


    private void getFirmwareVersion() {

        //读取固件版本
        String cmdHex="090300fd001c";
        // Read request (Modbus function 3) to slave 9. computeCRC appends the checksum, and the
        // frame is broadcast at once instead of being queued.
        String currentCommand = computeCRC(cmdHex);
        writeData(currentCommand);
    }

    private String computeCRC(String cmdHex) {

        byte[] data = Utils.hexToBytes(cmdHex);  //十六进制命令String转为byte[]
        int   crc16 = compute(data);   //返回的是int 类型
        // The CRC is appended low byte first, as Modbus requires. For example, crc16 0x1234 gives
        // crcHigh 0x12 and a low byte of 0x34, so "3412" is appended.
        int crcHigh = crc16/256;
        byte[] crcBytes = {(byte)(crc16-crcHigh*256), (byte)crcHigh};
        String crcStr = Utils.bytesToHexString(crcBytes);
        // The CRC text is appended to the caller's string unchanged, so the input hex must already
        // be a whole frame without its checksum.
        return cmdHex+ crcStr;
    }


    private void applySetting() {
        if(!isDeviceConnected){
            Toast.makeText(CustomTankConfigActivity.this,getString(R.string.disconnecterror), Toast.LENGTH_SHORT).show();
            return;
        }

        // Add caps the list at eight entries, so this check passes only with the header plus
        // exactly seven points.
        if(customList.size()<8){
            Toast.makeText(CustomTankConfigActivity.this,getString(R.string.positionmin7), Toast.LENGTH_SHORT).show();
            return;
        }

        byte modeHigh = 0;

        // Every frame is slave 9, function 6 (write single register), register bytes 0x01 and the
        // low address, then a 16-bit value sent high byte first. This one writes 1 to the 0x0A
        // register.
        byte[] modeArray = {9,6,0x01,0x0A,modeHigh, 1};       //设置地址 0x0A
        String command = Utils.bytesToHexFun(modeArray);
        String modeCommand = computeCRC(command);
        commandLoopArray.add(modeCommand);

        // Starts at 1 to skip the header. Point i fills two neighbouring registers: height at
        // 11+2(i-1) and volume at 12+2(i-1). So point 1 uses 0x0B and 0x0C, and point 7 uses 0x17
        // and 0x18.
        for (int i=1 ; i<customList.size() ;i++) {
            String[] data = customList.get(i).split(",");

            int addressID = (i-1)*2;

            int height = Integer.valueOf(data[0]);
            // Splits the value into high and low bytes. For example, height 1000 gives hDiv256 3
            // and a low byte of 1000-768 = 232 (0xE8).
            int hDiv256 = height/256;
            byte[] hCommand = {0x09, 0x06, 0x01, (byte)(addressID+11), (byte)hDiv256,(byte)(height-hDiv256*256)};  //地址 0x0B ~ 0x17
            String strCommand = Utils.bytesToHexFun(hCommand);
            String heightCommand = computeCRC(strCommand);
            commandLoopArray.add(heightCommand);

            int volume = Integer.valueOf(data[1]);
            int vDiv256 = volume/256;
            byte[] vCommand = {0x09, 0x06, 0x01, (byte)(addressID+12), (byte)vDiv256,(byte)(volume-vDiv256*256)};  //地址 0x0C ~ 0x18
            String commandHex = Utils.bytesToHexFun(vCommand);
            String volumeCommand = computeCRC(commandHex);
            commandLoopArray.add(volumeCommand);

        }

        // Only queuing happens here. The 15 frames go out later, one every 500 ms, so sending
        // takes about 7.5 seconds after this message.
        Toast.makeText(CustomTankConfigActivity.this,getString(R.string.applysuccess), Toast.LENGTH_SHORT).show();

    }

    /**
     * The Handler is created in onCreate, so it runs on the main thread's looper. The runnable
     * sends at most one queued frame per run and always reposts itself, so it polls every 500 ms
     * until onDestroy removes it.
     */
    private void initSendCommandTimer(){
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
                        // Reposting on every run, even with an empty queue, keeps the timer alive
                        // so that frames queued by a later Apply still go out.
                        mHandler.postDelayed(sendCommandRunnable, 500);
                    }
                });
            }
        };
        mHandler.postDelayed(sendCommandRunnable, 500);
    }


}
