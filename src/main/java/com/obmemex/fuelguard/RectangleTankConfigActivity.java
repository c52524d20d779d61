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
    private static final int[] crcTable = new int[256];
    private final int ENABLE_BT = 1;
    private Messenger mService = null;
    private BleService.State mState = BleService.State.UNKNOWN;
    private int REQUEST_CODE_SCAN = 99;
    private List<String> mPermissionList = new ArrayList();
    private String protocol = "";
    private String baudRate = "";
    private List<String> commandLoopArray = new ArrayList();
    private Boolean isDeviceConnected = false;

    // CRC-16 lookup table for the reflected polynomial 0xA001
    static {
        for (int i = 0; i < 256; i++) {
            int k = i;
            for (int j = 0; j < 8; j++) {
                if ((k & 1) != 0) {
                    k = (k >> 1) ^ 40961;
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
        TextView textView = (TextView) findViewById(R.id.textViewTitle);
        this.tvTitle = textView;
        textView.setText(getString(R.string.rectangletank));
        this.tvLength = (TextView) findViewById(R.id.textViewLength);
        this.tvWidth = (TextView) findViewById(R.id.textViewWidth);
        this.tvLength.setText(getString(R.string.length));
        this.tvWidth.setText(getString(R.string.width));
        this.etHeight = (EditText) findViewById(R.id.editTextHeight);
        this.etWidth = (EditText) findViewById(R.id.editTextWidth);
        this.etVolume = (EditText) findViewById(R.id.editTextVolume);
        this.tvVolume = (TextView) findViewById(R.id.textViewVolume);
        this.etVolume.setVisibility(View.INVISIBLE);
        this.tvVolume.setVisibility(View.INVISIBLE);
        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonExit);
        this.btExit = imageButton;
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectangleTankConfigActivity.this.finish();
            }
        });
        Button button = (Button) findViewById(R.id.imageButtonApply);
        this.btApply = button;
        button.setText(getString(R.string.apply));
        this.btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectangleTankConfigActivity.this.applySetting();
            }
        });
        // The receiver is registered before the status request goes out so the reply is not
        // missed. Flag value 2 is Context.RECEIVER_EXPORTED.
        DATAMsgReceiver dATAMsgReceiver = new DATAMsgReceiver();
        this.BLEReceiever = dATAMsgReceiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.handerstarBMS.DATA");
        registerReceiver(dATAMsgReceiver, filter, 2);
        initSendCommandTimer();
        // isDeviceConnected stays false until a CONNECT_STATUS_CHANGED reply arrives, so Apply is
        // refused until then.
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
        // Both the receiver and the self-reposting timer must be stopped here, or they keep
        // running against a finished activity. mHandler is never null here because onCreate always
        // creates it.
        unregisterReceiver(this.BLEReceiever);
        Runnable runnable = this.sendCommandTask;
        if (runnable != null) {
            this.mHandler.removeCallbacks(runnable);
        }
    }

    class ItemClick implements statusAdapter.OnRecyclerItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
        }

        ItemClick() {
        }
    }

    private void writeData(String value) {
        Intent writeIntent = new Intent("com.handerstarBMS.BLE");
        writeIntent.putExtra("TYPE", "WRITE");
        writeIntent.putExtra("DATA", value);
        sendBroadcast(writeIntent);
    }

    private void showTemperature(final String value) {
        this.temperature = value;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RectangleTankConfigActivity.this.tvTemperature.setText(RectangleTankConfigActivity.this.temperature + "°C");
            }
        });
    }

    /**
     * CRC-16 with start value 0xFFFF and no final XOR, so the result is always in 0..65535. The "&
     * 255" keeps only the low byte even when a negative byte sign-extends on widening.
     */
    public static int compute(byte[] data) {
        int crc = 65535;
        for (byte b : data) {
            crc = (crc >>> 8) ^ crcTable[(b ^ crc) & 255];
        }
        return crc;
    }

    /**
     * Appends the CRC low byte first, then the high byte. For a CRC of 0x1234 (4660), leftVal is
     * 18 (0x12) and rightVal is 52 (0x34), so bytes 0x34 0x12 are appended.
     */
    private String computeCRC(String data) {
        int crc = compute(Utils.hexToBytes(data));
        int leftVal = crc / 256;
        int rightVal = crc - (leftVal * 256);
        byte[] crcRH = {(byte) rightVal, (byte) leftVal};
        return data + Utils.bytesToHexString(crcRH);
    }

    /**
     * Only queues the frames; the timer from initSendCommandTimer sends them one at a time.
     * Nothing is queued while disconnected.
     */
    private void applySetting() {
        if (!this.isDeviceConnected.booleanValue()) {
            Toast.makeText(this, getString(R.string.disconnecterror), 0).show();
            return;
        }
        // The etWidth value goes into textInputH and the length frame; the etHeight value goes
        // into textInputL and the width frame.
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
            int totalVolume = Integer.valueOf(textInputH).intValue() * Integer.valueOf(textInputL).intValue();
            this.etVolume.setText(String.valueOf(totalVolume));
            // Each value must fit the two value bytes of a frame, so anything above 65535 is
            // rejected before any frame is queued.
            if (textInputH.length() == 0 | textInputL.length() == 0 | (Integer.valueOf(textInputL).intValue() > 65535) | (Integer.valueOf(textInputH).intValue() > 65535)) {
                Toast.makeText(this, getString(R.string.invalidheightwidth), 0).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.invalidheightwidth), 0).show();
            return;
        }
        // This frame always carries a zero value.
        byte[] cmdLinearChart = {9, 6, 1, 10, 0, 0};
        cmdLinearChart[4] = (byte) 0;
        cmdLinearChart[5] = (byte) 0;
        String sendStrLinearChart = Utils.bytesToHexFun(cmdLinearChart);
        this.commandLoopArray.add(computeCRC(sendStrLinearChart));
        byte[] cmdLength = {9, 6, 1, 11, 0, 0};
        // Split into high byte then low byte for bytes 4 and 5. For example, 300 gives 1 and 44,
        // which are sent as 0x01 0x2C.
        int temp_H2 = Integer.valueOf(textInputH).intValue();
        int temp_L2 = temp_H2 / 256;
        int temp_L3 = temp_H2 - (256 * temp_L2);
        cmdLength[4] = (byte) temp_L2;
        cmdLength[5] = (byte) temp_L3;
        String sendStrLength = Utils.bytesToHexFun(cmdLength);
        this.commandLoopArray.add(computeCRC(sendStrLength));
        byte[] cmdWidth = {9, 6, 1, 12, 0, 0};
        int temp_H3 = Integer.valueOf(textInputL).intValue();
        int temp_L4 = temp_H3 / 256;
        int temp_L5 = temp_H3 - (256 * temp_L4);
        cmdWidth[4] = (byte) temp_L4;
        cmdWidth[5] = (byte) temp_L5;
        String sendStrWidth = Utils.bytesToHexFun(cmdWidth);
        this.commandLoopArray.add(computeCRC(sendStrWidth));
        Toast.makeText(this, "Apply setting success!", 0).show();
    }

    /**
     * The handler is created on the main thread, so the runOnUiThread call runs at once. Each tick
     * re-posts itself, so the loop lasts until onDestroy removes it.
     */
    private void initSendCommandTimer() {
        this.mHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RectangleTankConfigActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends at most one queued frame every 500 ms, oldest first. Removing
                        // index 0 only after writing keeps the queue order.
                        if (RectangleTankConfigActivity.this.commandLoopArray.size() > 0) {
                            RectangleTankConfigActivity.this.writeData((String) RectangleTankConfigActivity.this.commandLoopArray.get(0));
                            RectangleTankConfigActivity.this.commandLoopArray.remove(0);
                        }
                        RectangleTankConfigActivity.this.mHandler.postDelayed(RectangleTankConfigActivity.this.sendCommandTask, 500L);
                    }
                });
            }
        };
        this.sendCommandTask = runnable;
        this.mHandler.postDelayed(runnable, 500L);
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
            if (intent != null) {
                String action = intent.getAction();
                String type = intent.getStringExtra("TYPE");
                // Only connection changes are handled; other TYPE values are ignored.
                if ("CONNECT_STATUS_CHANGED".equals(type)) {
                    String status = intent.getStringExtra("STATUS");
                    if ("CONNECTED".equals(status)) {
                        RectangleTankConfigActivity.this.isDeviceConnected = true;
                    }
                    if ("DISCONNECTED".equals(status)) {
                        RectangleTankConfigActivity.this.isDeviceConnected = false;
                    }
                }
            }
        }
    }
}
