/*
 * Lets the user read and edit a connected device's settings and sends them as checksummed hex
 * frames to the app's Bluetooth service through package-local broadcasts. A broadcast receiver
 * fills the edit fields from SETTINGDATA replies and tracks connection state in isDeviceConnected,
 * which gates both Read and Apply. Apply checks every field, builds eight six-byte register
 * frames, appends a CRC-16 to each and queues them in commandLoopArray. A main-thread handler
 * timer started in onCreate sends one queued frame every 500 ms and moves a progress ring. It
 * closes the activity once the last frame of an apply is sent, and onDestroy stops the timer and
 * unregisters the receiver.
 */
package com.obmemex.fuelguard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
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
import java.util.regex.Pattern;

/**
 * The receiver, button handlers and timer all run on the main thread, so commandLoopArray and the
 * flags below are never touched concurrently and need no locking.
 */
public class SettingDetailActivity extends AppCompatActivity {

    private TextView tvTitile;
    private TextView tvFirmwareVersion;
    private TextView tvDeviceStatus;
    private TextView tvProtocol;
    private EditText etProtocol;
    private TextView tvBaudRate;
    private EditText etBaudRate;
    private TextView tvNetaddress;
    private EditText etNetAddress;
    private TextView tvSoundspeed55c;
    private EditText etSpeed55c;
    private TextView tvSoundspeed5c;
    private EditText etSpeed5c;
    private TextView tvTemperature;
    private TextView tvBluetoothId;
    private EditText etBluetoothId;
    private ImageView bluetoothIcon;
    private Button btRead;
    private ImageButton btExit;
    private Button btChooseBaudRate;
    private Button btChooseProtocol;
    private Button btApply;
    private ImageView ivTankConfig;
    private ImageView ivMain;

    //parameters
    private static ArrayList<BleDevice> mAllDevices;

    private String firmwareVersion;
    private String temperature;
    private RecyclerView recyclerView;
    private Intent mServiceIntent;
    private statusAdapter mStatusAdapter;

    private final int ENABLE_BT = 1;
    private Messenger mService = null;
    private BleService.State mState = BleService.State.UNKNOWN;
    private DATAMsgReceiver BLEReceiever;
    private int REQUEST_CODE_SCAN = 99;
    private final static int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;

    private List<String> mPermissionList = new ArrayList<>();
    private List<String> statusList = new ArrayList<>();

    public boolean isConnected;

    private Runnable sendRunnable;
    private Handler mHandler;

    public static final String KEY_CHOOSE_DEVICE = "KEY_CHOOSE_DEVICE";
    public static final String KEY_RING_NUM = "KEY_RING_NUM";
    public static final String KEY_ALARM_MODE = "KEY_ALARM_MODE";

    private String protocol="";
    private String baudRate="";

    /**
     * First-in first-out queue of hex frames with their CRC; applySetting appends to the tail and
     * each timer tick sends and removes index 0.
     */
    private List<String> commandLoopArray=new ArrayList<>();

    private CirclePercentBar mBar;

    /**
     * Changed only by CONNECT_STATUS_CHANGED broadcasts and starts false, so Read and Apply refuse
     * until a CONNECTED status has arrived.
     */
    private Boolean isDeviceConnected=false;

    /**
     * Once true, the timer closes the activity as soon as the queue is empty after a send.
     */
    private boolean isRequestExit=false;

    /**
     * Frames sent so far; the ring shows it over 8, the number of frames one apply queues, and it
     * is never reset.
     */
    private int currentPercent=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingdetail);


        mBar = findViewById(R.id.circle_bar);

        tvTitile = findViewById(R.id.textViewTitle);
        tvTitile.setText(getString(R.string.setting));

        tvProtocol=findViewById(R.id.textViewProtocol);
        tvProtocol.setText(getString(R.string.protocoltype));

        tvBaudRate=findViewById(R.id.textViewBaudRate);
        tvBaudRate.setText(getString(R.string.baudrate));

        tvNetaddress=findViewById(R.id.textViewNetaddress);
        tvNetaddress.setText(getString(R.string.netaddress));

        tvSoundspeed5c=findViewById(R.id.textViewSoundSpeed5c);
        tvSoundspeed5c.setText(getString(R.string.sonicspeed5c));

        tvSoundspeed55c=findViewById(R.id.textViewSoundSpeed55c);

        tvSoundspeed55c.setText(getString(R.string.sonicspeed55c));

        tvBluetoothId=findViewById(R.id.textViewBluetoothID);
        tvBluetoothId.setText(getString(R.string.bluetoothid));

        btExit=findViewById(R.id.imageButtonExit);

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        btChooseBaudRate=findViewById(R.id.buttonChooseBaudRate);
        btChooseBaudRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBaudRate();
            }
        });

        btChooseProtocol=findViewById(R.id.buttonChooseProtocol);
        btChooseProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open dialog to choose protocol type
                chooseProtocol();
            }
        });

        btRead=findViewById(R.id.imageButtonRead);
        btRead.setText(getString(R.string.read));

        btRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFirmwareVersion();
            }
        });


        btApply=findViewById(R.id.imageButtonApply);
        btApply.setText(getString(R.string.apply));


        btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySetting();
            }
        });


        etProtocol=findViewById(R.id.editTextProtocol);
        etBaudRate=findViewById(R.id.editTextVolume);
        etNetAddress=findViewById(R.id.editTextNetaddres);
        etSpeed5c=findViewById(R.id.editTextSoundSpeed5C);
        etSpeed55c=findViewById(R.id.editTextSoundSpeed55C);
        etBluetoothId=findViewById(R.id.editTextBLEId);


        BLEReceiever = new DATAMsgReceiver();
        IntentFilter BLEintentFilter = new IntentFilter();
        BLEintentFilter.addAction("com.handerstarBMS.DATA");
        // The receiver is registered before the status request below, so a reply broadcast cannot
        // arrive before anything is listening for it.
        registerReceiver(BLEReceiever, BLEintentFilter, Context.RECEIVER_NOT_EXPORTED);


        // Starts the 500 ms send loop now, so frames queued later by Apply go out without any
        // further start call.
        initSendCommandTimer();

        // Asks the service for the current connection state; any CONNECT_STATUS_CHANGED reply sets
        // isDeviceConnected through the receiver.
        Intent mIntent = new Intent("com.handerstarBMS.BLE");
        mIntent.putExtra("TYPE", "GET_CONNECT_STATUS");
        mIntent.setPackage(getPackageName());
        this.sendBroadcast(mIntent);

        // The ring stays hidden until applySetting shows it for the send progress.
        mBar.setVisibility(View.INVISIBLE);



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
        unregisterReceiver(BLEReceiever);

        // Removes the pending repost; otherwise the timer keeps rescheduling itself, holding this
        // activity and still writing queued frames after it is gone.
        if(sendRunnable!=null)
            mHandler.removeCallbacks(sendRunnable);

    }

    /**
     * Hands one hex frame to the service as a WRITE request, limited to this app's package so no
     * other app receives it.
     */
    private void writeData(String data) {
        Intent mIntent = new Intent("com.handerstarBMS.BLE");
        mIntent.putExtra("TYPE", "WRITE");
        mIntent.putExtra("DATA", data);
        mIntent.setPackage(getPackageName());
        this.sendBroadcast(mIntent);
    }



    /**
     * Entry i is byte i run through eight shift steps of the reflected polynomial 0xA001, so
     * compute can fold in a whole byte per lookup.
     */
    private static final int[] crcTable = new int[256];
    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
            crcTable[i] = crc;
        }
    }

    /**
     * Starts at 0xFFFF and for each byte XORs it into the low eight bits, looks that index up and
     * XORs it with the value shifted right by 8. The & 0xFF after the XOR makes negative bytes
     * index correctly, the result always fits in 16 bits, and empty input returns 0xFFFF.
     */
    public static int compute(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc = crc >>> 8 ^ crcTable[(crc ^ b) & 0xFF];
        }
        return crc;
    }



    private class DATAMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                intent.getAction();

                String type = intent.getStringExtra("TYPE");

                // A settings reply is a comma-separated list in the order protocol, baud rate, net
                // address, 5 °C speed, 55 °C speed and Bluetooth ID.
                if ("SETTINGDATA".equals(type)) {

                    String data=intent.getStringExtra("DATA");
                    //parse data
                    String[] setting=data.split(",");

                    //test
                    Log.e("data","setting data: "+data);

                    // Replies with fewer than six fields leave every edit field unchanged.
                    if(setting.length>5) {

                        etProtocol.setText(setting[0]);
                        etBaudRate.setText(setting[1]);
                        etNetAddress.setText(setting[2]);
                        etSpeed5c.setText(setting[3]);
                        etSpeed55c.setText(setting[4]);

                        //BLE ID

                        if(setting[5].length()>=6)
                        {
                            // Only an ID of at least six characters is shown, matching the
                            // exactly-six rule applySetting enforces.
                            etBluetoothId.setText(setting[5]);
                        }
                    }

                }


                if("CONNECT_STATUS_CHANGED".equals(type)){
                    String status=intent.getStringExtra("STATUS");

                    // Any other status value leaves the flag as it was.
                    if("CONNECTED".equals(status))
                    {
                        isDeviceConnected=true;
                    }

                    if("DISCONNECTED".equals(status))
                    {
                        isDeviceConnected=false;
                    }
                }


            }
        }
    }


    // appends the CRC16 (low byte first) to a hex command
    private String computeCRC(String command)
    {
        // Works on raw bytes, so the CRC covers the frame's bytes rather than its hex text.
        byte[] data = Utils.hexToBytes(command);

        int crcValue=compute(data);

        // Splits the 16-bit CRC, for example 0x1234 (4660) gives high 18 (0x12) and low 4660 -
        // 4608 = 52 (0x34), appended low first as bytes 0x34 then 0x12.
        int highbyte=crcValue/256;

        int lowbyte=crcValue-highbyte*256;

        byte[] crc=new byte[2];
        crc[0]=(byte)lowbyte;
        crc[1]=(byte)highbyte;

        return command+Utils.bytesToHexString(crc);
    }

    private void getFirmwareVersion()
    {
        if(!isDeviceConnected)
        {
            Toast.makeText(this,getString(R.string.disconnecterror),Toast.LENGTH_SHORT).show();
            return;
        }

        String message="090300fd001c"; //get firmware version command

        String command=computeCRC(message);

        // Sent at once rather than queued, so it goes out even while the timer is still draining
        // an apply.
        writeData(command);


    }


    private void chooseProtocol() {
        final String[] protocolTypeList=new String[]{"6", "8", "12", "14", "15", "16", "17", "18", "19", "29", "36", "37", "50", "51", "91", "107", "108", "114", "115", "116", "117", "119", "191"};


        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setTitle("Please choose protocol type");
        bd.setItems(protocolTypeList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // applySetting reads the edit field, not this field, so a value typed by hand is
                // used in the same way as one picked here.
                protocol = protocolTypeList[which];

                etProtocol.setText(protocol);
            }
        });
        AlertDialog dialog = bd.create();
        dialog.show();
        dialog.getWindow();
    }

    private void chooseBaudRate() {

        final String[] baudRateList=new String[]{"2400", "4800", "9600", "14400", "19200", "38400", "56000", "57600", "115200", "128000"};


        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setTitle("Please choose BaudRate");
        bd.setItems(baudRateList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // As with the protocol, only the text placed in etBaudRate is used when applying.
                baudRate = baudRateList[which];

                etBaudRate.setText(baudRate);
            }
        });
        AlertDialog dialog = bd.create();
        dialog.show();
        dialog.getWindow();
    }




    // Text that no int can hold, such as too many digits or a lone sign, reads as -1, which the
    // range checks in applySetting refuse.
    private static int fieldValue(EditText field)
    {
        try {
            return Integer.valueOf(field.getText().toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void applySetting()
    {
        // Every check below runs before anything is queued, so a refused apply sends no frames at
        // all.
        if(!isDeviceConnected)
        {
            Toast.makeText(this,getString(R.string.disconnecterror),Toast.LENGTH_SHORT).show();
            return;
        }

        if(etProtocol.getText().toString().length()==0)
        {
            Toast.makeText(this,getString(R.string.invalidprotocol),Toast.LENGTH_SHORT).show();
            return;
        }

        if(etBaudRate.getText().toString().length()==0)
        {
            Toast.makeText(this,getString(R.string.invalidbaudrate),Toast.LENGTH_SHORT).show();
            return;
        }

        if(etNetAddress.getText().toString().length()==0)
        {
            Toast.makeText(this,getString(R.string.invalidnetaddress),Toast.LENGTH_SHORT).show();
            return;
        }

        if(etSpeed5c.getText().toString().length()==0)
        {
            Toast.makeText(this,getString(R.string.invalidsonic5c),Toast.LENGTH_SHORT).show();
            return;
        }

        int speed5c = fieldValue(etSpeed5c);

        // The non-short-circuit | evaluates both comparisons, giving the same result as ||; the
        // upper bound is what two bytes can carry.
        if(speed5c<0|speed5c>65535)
        {
            Toast.makeText(this,getString(R.string.invalidsonic5c),Toast.LENGTH_SHORT).show();
            return;
        }

        if(etSpeed55c.getText().toString().length()==0)
        {
            Toast.makeText(this,"Invalid Sonic speed ",Toast.LENGTH_SHORT).show();
            return;
        }

        int speed55c = fieldValue(etSpeed55c);

        if(speed55c<0|speed55c>65535)
        {
            Toast.makeText(this,getString(R.string.invalidsonic55c),Toast.LENGTH_SHORT).show();
            return;
        }

        int netAddress = fieldValue(etNetAddress);

        if(netAddress<0|netAddress>65535)
        {
            Toast.makeText(this,getString(R.string.invalidnetaddress),Toast.LENGTH_SHORT).show();
            return;
        }

        // This and the empty check above are needed because the frame code further down parses the
        // text with Integer.valueOf and no catch.
        if(fieldValue(etProtocol)<0|fieldValue(etProtocol)>65535)
        {
            Toast.makeText(this,getString(R.string.invalidprotocol),Toast.LENGTH_SHORT).show();
            return;
        }

        // The baud rate is sent as the rate divided by 100.
        if(fieldValue(etBaudRate)<0|fieldValue(etBaudRate)/100>65535)
        {
            Toast.makeText(this,getString(R.string.invalidbaudrate),Toast.LENGTH_SHORT).show();
            return;
        }

        String patten="[A-Za-z0-9]+";
        Pattern pat=Pattern.compile(patten);

        // find succeeds when any run of letters or digits appears, so this passes text that merely
        // contains one; the length check below adds the exactly-six rule.
        if(!pat.matcher(etBluetoothId.getText().toString()).find())
        {
            Toast.makeText(this,getString(R.string.invalidbluetoothid),Toast.LENGTH_SHORT).show();
            return;
        }

        // Together these accept exactly six characters.
        if( etBluetoothId.getText().toString().length()==0|
                etBluetoothId.getText().toString().length()>6|
                etBluetoothId.getText().toString().length()<6)


        {
            Toast.makeText(this,getString(R.string.invalidbluetoothid),Toast.LENGTH_SHORT).show();
            return;
        }


        //protocol
        int sValue=Integer.valueOf(etProtocol.getText().toString());

        // For protocol 107, high is 0 and low is 107, so the frame ends 0x00 0x6B.
        int highbyte=sValue/256;
        int lowbyte=sValue-highbyte*256;


        // The first four bytes are fixed per register and the last two carry the value, high byte
        // first, before the CRC is appended.
        byte[] dataByte=  {0x09, 0x06, 0x01, 0x09, 0x00, 0x00};  //protocol


        dataByte[4]=(byte)highbyte;
        dataByte[5]=(byte)lowbyte;

        //protocol
        String command=computeCRC(Utils.bytesToHexFun(dataByte));

        commandLoopArray.add(command);

        //baudrate register value is baud rate / 100
        sValue=Integer.valueOf(etBaudRate.getText().toString());

        // For 115200 the value is 1152, giving high 4 and low 128; the byte cast turns 128 into
        // -128, which is still 0x80 on the wire.
        sValue=sValue/100;

        highbyte=sValue/256;
        lowbyte=sValue-highbyte*256;



        byte[] dataByte1=  {0x09, 0x06, 0x01, 0x08, 0x00, 0x00};  //Baudrate

        dataByte1[4]=(byte)highbyte;
        dataByte1[5]=(byte)lowbyte;

        //baudrate
        command=computeCRC(Utils.bytesToHexFun(dataByte1));

        commandLoopArray.add(command);


        sValue=Integer.valueOf(etNetAddress.getText().toString());

        highbyte=sValue/256;
        lowbyte=sValue-highbyte*256;

        byte[] dataByte2=  {0x09, 0x06, 0x01, 0x06, 0x00, 0x00};  //netaddress

        dataByte2[4]=(byte)highbyte;
        dataByte2[5]=(byte)lowbyte;

        //netaddress
        command=computeCRC(Utils.bytesToHexFun(dataByte2));
        commandLoopArray.add(command);


        sValue=Integer.valueOf(etSpeed5c.getText().toString());

        highbyte=sValue/256;
        lowbyte=sValue-highbyte*256;

        byte[] dataByte3=  {0x09, 0x06, 0x01, 0x04, 0x00, 0x00};   //speed5c

        dataByte3[4]=(byte)highbyte;
        dataByte3[5]=(byte)lowbyte;

        //speed5c
        command=computeCRC(Utils.bytesToHexFun(dataByte3));
        commandLoopArray.add(command);


        //speed 55c
        sValue=Integer.valueOf(etSpeed55c.getText().toString());

        highbyte=sValue/256;
        lowbyte=sValue-highbyte*256;

        byte[] dataByte4=  {0x09, 0x06, 0x01, 0x05, 0x00, 0x00};  //speed55c

        dataByte4[4]=(byte)highbyte;
        dataByte4[5]=(byte)lowbyte;

        //speed55c
        command=computeCRC(Utils.bytesToHexFun(dataByte4));
        commandLoopArray.add(command);



        //ID characters 1,2
        byte[] data=etBluetoothId.getText().toString().getBytes();

        byte[] dataByte5=  {0x09, 0x06, 0x01, 0x19, 0x00, 0x00};  //id

        dataByte5[4]=data[0];
        dataByte5[5]=data[1];

        //id
        command=computeCRC(Utils.bytesToHexFun(dataByte5));
        commandLoopArray.add(command);


        //ID characters 3,4
        byte[] dataByte6=  {0x09, 0x06, 0x01, 0x1a, 0x00, 0x00};

        dataByte6[4]=data[2];
        dataByte6[5]=data[3];

        //id
        command=computeCRC(Utils.bytesToHexFun(dataByte6));
        commandLoopArray.add(command);


        //ID characters 5,6
        byte[] dataByte7=  {0x09, 0x06, 0x01, 0x1b, 0x00, 0x00};

        dataByte7[4]=data[4];
        dataByte7[5]=data[5];

        //id
        command=computeCRC(Utils.bytesToHexFun(dataByte7));
        commandLoopArray.add(command);


        //display progress

        mBar.setVisibility(View.VISIBLE);

        // Set only after all eight frames are queued; the timer runs on this same thread, so it
        // cannot see an empty queue with the flag set partway through.
        isRequestExit=true;

    }




    //500 ms for send command
    private void initSendCommandTimer() {
        // Created on the main thread in onCreate, so it posts to the main looper and every tick
        // runs on the UI thread.
        mHandler = new Handler();

        sendRunnable=new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an empty queue a tick does nothing but reschedule itself.
                        if(commandLoopArray.size()>0)
                        {
                            currentPercent++;

                            Log.e("setting",""+currentPercent);

                            // After the third frame this is 3 / 8 = 0.375, shown as 37.5%; the
                            // eighth frame reaches 100%.
                            float temp=(float) currentPercent/(float)8;

                            mBar.setPercentData(temp*100, "%", null);	// set the data

                            writeData(commandLoopArray.get(0));

                            // The head is removed only after it has been handed to writeData, so
                            // frames leave in the order applySetting queued them.
                            commandLoopArray.remove(0);

                            // Finishing waits for both an empty queue and a requested apply, so
                            // Read never closes the screen.
                            if(commandLoopArray.size()==0&&isRequestExit)
                            {
                                mBar.setVisibility(View.INVISIBLE);

                                Toast.makeText(SettingDetailActivity.this, getString(R.string.applysuccess), Toast.LENGTH_SHORT).show();

                                finish();
                            }
                        }

                        // Reschedules on every tick, queue empty or not, until onDestroy removes
                        // it.
                        mHandler.postDelayed(sendRunnable,500);
                    }
                });
            }
        };

        mHandler.postDelayed(sendRunnable,500);


    }

    /**
     * Item clicks do nothing.
     */
    class ItemClick implements statusAdapter.OnRecyclerItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
        }
    }


    //dont leak memory
    private static class IncomingHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public IncomingHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

}
