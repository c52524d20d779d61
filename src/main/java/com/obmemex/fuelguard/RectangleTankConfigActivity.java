/*
 * Lets the user enter two dimensions of a rectangular tank and turns them into CRC-checked write
 * commands that reach the Bluetooth device only through broadcasts. onCreate wires the views,
 * registers a receiver that keeps the connection flag current, starts a 500 ms timer and asks for
 * the current connection status. applySetting checks the flag and the inputs, then appends three
 * hex commands to commandLoopArray. The timer takes one command off the front of that list per
 * tick and broadcasts it. onDestroy unregisters the receiver and stops the timer.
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

public class RectangleTankConfigActivity extends AppCompatActivity {
    public static final String KEY_ALARM_MODE = "KEY_ALARM_MODE";
    public static final String KEY_CHOOSE_DEVICE = "KEY_CHOOSE_DEVICE";
    public static final String KEY_RING_NUM = "KEY_RING_NUM";
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private static ArrayList<BleDevice> mAllDevices = null;
    private DATAMsgReceiver BLEReceiever;
    private ImageView bluetoothIcon;
    private Button btApply;
    private ImageButton btExit;
    private Button btRead;
    private EditText etHeight;
    private EditText etVolume;
    private EditText etWidth;
    private String firmwareVersion;
    public boolean isConnected;
    private ImageView ivMain;
    private ImageView ivTankConfig;
    private Handler mHandler;
    private Intent mServiceIntent;
    private statusAdapter mStatusAdapter;
    private Runnable sendCommandTask;
    private RecyclerView recyclerView;
    private String temperature;
    private TextView tvDeviceStatus;
    private TextView tvFirmwareVersion;
    private TextView tvLength;
    private TextView tvTemperature;
    private TextView tvTitle;
    private TextView tvVolume;
    private TextView tvWidth;
    /**
     * Filled once by the static block below and read by compute, so every CRC shares the same
     * table.
     */
    private static final int[] crcTable = new int[256];
    private final int ENABLE_BT = 1;
    private Messenger mService = null;
    private BleService.State mState = BleService.State.UNKNOWN;
    private int REQUEST_CODE_SCAN = 99;
    private List<String> mPermissionList = new ArrayList<>();
    private String protocol = "";
    private String baudRate = "";
    /**
     * Queue of hex command strings, each already ending in its two CRC bytes, drained front-first
     * by the timer.
     */
    private List<String> commandLoopArray = new ArrayList<>();
    /**
     * Starts false, so applySetting refuses to queue anything until a CONNECTED status broadcast
     * arrives.
     */
    private Boolean isDeviceConnected = false;

    // CRC-16 lookup table for the reflected polynomial 0xA001
    static {
        for (int i = 0; i < 256; i++) {
            int k = i;
            for (int j = 0; j < 8; j++) {
                if ((k & 1) != 0) {
                    k = (k >> 1) ^ 0xA001;
                } else {
                    k >>= 1;
                }
            }
            crcTable[i] = k;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tankboxconfig);
        this.tvTitle = findViewById(R.id.textViewTitle);
        this.tvTitle.setText(getString(R.string.rectangletank));
        this.tvLength = findViewById(R.id.textViewLength);
        this.tvWidth = findViewById(R.id.textViewWidth);
        this.tvLength.setText(getString(R.string.length));
        this.tvWidth.setText(getString(R.string.width));
        this.etHeight = findViewById(R.id.editTextHeight);
        this.etWidth = findViewById(R.id.editTextWidth);
        this.etVolume = findViewById(R.id.editTextVolume);
        this.tvVolume = findViewById(R.id.textViewVolume);
        // The volume field stays in the layout only as a hidden sink for the product computed in
        // applySetting.
        this.etVolume.setVisibility(View.INVISIBLE);
        this.tvVolume.setVisibility(View.INVISIBLE);
        this.btExit = findViewById(R.id.imageButtonExit);
        this.btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.btApply = findViewById(R.id.imageButtonApply);
        this.btApply.setText(getString(R.string.apply));
        this.btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySetting();
            }
        });
        // The receiver is registered before the status request goes out so the reply is not
        // missed.
        this.BLEReceiever = new DATAMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.handerstarBMS.DATA");
        // The exported flag is required on recent Android versions for receivers registered at run
        // time.
        registerReceiver(this.BLEReceiever, filter, Context.RECEIVER_EXPORTED);
        initSendCommandTimer();
        // Asks for the current status at once instead of waiting for the next change; the receiver
        // acts only on CONNECT_STATUS_CHANGED broadcasts.
        Intent getConnectStatusIntent = new Intent("com.handerstarBMS.BLE");
        getConnectStatusIntent.putExtra("TYPE", "GET_CONNECT_STATUS");
        sendBroadcast(getConnectStatusIntent);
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
        // Unregistering stops status broadcasts from reaching a finished activity, and removing
        // the task ends the 500 ms loop; commands still queued are never sent.
        unregisterReceiver(this.BLEReceiever);
        if (this.sendCommandTask != null) {
            this.mHandler.removeCallbacks(this.sendCommandTask);
        }
    }

    class ItemClick implements statusAdapter.OnRecyclerItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
        }

        ItemClick() {
        }
    }

    /**
     * Hands the hex string to whatever listens for the BLE action; nothing here waits for a reply
     * or reports a write failure.
     */
    private void writeData(String value) {
        Intent writeIntent = new Intent("com.handerstarBMS.BLE");
        writeIntent.putExtra("TYPE", "WRITE");
        writeIntent.putExtra("DATA", value);
        sendBroadcast(writeIntent);
    }

    /**
     * The runnable reads the field when it runs, not the argument, so two quick calls both display
     * the later value.
     */
    private void showTemperature(final String value) {
        this.temperature = value;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTemperature.setText(temperature + "°C");
            }
        });
    }

    /**
     * CRC-16 with start value 0xFFFF and no final XOR, so the result is always in 0..65535. The "&
     * 0xFF" keeps only the low byte even when a negative byte sign-extends on widening.
     */
    public static int compute(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc = (crc >>> 8) ^ crcTable[(b ^ crc) & 0xFF];
        }
        return crc;
    }

    /**
     * Appends the CRC low byte first, then the high byte. For a CRC of 0x1234 (4660), highByte is
     * 18 (0x12) and lowByte is 52 (0x34), so bytes 0x34 0x12 are appended.
     */
    private String computeCRC(String data) {
        int crc = compute(Utils.hexToBytes(data));
        int highByte = crc / 256;
        int lowByte = crc - (highByte * 256);
        byte[] crcBytes = {(byte) lowByte, (byte) highByte};
        return data + Utils.bytesToHexString(crcBytes);
    }

    private void applySetting() {
        if (!this.isDeviceConnected) {
            Toast.makeText(this, getString(R.string.disconnecterror), Toast.LENGTH_SHORT).show();
            return;
        }
        // The width field feeds textInputH, which is sent with fourth byte 11, and the height
        // field feeds textInputL, which is sent with fourth byte 12.
        String textInputH = this.etWidth.getText().toString();
        String textInputL = this.etHeight.getText().toString();
        if (textInputH.equals("")) {
            textInputH = "0";
        }
        if (textInputL.equals("")) {
            textInputL = "0";
        }
        // An entry that no int can hold is refused like one above 65535. The product is only
        // shown in the hidden volume field and is not sent.
        try {
            int totalVolume = Integer.valueOf(textInputH) * Integer.valueOf(textInputL);
            this.etVolume.setText(String.valueOf(totalVolume));
            // An entry that does not parse jumps to the catch before this check runs. The product
            // is written to the hidden field before the check, so it updates even when the input
            // is then rejected. Accepted values lie in 0..65535 and so fit the two value bytes.
            if (textInputH.length() == 0 | textInputL.length() == 0 | (Integer.valueOf(textInputL) > 65535) | (Integer.valueOf(textInputH) > 65535)) {
                Toast.makeText(this, getString(R.string.invalidheightwidth), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.invalidheightwidth), Toast.LENGTH_SHORT).show();
            return;
        }
        // Each command is six bytes, with bytes 4 and 5 carrying a 16-bit value high byte first;
        // this first command always carries 0.
        byte[] cmdLinearChart = {9, 6, 1, 10, 0, 0};
        cmdLinearChart[4] = 0;
        cmdLinearChart[5] = 0;
        String sendStrLinearChart = Utils.bytesToHexFun(cmdLinearChart);
        // This command is queued before the two dimension commands, so it reaches the device
        // first; the three go out about 500 ms apart.
        this.commandLoopArray.add(computeCRC(sendStrLinearChart));
        byte[] cmdLength = {9, 6, 1, 11, 0, 0};
        // Example: 300 gives lengthHigh 1 and lengthLow 44, so bytes 4 and 5 become 0x01 0x2C.
        int length = Integer.valueOf(textInputH);
        int lengthHigh = length / 256;
        int lengthLow = length - (256 * lengthHigh);
        cmdLength[4] = (byte) lengthHigh;
        cmdLength[5] = (byte) lengthLow;
        String sendStrLength = Utils.bytesToHexFun(cmdLength);
        this.commandLoopArray.add(computeCRC(sendStrLength));
        byte[] cmdWidth = {9, 6, 1, 12, 0, 0};
        int width = Integer.valueOf(textInputL);
        int widthHigh = width / 256;
        int widthLow = width - (256 * widthHigh);
        cmdWidth[4] = (byte) widthHigh;
        cmdWidth[5] = (byte) widthLow;
        String sendStrWidth = Utils.bytesToHexFun(cmdWidth);
        this.commandLoopArray.add(computeCRC(sendStrWidth));
        // The toast confirms only that the commands were queued, not that the device received or
        // accepted them.
        Toast.makeText(this, "Apply setting success!", Toast.LENGTH_SHORT).show();
    }

    private void initSendCommandTimer() {
        // The no-argument Handler binds to the looper of the calling thread, here the main thread
        // because onCreate calls this.
        this.mHandler = new Handler();
        this.sendCommandTask = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends at most one command per tick and removes it straight after, so an
                        // entry is never sent twice; an empty queue just waits for the next tick.
                        if (commandLoopArray.size() > 0) {
                            writeData(commandLoopArray.get(0));
                            commandLoopArray.remove(0);
                        }
                        // The task schedules itself again on every tick, so the loop runs until
                        // onDestroy removes the callback.
                        mHandler.postDelayed(sendCommandTask, 500L);
                    }
                });
            }
        };
        // The first tick comes 500 ms after onCreate; from then on the task keeps itself
        // scheduled.
        this.mHandler.postDelayed(this.sendCommandTask, 500L);
    }

    private void initData() {
    }

    private static class IncomingHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public IncomingHandler(MainActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    private class DATAMsgReceiver extends BroadcastReceiver {
        private DATAMsgReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the TYPE and STATUS extras are used. Any other status leaves isDeviceConnected
            // unchanged, and the action string is read but never compared.
            if (intent != null) {
                String action = intent.getAction();
                String type = intent.getStringExtra("TYPE");
                if ("CONNECT_STATUS_CHANGED".equals(type)) {
                    String status = intent.getStringExtra("STATUS");
                    if ("CONNECTED".equals(status)) {
                        isDeviceConnected = true;
                    }
                    if ("DISCONNECTED".equals(status)) {
                        isDeviceConnected = false;
                    }
                }
            }
        }
    }
}
