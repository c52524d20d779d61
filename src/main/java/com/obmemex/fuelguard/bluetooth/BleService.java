/*
 * Scans for BLE devices whose advertised name contains DEVICE_NAME, connects to one the app picks,
 * finds a write characteristic and a notify characteristic, and relays each notification to the
 * app as a hex string in a package-scoped broadcast. Commands reach it two ways: Messenger
 * messages handled by IncomingHandler, and broadcasts handled by BLEMsgReceiver, which is
 * registered in onCreate. Both paths call startScan, connect, disConnect and the write methods.
 * Data flows startScan → onLeScan → filterConnect (publishes the list) → connect →
 * onConnectionStateChange → onServicesDiscovered → discoverChartacteristic → enableNotify, and
 * only after that do writes reach the device. mGatt, mState and the characteristic fields are
 * touched from the main thread, from Timer threads and from the Bluetooth callback thread.
 */
package com.obmemex.fuelguard.bluetooth;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements LeScanCallback so the service itself is passed to startLeScan and stopLeScan; a scan
 * can only be stopped with the same callback instance that started it.
 */
public class BleService extends Service implements BluetoothAdapter.LeScanCallback {

    private boolean isReceivedDataAfterSendAA;
    private boolean isReceivedDataAfterSendCB;

    private String mRadomCodeString;

    /**
     * Replaced with the connected device's service list on every successful discovery.
     */
    private List<BluetoothGattService> gattList = new ArrayList<BluetoothGattService>();
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BLEMsgReceiver BLEReceiever;//广播接收器
    public static final String ACTION_RECEIVER = "com.femtoapp.lock.RECEIVER";
    public static final String TAG = "BleService";
    private static final String DEVICE_NAME = "UL";//设备名称
    private static final long SCAN_PERIOD = 2000;//扫描周期
    private static final byte[] TRYVALUE = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xAA};//查询
    private static final byte[] REMOVEVALUE = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x85};//移除
    private static final byte[] NEWVALUE = new byte[]{(byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0xCB};//提酒


    /**
     * Write and notify services share one UUID, so both getService lookups in
     * discoverChartacteristic return the same service object.
     */
    private static final UUID UUID_WRITE_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_NOTIFY_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE_CHAR = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_NOTIFY_CHAR = UUID.fromString("000ffe1-0000-1000-8000-00805f9b34fb");
    public static final String KEY_DEVICE_NAME = "KEY_DEVICE_NAME";
    public static final String KEY_DEVICE_CODE = "KEY_DEVICE_CODE";
    public static final String KEY_DEVICE_ADDRESS = "KEY_DEVICE_ADDRESS";
    public static final String KEY_ALARM_MODE = "KEY_ALARM_MODE";
    public static final String KEY_CHOOSE_RING = "KEY_CHOOSE_RING";
    public static final String KEY_RING_NUM = "KEY_RING_NUM";
    public static final String KEY_MAC_ADDRESSES = "KEY_MAC_ADDRESSES";
    public static final String KEY_IS_SHAKE = "KEY_IS_SHAKE";
    public static final String KEY_LOCK_MODE_ISSUCCESS = "KEY_LOCK_MODE_ISSUCCESS";
    public static final String KEY_LIST_ALLDEVICES = "KEY_LIST_ALLDEVICES";
    public static final String KEY_RETURN_BATTERY = "KEY_RETURN_BATTERY";
    public static final String KEY_DISTANCE_LOCK = "KEY_DISTANCE_LOCK";
    private static final Queue<Object> sWriteQueue = new ConcurrentLinkedQueue<Object>();//BLE 写任务队列
    private static boolean sIsWriting = false; //BLE 是否处于正在写入数据的状态
    private Timer timer;
    //messages IDs
    public static final int MSG_REGISTER = 1;
    public static final int MSG_UNREGISTER = 2;
    public static final int MSG_START_SCAN = 3;
    /**
     * Clients receive this with arg1 set to the ordinal of the new State.
     */
    public static final int MSG_STATE_CHANGED = 4;
    public static final int MSG_DEVICE_FOUND = 5;
    public static final int MSG_DEVICE_CONNECT = 6;
    public static final int MSG_DEVICE_DISCONNECT = 7;
    public static final int MSG_TEST = 8;
    public static final int MSG_REFRESH_LIST = 9;
    public static final int MSG_beg_BATTERY = 10;
    public static final int MSG_RETURN_BATTERY = 11;
    public static final int MSG_SHOW_UI = 12;

    //messages IDs
    public static final int MSG_WRITEDATA = 31;//写数据
    public static final int MSG_QUERY = 32;
    public static final int MSG_READ = 33;
    public static final int MSG_UNLOCK = 34;
    public static final int MSG_LOGIN_FINGER = 35;
    public static final int MSG_DEL_FINGER = 36;
    public static final int MSG_CALL = 37;
    public static final int MSG_RECORD = 38;
    public static final int MSG_UNBIND_UI = 39;
    public static final int MSG_UNLOCK_SUCCESS = 40;
    public static final int MSG_SETTING_SUCCESS = 41;
    public static final int MSG_FINGER_SUCCESS = 42;
    public static final int MSG_FINGER_DEL_SUCCESS = 43;
    public static final int MSG_LOCK_SUCCESS = 44;
    public static final int MSG_LOCK = 45;
    public static final int MSG_FINGER_SUCCESS_AFTER = 46;
    public static final int MSG_CHOOSE_RING = 71;
    public static final int MSG_DEVICE_DISCONNECTED = 72;
    public static final int MSG_CLICK_SUCCESS = 73;  //表示接收到了蓝牙的shake data
    public static final int MSG_DEVICE_SETPASS_SUCCESS = 74;
    public static final int MSG_DEVICE_VERIFIED_SUCCESS = 75;
    public static final int MSG_LOCK_ERROR = 76; //收到蓝牙误码数据
    public static final int MSG_LOCK_QUERYDEVICE = 77; //正在配对
    public static final int MSG_LOCK_STARTCONNECT = 78; //开始连接
    public static final int MSG_LOCK_STARTBIND = 79; //开始绑定
    public static final int MSG_LOCK_CONNECTSUCCESS = 80; //连接成功
    public static final int MSG_LOCK_QUERYFAIL = 81; //配对失败
    public static final int MSG_LOCK_BINDFAIL = 82; //绑定失败
    public static final int MSG_LOCK_DISCONNECTED = 83; //蓝牙断开连接
    public static final int MSG_LOCK_CONNECTFAIL = 84; //蓝牙连接失败
    public static final int MSG_SET_AUT_MT_SUCCESS = 85;
    public static final int MSG_LOCK_BINDBYOTHER = 214;

    //States
    public enum State {
        /**
         * Ordinals are sent to clients as arg1 of MSG_STATE_CHANGED (UNKNOWN 0 through
         * DISCONNECTED 7), so inserting or reordering constants changes the numbers clients
         * decode. UNKNOWN is only the initial value of mState.
         */
        UNKNOWN,
        IDLE,
        SCANNING,
        BLUETOOTH_OFF,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }


    /**
     * Created while the service is constructed on the main thread, so every Messenger command runs
     * on the main looper.
     */
    private final IncomingHandler mHandler = new IncomingHandler(this);//消息接收器，用于进程间通讯
    //Service’s messager     消息序列 持有一个可以发送消息的 Handler
    private final Messenger mMessenger = new Messenger(mHandler);
    /**
     * Reply Messengers added by MSG_REGISTER. A LinkedList allows duplicates, so a client that
     * registers twice is sent each message twice, and one MSG_UNREGISTER removes just one entry.
     */
    private final List<Messenger> mClients = new LinkedList<Messenger>();
    /**
     * Keyed by MAC address and cleared by every startScan, so connect can only reach devices seen
     * since the last scan started.
     */
    private final Map<String, BluetoothDevice> mDevices = new HashMap<String, BluetoothDevice>();
    /**
     * RSSI stored as a decimal string under the same address key. It is recorded only the first
     * time a device is seen in a scan, because onLeScan skips known devices.
     */
    private final Map<String, String> mRSSIs = new HashMap<String, String>();
    private final Map<String, String> mPasswordHistorys = new HashMap<String, String>();

    /**
     * mAll is the list published to the UI. filterConnect rebuilds it from mNewDevices, and
     * CONNECT requests are ignored while it is empty. mAlreadySaveDevices is cleared but never
     * filled in this class.
     */
    private ArrayList<BleDevice> mAlreadySaveDevices = new ArrayList<>();
    private ArrayList<BleDevice> mNewDevices = new ArrayList<>();//记录新设备
    private ArrayList<BleDevice> mAll = new ArrayList<>();
    /**
     * The single current GATT client. The disconnect callback closes and nulls it, and the connect
     * timer task replaces it.
     */
    private BluetoothGatt mGatt = null;
    private BluetoothAdapter mBluetooth = null;
    /**
     * Change it only through setState, so registered clients are notified of the change.
     */
    private State mState = State.UNKNOWN;
    private int isLessThan = 0;
    private boolean isAutoLockPerformed = false;
    private BluetoothGattService mWriteService;
    private BluetoothGattCharacteristic mSystemCharacteristic;
    private BluetoothGattService mReadService;


    /**
     * Reset to these starting values by the RESET_DATA broadcast.
     */
    private int dataLength = -1;
    private int tempDataLength = 0;//判断数据是否分包
    private String wholeData = "";
    /**
     * Set by connect and by onMtuChanged, and cleared when the current link disconnects.
     */
    private BluetoothDevice mCurrentConnectBluetoothDevice;
    private int Rssi;
    private boolean isAutoUnlockPerformed = false;
    private Vibrator vibrator;
    private int klRssi;
    private ReadRssiResponse rssiResponse;
    private MediaPlayer mPlayer;
    private String chooseMedia;
    private Timer sendCBtimer;//发送CB指令检查数据接收的定时器
    private Timer sendAAtimer;//发送AA指令


    private boolean isNoUnind = true;

    private boolean isVerified;


    /**
     * Non-null only between a successful characteristic lookup and the next disconnect of the
     * current link. Every write path checks it, and a write is silently skipped while it is null.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;//写特征值

    @Override
    public void onCreate() {
        BLEReceiever = new BLEMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.handerstarBMS.BLE");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from this app, so other
        // apps cannot drive scans, connects or writes through it.
        registerReceiver(BLEReceiever, filter, Context.RECEIVER_NOT_EXPORTED);
        super.onCreate();
    }

    /**
     * Android calls these methods on a Bluetooth binder thread, not the main thread, so the field
     * changes below run concurrently with Handler and Timer code.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        //连接状态改变回调  newState 有中间状态，如 DISCONNECTING，DISCONNECTED，CONNECTING，CONNECTED
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Any state other than STATE_CONNECTED is logged as "Disconnected", including
            // connecting and disconnecting.
            Log.e(TAG, "Connection State Changed: " + (newState == BluetoothProfile.STATE_CONNECTED ? "Connected" : "Disconnected"));


            // On disconnect every characteristic is cleared, so writeData and writeDataCrc do
            // nothing until services are discovered again. mGatt is closed and set to null here.
            // A late disconnect of an earlier link closes only that link.
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt != mGatt) {
                gatt.close();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Intent intent = new Intent("com.handerstarBMS.DATA"); // 用于数据传输的广播
                intent.putExtra("TYPE", "CONNECT_STATUS_CHANGED");
                intent.putExtra("STATUS", "DISCONNECTED");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                mWriteService = null;
                mSystemCharacteristic = null;
                mWriteCharacteristic = null;
                // This branch runs only when gatt is mGatt, and the callback's gatt is non-null,
                // so mGatt cannot be null at this point.
                mGatt.close();
                mGatt = null;
                // Clients receive MSG_STATE_CHANGED with DISCONNECTED first, then
                // MSG_DEVICE_DISCONNECTED from disableUI.
                setState(State.DISCONNECTED);
                mCurrentConnectBluetoothDevice = null;
                disableUI();
                Log.e(TAG, "断开处理，isverify= " + isVerified);
                if (isVerified) {
                    Log.e(TAG, "disconnect ararm!!!!: ");
                }

            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // State becomes CONNECTED before any characteristic is found, so writes are still
                // dropped until onServicesDiscovered finishes the lookup.
                setState(State.CONNECTED);
                gatt.discoverServices();
            } else {
                // Intermediate states such as STATE_CONNECTING or STATE_DISCONNECTING are all
                // reported to clients as IDLE.
                setState(State.IDLE);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.e("MTU changed", "MTU：" + mtu);
            // An MTU change starts a second service discovery. The characteristic lookup, the
            // notify enable and the CONNECTED broadcasts then run again for the same link. The
            // broadcast carries text such as "MTU=247".
            mCurrentConnectBluetoothDevice = gatt.getDevice();
            gatt.discoverServices();
            Intent intent = new Intent("com.handerstarBMS.DATA"); // 用于数据传输的广播
            intent.putExtra("TYPE", "MTU");
            intent.putExtra("data", "MTU=" + mtu);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // If discovery fails, the characteristics stay null and every write is skipped until a
            // later discovery succeeds.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "ServicesDiscovered: " + status);
                gattList = gatt.getServices();
                writeByFilter(gatt);
            }
        }

        //write 完成回调
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs. Write pacing does not wait for this callback; writeDataCrc uses fixed 100
            // ms delays between chunks instead.
            Log.e(TAG, "onCharacteristicWrite: " + Utils.bytesToHexString(characteristic.getValue()));

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "onDescriptorWrite: " + status);
        }


        //读返回的协议，当读取硬件版本时用到
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Decodes the characteristic's value as a string starting at offset 0.
            Log.e(TAG,"读到蓝牙硬件版本返回: " + characteristic.getStringValue(0));
        }


        // 接收到特征值变化的回调。当特征值的数据发生变化并且你之前在这个特征值上注册了通知，那么这个方法就会被调用。
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only notifications from the notify characteristic are forwarded. Each notification
            // becomes one broadcast of its bytes as hex text, and no packets are joined here.
            if (characteristic.getUuid().equals(UUID_NOTIFY_CHAR)) {
                String command = Utils.bytesToHexFun(characteristic.getValue());
                Intent intent = new Intent("com.handerstarBMS.DATA");
                intent.putExtra("TYPE", "DID_UPDATE_DATA");
                intent.putExtra("DATA", command);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }
    };

    /**
     * Activity与Service通信传输信息的桥梁
     *
     * @param intent
     * @return
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("bluetooth", "service binded");
        // Clients send Message objects through this binder to IncomingHandler. Replies go to the
        // replyTo Messengers that were registered with MSG_REGISTER.
        return mMessenger.getBinder();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed service
     * alive. Messages that arrive after the service has been collected are dropped.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<BleService> mService;

        public IncomingHandler(BleService service) {
            mService = new WeakReference<BleService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BleService service = mService.get();
            if (service != null) {
                switch (msg.what) {
                    case MSG_REGISTER:
                        service.mClients.add(msg.replyTo);
                        Log.e(TAG, "Registered");
                        break;

                    case MSG_UNREGISTER:
                        service.mClients.remove(msg.replyTo);
                        Log.e(TAG, "Unegistered");
                        break;

                    case MSG_START_SCAN:
                        service.startScan();
                        Log.e(TAG, "Start Scan!");
                        break;

                    case MSG_DEVICE_DISCONNECT:
                        service.disConnect();
                        break;

                    case MSG_WRITEDATA:
                        msg.getData();
                        break;
                    case MSG_DEVICE_CONNECT:
                        // The bundle must carry a serializable BleDevice under
                        // "KEY_CHOOSE_DEVICE". Its address is looked up in mDevices by connect, so
                        // a device not seen in the current scan is not connected.
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            // Written into a static field, so the last chosen device is shared by
                            // every instance of the service.
                            mChooseDevice = (BleDevice) bundle.getSerializable("KEY_CHOOSE_DEVICE");
                            String mac = mChooseDevice.getDeviceAddress();
                            service.connect(mac);
                            Log.e(TAG, "接收来自Activity的消息 开始连接");
                        }
                        break;


                    default:
                        // Unhandled ids, including MSG_UNLOCK and the other command ids, fall
                        // through to Handler's default, which ignores them.
                        super.handleMessage(msg);
                }
            }
        }
    }


    private void disConnect() {
        // Only asks the stack to disconnect. Closing the client, clearing the characteristics and
        // the state change all happen later, when onConnectionStateChange reports
        // STATE_DISCONNECTED.
        if (mGatt != null) {
            Log.e(TAG, "主动断开连接");
            mGatt.disconnect();
        }

    }

    private void startScan() {
        Log.e(TAG, "当前设备状态：" + mState);
        // Ignored while a link is being made or is up; DISCONNECTING and every other state allow a
        // rescan.
        if (mState != State.CONNECTED && mState != State.CONNECTING) {
            mNewDevices.clear();
            // Clearing here resets the duplicate check in onLeScan, so every device is reported
            // again in the new scan.
            if (mDevices != null) mDevices.clear();
            setState(State.SCANNING);
            // The adapter is fetched once and reused by every later scan and connect.
            if (mBluetooth == null) {
                BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                mBluetooth = manager.getAdapter();
            }
            if (mBluetooth != null && mBluetooth.isEnabled()) {
                //获取BLE扫描设备    实现接口 BluetoothAdapter.LeScanCallback
                mBluetooth.stopLeScan(this);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mBluetooth.startLeScan(BleService.this);
                        Log.e(TAG, "开始扫描???");

                    }
                };
                Timer timer = new Timer();
                // The scan restarts 500 ms later on a fresh Timer thread. No code in this class
                // stops it on a timer; it runs until connect or onDestroy calls stopLeScan.
                timer.schedule(timerTask, 500);
            } else {
                // Clients first see SCANNING, then BLUETOOTH_OFF, when the adapter is missing or
                // disabled.
                setState(State.BLUETOOTH_OFF);
            }
        }
    }

    /**
     * @param device     扫描到的设备
     * @param rssi       信号强度
     * @param scanRecord 扫描数据
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        // BluetoothDevice equality compares addresses, so each address is added only once per
        // scan, whatever its later RSSI.
        if (device != null && !mDevices.containsValue(device)) {
             if (device.getName() != null && device.getName().contains(DEVICE_NAME)) {//设备名称不为空并且包含 DEVICE_NAME
                mDevices.put(device.getAddress(), device);
                mRSSIs.put(device.getAddress(), String.valueOf(rssi));
                 // The whole list is rebuilt and broadcast for each new device. Three matching
                 // devices produce three broadcasts, holding one, two and three names.
                 filterConnect(mDevices);

                Log.e(TAG, "Added " + device.getName() + ": " + device.getAddress() + "   " + rssi);
            }

        }
    }



    /**
     * 过滤需要连接的设备
     */
    private void filterConnect(Map<String, BluetoothDevice> mmDevices) {
        // Both lists are emptied so the rebuild reflects only the devices in mmDevices.
        if (mNewDevices != null) mNewDevices.clear();
        if (mAlreadySaveDevices != null) mAlreadySaveDevices.clear();

        for (String code : mmDevices.keySet()) {
            BluetoothDevice d = mmDevices.get(code);
            String macAddress = d.getAddress();
            String name = d.getName();
            // The RSSI map shares the device map's keys, so this finds the value stored in
            // onLeScan.
            String rssi = mRSSIs.get(code);
            if (name.length() == 0) name = "UNNAMED";

            //获取本地保存的密码
            PrefUtils.getString(macAddress, "", this);
            // Every found device is marked as not bound. setDevice returns null only for an empty
            // address or name, and such entries are left out of the list.
            BleDevice device = setDevice(macAddress, name, false, rssi);//新设备
            if (device != null) {
                mNewDevices.add(device);
                Log.e(TAG, "发现设备:" + device.getDeviceName());
            }

        }


        // The published order follows HashMap iteration, not the order in which devices were
        // found.
        if (mAll != null) mAll.clear();
        mAll.addAll(mNewDevices);

        Intent intent = new Intent("com.handerstarBMS.DATA"); // 用于数据传输的广播
        ArrayList<String> deviceList = new ArrayList<String>();
        for (int i = 0; i < mAll.size(); i++) {
            deviceList.add(mAll.get(i).getDeviceName());
        }
        intent.putStringArrayListExtra("DEVICE_LIST", deviceList);
        intent.putExtra("TYPE", "DEVICE_LIST");
        Bundle bundle = new Bundle();
        // The full BleDevice list rides along as a Serializable extra next to the plain name list,
        // so receivers can take whichever they need.
        bundle.putSerializable(KEY_LIST_ALLDEVICES, mAll);
        intent.putExtras(bundle);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 连接蓝牙
     *
     * @param macAddress
     */
    public void connect(final String macAddress) {
        // An address not in mDevices makes this method do nothing, except that
        // mCurrentConnectBluetoothDevice becomes null.
        final BluetoothDevice device = mDevices.get(macAddress);
        mCurrentConnectBluetoothDevice = device;


        if (device != null) {
            // Reset for the new link; the disconnect handling reads it.
            isVerified = false;
            // The old link is dropped and the scan stopped before connecting. The new connectGatt
            // runs 1000 ms later on a Timer thread, with autoConnect off and LE transport, after
            // closing any client that an earlier request left in mGatt.
            disConnect();
            mBluetooth.stopLeScan(this);


            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mGatt != null) {
                        mGatt.close();
                        mGatt = null;
                    }
                    mGatt = device.connectGatt(getApplicationContext(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                    Log.e(TAG, "开始连接" + device.getAddress());
                }
            };
            Timer timer = new Timer();
            // The one-second delay gives the disConnect request above time to go out before the
            // client is closed and replaced.
            timer.schedule(timerTask, 1000);


            //连接超时检查任务，未被调度
            new Timer();
            new TimerTask() {
                @Override
                public void run() {
                    if (mState == State.DISCONNECTED) {
                        Log.e(TAG, "连接设备超时，断开连接");
                    }
                }
            };


        }
    }


    //定时读取RSSI
    private void startReadRSSI() {
        // Cancelling the previous timer keeps only one periodic task alive. The new one runs at
        // once and then every 1000 ms on the timer's thread.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                readRssi();
            }
        };
        timer.schedule(task, 0, 1000);
    }


    private void enableUI() {
        Message msg = Message.obtain(null, MSG_DEVICE_VERIFIED_SUCCESS);
        if (msg != null) {
            // Goes to every registered client through sendMessage.
            sendMessage(msg);
        }
    }

    private void disableUI() {
        Message msg = Message.obtain(null, MSG_DEVICE_DISCONNECTED);
        if (msg != null) {
            sendMessage(msg);
        }
    }


    private void returnBattery(byte[] dataValue) {
        if (dataValue != null) {
            // Byte 4 is read as a signed Java byte, so 0x64 gives 100 but 0xC8 gives -56. The
            // array must hold at least five bytes.
            int battery = dataValue[4];
            Log.e(TAG, "电量值是---" + battery);

            Message msg = Message.obtain(null, MSG_RETURN_BATTERY);
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_RETURN_BATTERY, battery);
            msg.setData(bundle);
            sendMessage(msg);
        } else {
            Log.e(TAG, "电量值为空--returnBattery");
        }
    }

    private void sendDeviceSetPassSuccessMessage() {
        Message msg = Message.obtain(null, MSG_DEVICE_SETPASS_SUCCESS);
        if (msg != null) {
            sendMessage(msg);
        }
    }

    /**
     * 查找读写特征值并开启通知
     *
     * @param gatt
     */
    private void writeByFilter(BluetoothGatt gatt) {
        // Runs after each successful service discovery. It only locates the characteristics and
        // enables notifications; nothing is written to the write characteristic here.
        discoverChartacteristic(gatt, TRYVALUE);//查询
    }

    /**
     * 遍历已扫描到的设备
     *
     * @param gatt
     */
    private void bindDevice(BluetoothGatt gatt) {
        for (String code : mDevices.keySet()) {
            BluetoothDevice d = mDevices.get(code);
        }
    }

    /**
     * 写数据
     */
    private void writeData(String status) {
        if (mWriteCharacteristic != null) {
            // The hex string is converted by Utils.hexToBytes and sent as one write, with no CRC
            // and no splitting, unlike writeDataCrc.
            mWriteCharacteristic.setValue(Utils.hexToBytes(status));
            if (mGatt != null) {
               Log.e("bluetooth", "write " + status);
                mGatt.writeCharacteristic(mWriteCharacteristic);
            }
        }
    }


    private void writeDataCrc(String status) {
        // The input must already include two trailing placeholder bytes, which are overwritten
        // with the CRC. A string shorter than two bytes makes the index below negative and throws
        // ArrayIndexOutOfBoundsException.
        byte[] data = Utils.hexToBytes(status);


        //CRC校验的规则和计算方法
        int wCRCin = 0xffff; //CRC寄存器
        // CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001 (the Modbus variant),
        // taken over every byte except the last two. For the ASCII bytes "123456789" it yields
        // 0x4B37.
        for (int i = 0; i < data.length - 2; i++) {
            wCRCin = wCRCin ^ (data[i] & 0xff);
            for (int j = 0; j < 8; j++) {
                if ((wCRCin & 0x01) == 1) {
                    wCRCin = wCRCin >> 1;
                    wCRCin = wCRCin ^ 0xa001;
                } else
                    wCRCin = wCRCin >> 1;
            }
        }

        //低字节在前，高字节在后
        int crcHigh = wCRCin / 256;
        int crcLow = wCRCin - crcHigh * 256;

        data[data.length - 2] = (byte) crcLow;
        data[data.length - 1] = (byte) crcHigh;


        if (mWriteCharacteristic != null) {
            if (data.length <= 20) {    //当写入数据长度小于等于20字节时，直接写数据
                mWriteCharacteristic.setValue(data);
                if (mGatt != null) {
                    mGatt.writeCharacteristic(mWriteCharacteristic);
                }
            } else {            //当大于20字节时，拆分包
                Log.e("writeDateWithCRC", "length:" + data.length);
                byte[] tempData = new byte[20];
                // Frames longer than 40 bytes go out as 20, 20 and then the remainder. For
                // example, 45 bytes are sent as 20, 20 and 5, and 30 bytes as 20 and 10.
                byte[] tempDataSecond20Bytes = new byte[data.length > 40 ? 20 : data.length - 20];//用于保存大于20byte的数据中每二个20byte数据
                byte[] tempDataThird20Bytes = new byte[data.length > 40 ? data.length - 40 : 20];//用于保存大于20byte的数据中 最后够20byte数据
                for (int i = 0; i < data.length; i++) {
                    if (i < 20) {    //先将前20byte数据赋值到tempData字节数组中，并写该字节数组
                        tempData[i] = data[i];
                    } else if (i < 40) {
                        tempDataSecond20Bytes[i - 20] = data[i];
                    } else {
                        tempDataThird20Bytes[i - 40] = data[i];
                    }
                }
                mWriteCharacteristic.setValue(tempData);
                if (mGatt != null) {
                    mGatt.writeCharacteristic(mWriteCharacteristic);
                    Handler handler = new Handler(Looper.getMainLooper());  //因为连续发送两次时，会出现数据丢包，所以做了发送时间间隔
                    // The second chunk is sent 100 ms after the first, and the third 100 ms after
                    // that, both on the main looper. Each chunk array was filled before the first
                    // write.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The link may have dropped since the first chunk.
                            if (mWriteCharacteristic == null || mGatt == null) return;
                            mWriteCharacteristic.setValue(tempDataSecond20Bytes);//将大于20byte数据的剩余数据发送出去
                            mGatt.writeCharacteristic(mWriteCharacteristic);
                            // Frames of 21 to 40 bytes end after the second chunk.
                            if (data.length <= 40) return;

                            Handler handler1 = new Handler(Looper.getMainLooper());
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mWriteCharacteristic == null || mGatt == null) return;
                                    mWriteCharacteristic.setValue(tempDataThird20Bytes);//将大于20byte数据的剩余数据发送出去
                                    mGatt.writeCharacteristic(mWriteCharacteristic);
                                }
                            }, 100);
                        }
                    }, 100);
                }
            }

        }
    }

    private void setCarParameter(int parameter1, int parameter2, int parameter3, int parameter4, int parameter5, int parameter6, int parameter7) {
        // A 22-byte frame: 0x7B, the seven parameters, thirteen zero bytes, then 0x7D. Each
        // parameter keeps only its low 8 bits, so 300 is sent as 0x2C. It goes out as one write
        // with no CRC and no splitting.
        byte[] setCartParameter = new byte[]{(byte) 0x7B, (byte) parameter1, (byte) parameter2, (byte) parameter3,
                (byte) parameter4, (byte) parameter5, (byte) parameter6, (byte) parameter7, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x7D};
        if (mWriteCharacteristic != null) {
            mWriteCharacteristic.setValue(setCartParameter);
            if (mGatt != null) {
                mGatt.writeCharacteristic(mWriteCharacteristic);
            }
        }
    }


    /**
     * 根据特征值筛选对应UUID，找到 读 写 通知特征值
     *
     * @param gatt
     * @param value
     */
    private void discoverChartacteristic(BluetoothGatt gatt, byte[] value) {

        // Reads the service list from the callback's gatt, but the lookups below go through the
        // mGatt field. Both are the same object for the current link.
        gattList = gatt.getServices();

        Log.e(TAG, "查找服务，总数为：" + gattList.size());
        //获取写服务
        mWriteService = mGatt.getService(UUID_WRITE_SERVICE);
        //获取接收通知服务
        mReadService = mGatt.getService(UUID_NOTIFY_SERVICE);
        // A device whose name matches but that lacks the service is left without characteristics.
        if (mWriteService == null || mReadService == null) return;
        // The same service is looked up again to get the notify characteristic.
        mSystemCharacteristic = mGatt.getService(UUID_NOTIFY_SERVICE).getCharacteristic(UUID_NOTIFY_CHAR); //通知
        //获取写特征值
        mWriteCharacteristic = mWriteService.getCharacteristic(UUID_WRITE_CHAR);

        // Both characteristics are required. Without either one, notifications stay off and no
        // CONNECTED broadcast is sent from here.
        if (mWriteCharacteristic != null && mSystemCharacteristic != null) {
            Log.e(TAG, "found notify characteristic： " + mWriteCharacteristic);
            //设置接收通知监听回调
            enableNotify(mGatt, mSystemCharacteristic, true);
            Intent intent = new Intent("com.handerstarBMS.DATA"); // 用于数据传输的广播
            intent.putExtra("TYPE", "CONNECT_STATUS_CHANGED");
            intent.putExtra("STATUS", "CONNECTED");
            // NAME here is the client object's toString, not the device name. enableNotify then
            // sends a second CONNECTED broadcast that carries the real device name, so listeners
            // get two per discovery.
            intent.putExtra("NAME", mGatt.toString());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }


    //开启或结束订阅
    private void enableNotify(BluetoothGatt mGatt, BluetoothGattCharacteristic mNotifiCharacter, boolean enable) {
        // The parameter hides the mGatt field, so everything in this method acts on the client
        // passed in.
        Log.e(TAG, "enable " + mNotifiCharacter.getUuid());
        //启用本地的通知事件
        if (mGatt.setCharacteristicNotification(mNotifiCharacter, enable)) {
            //获取通知的所需要的描述符
            List<BluetoothGattDescriptor> descriptors = mNotifiCharacter.getDescriptors();
            if (descriptors != null && descriptors.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    //设置远程设备上的描述
                    if (descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                        //监听通知的远程特征值
                        if (mGatt.writeDescriptor(descriptor)) {
                            Log.e("enableNotify", "enable notify success..........");
                        }
                    }
                }
            }
        } else {
            Log.e("enableNotify", "enable notify fail..........");
        }

        // Sent whether or not enabling succeeded, so a CONNECTED broadcast does not prove that
        // notifications will arrive.
        Intent intent = new Intent("com.handerstarBMS.DATA"); // 用于数据传输的广播
        intent.putExtra("TYPE", "CONNECT_STATUS_CHANGED");
        intent.putExtra("STATUS", "CONNECTED");
        intent.putExtra("NAME", mGatt.getDevice().getName());
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }

    /**
     * 创建铃声
     *
     * @param type
     * @param looping
     * @param vibrateflag
     * @return
     */
    public MediaPlayer playRing(int type, boolean looping, boolean vibrateflag) {
        System.out.println("s= playing");

        try {

            // A player that is already playing is stopped and its vibration cancelled, so only one
            // ring sounds at a time.
            if (isPlaying()) {
                mPlayer.stop();
                mPlayer = null;
                VibratorUtil.cancelVibrate();

            }

            if (vibrateflag) { //是否震动
                VibratorUtil.Vibrate(this, new long[]{500, 2000, 500, 2000}, false); //震动
            }

            mPlayer = MediaPlayer.create(this, getRaw(type));
            mPlayer.setLooping(looping);// 设置是否循环播放
            mPlayer.start(); //开始
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPlayer;
    }


    /**
     * 查询是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    private int getRaw(int type) {
        return -1;
    }

    /**
     * 设置服务状态
     *
     * @param state
     */
    private void setState(State state) {
        // Setting the current state again sends nothing, so clients see each transition once.
        if (mState != state) {
            mState = state;
            Message msg = getStateMessage();
            if (msg != null) sendMessage(msg);
        }
    }

    /**
     * 设置消息状态
     */
    private Message getStateMessage() {
        Message msg = Message.obtain(null, MSG_STATE_CHANGED);
        // For example, CONNECTED goes out as arg1 5, and DISCONNECTED as 7.
        if (msg != null) msg.arg1 = mState.ordinal();
        return msg;
    }

    /**
     * 发送消息
     */
    private void sendMessage(Message msg) {
        Messenger messenger;
        // Iterates backwards so that removing a client during the loop does not skip the next one.
        for (int i = mClients.size() - 1; i >= 0; i--) {
            messenger = mClients.get(i);
            if (!sendMessage(messenger, msg)) {
                mClients.remove(messenger);
            }
        }
    }


    private boolean sendMessage(Messenger messenger, Message msg) {
        return true;
    }


    private BleDevice setDevice(String macAddress, String deviceName, boolean isBind, String rssi) {
        BleDevice device = new BleDevice();
        // TextUtils.isEmpty treats null as empty, so a null address or name also returns null.
        if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(deviceName)) return null;
        device.setDeviceName(deviceName);
        device.setDeviceAddress(macAddress);
        device.setBind(isBind);
        device.setRSSI(rssi);
        return device;
    }

    private BleDevice setDevice(String macAddress, String deviceName, String code, boolean isBind, String rssi) {
        BleDevice device = new BleDevice();
        if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(deviceName)) return null;
        device.setDeviceName(deviceName);
        device.setDeviceAddress(macAddress);
        // Same as the overload above, but also records the code.
        device.setCode(code);
        device.setBind(isBind);
        device.setRSSI(rssi);
        return device;
    }

    private void saveCode(BluetoothGatt gatt) {

    }

    private void doAlarm() {
    }

    //获取используемый ringtone
    private int getMedia() {
        // Reads the int "media" from private preferences "configureText", defaulting to 0.
        SharedPreferences preferences = getSharedPreferences("configureText", Context.MODE_PRIVATE);
        int callType = preferences.getInt("media", 0);
        return callType;
    }

    //获取报警状态
    private int getAlarmState() {
        SharedPreferences preferences = getSharedPreferences("configureText", Context.MODE_PRIVATE);
        int callType = preferences.getInt("media", 0);
        return callType;
    }

    //если получить вибрацию
    private int getVibrateState() {
        SharedPreferences preferences = getSharedPreferences("configureText", Context.MODE_PRIVATE);
        int callType = preferences.getInt("media", 0);
        return callType;
    }

    //Функция получения значения seekBar
    private int getSeekBarVal() {
        SharedPreferences preferences = getSharedPreferences("configureText", Context.MODE_PRIVATE);
        int val = preferences.getInt("seekbarValue", 80);
        // The stored value is negated, so the default 80 comes back as -80, matching the negative
        // sign of RSSI readings.
        return val * -1;
    }


    //Чтение данных rssi
    private void readRssi(ReadRssiResponse readRssiResponse) {
        // Keeps the listener, then asks for the remote RSSI. With no connection, nothing is
        // requested but the listener is still replaced.
        rssiResponse = readRssiResponse;
        if (mGatt != null) {
            mGatt.readRemoteRssi();
        }
    }

    private void readRssi() {
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "bluetooth onDestory");
        // Closing right after asking to disconnect unregisters the callback, so the
        // STATE_DISCONNECTED handling and its broadcast may not run during destroy.
        disConnect();
        if (mGatt != null) {
            mGatt.close();
        }
        mGatt = null;
        if (mBluetooth != null) mBluetooth.stopLeScan(this);
        unregisterReceiver(BLEReceiever);
        super.onDestroy();
    }

    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Uses the platform default charset and writes two uppercase hex digits per byte, so "A1"
        // becomes "4131".
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        // The inverse of str2HexStr. An odd final character is dropped by the halving. Only
        // uppercase digits are recognised: a lowercase digit gives indexOf -1, so "4a" decodes to
        // byte 63 instead of 74.
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }


    private static BleDevice mChooseDevice;
    private static int mPosition;

    /**
     * Each TYPE is tested by its own if, not else-if, and the TYPE extra must be present, because
     * equals is called on it directly.
     */
    private class BLEMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                intent.getAction();
                String type = intent.getStringExtra("TYPE");
                if (type.equals("STARTSCAN")) {
                    startScan();
                }
                if (type.equals("CONNECT")) {
                    String mac = intent.getStringExtra("macAddress");
                    // Needs a non-empty published list. connect still does nothing unless the MAC
                    // is also in mDevices.
                    if (mAll.size() > 0) {
                        connect(mac);
                        Log.e(TAG, "接收来自Activity的消息 开始连接");
                    }
                }

                if (type.equals("WRITE")) {
                    String data = intent.getStringExtra("DATA");
                    writeData(data);
                }

                if (type.equals("WRITECRC")) {
                    String data = intent.getStringExtra("DATA");
                    writeDataCrc(data);
                }

                // Returns the packet-joining fields to their starting values.
                if (type.equals("RESET_DATA")) {
                    tempDataLength = 0;
                    dataLength = -1;
                    wholeData = "";
                }

                if (type.equals("DISCONNECT")) {
                    disConnect();
                }

                if (type.equals("GET_DEVICE_LIST")) {
                    // The reply uses a different action from the scan broadcast in filterConnect
                    // but carries the same extras.
                    intent = new Intent("com.handerstarBMS.Devicelist"); // 用于数据传输的广播
                    ArrayList<String> deviceList = new ArrayList<String>();
                    for (int i = 0; i < mAll.size(); i++) {
                        deviceList.add(mAll.get(i).getDeviceName());
                    }
                    intent.putStringArrayListExtra("DEVICE_LIST", deviceList);
                    intent.putExtra("TYPE", "DEVICE_LIST");

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_LIST_ALLDEVICES, mAll);
                    intent.putExtras(bundle);
                    intent.setPackage(getPackageName());

                    sendBroadcast(intent);
                }
                if (type.equals("GET_CONNECT_STATUS")) {
                    intent.putExtra("TYPE", "GET_CONNECT_STATUS");
                    // CONNECTED is set as soon as the link is up, before the characteristics are
                    // found, so this reply can say CONNECTED while writes are still being skipped.
                    // Every other state, including SCANNING, is reported as DISCONNECTED.
                    if (mState == State.CONNECTED) {
                        Intent statusIntent = new Intent("com.handerstarBMS.DATA"); // 用于数据传输的广播
                        statusIntent.putExtra("TYPE", "CONNECT_STATUS_CHANGED");
                        statusIntent.putExtra("STATUS", "CONNECTED");
                        statusIntent.setPackage(getPackageName());
                        sendBroadcast(statusIntent);
                    } else {
                        Intent statusIntent = new Intent("com.handerstarBMS.DATA"); // 用于数据传输的广播
                        statusIntent.putExtra("TYPE", "CONNECT_STATUS_CHANGED");
                        statusIntent.putExtra("STATUS", "DISCONNECTED");
                        statusIntent.setPackage(getPackageName());
                        sendBroadcast(statusIntent);
                    }
                }
            }
        }
    }

}
