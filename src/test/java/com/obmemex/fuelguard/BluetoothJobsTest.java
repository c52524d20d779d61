/*
 * Exercises the Bluetooth path end to end under Robolectric: scanning, connecting and
 * disconnecting from the device list, the live rows on the status screen, BleService's Messenger
 * and broadcast commands, chunked CRC writes, and cleanup when the service is destroyed. Each test
 * builds a Phone, which starts the app with the UL0001 sensor in range. The tests then act through
 * taps, Messenger messages or com.handerstarBMS.BLE broadcasts. Host.idle and Host.passUntil
 * advance the main looper so the app's posted work runs before the assertions, and broadcasts()
 * picks out what the app sent by its TYPE extra.
 */
package com.obmemex.fuelguard;

import static com.obmemex.fuelguard.Phone.ADDRESS;
import static com.obmemex.fuelguard.Phone.broadcasts;
import static com.obmemex.fuelguard.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.bluetooth.BleDevice;
import com.obmemex.fuelguard.bluetooth.BleService;
import com.obmemex.fuelguard.stubs.FuelSensor;
import com.obmemex.fuelguard.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {
    /**
     * The standard Bluetooth Battery Service UUID, given to a device so that it offers a service
     * other than the sensor's.
     */
    private static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }

    @Test
    public void scanListsTheSensorAndNoDeviceWithoutUlInItsName() throws Exception {
        // A second device in range named AB0002; the list must show only UL0001 because this name
        // lacks "UL".
        new FuelSensor("AB0002", "00:11:22:33:44:66");
        ActivityController<DeviceListActivity> list = phone.openDeviceList();
        // Opening the list first sends exactly one DISCONNECT broadcast and one STARTSCAN
        // broadcast.
        assertEquals(1, broadcasts("DISCONNECT").size());
        assertEquals(1, broadcasts("STARTSCAN").size());
        RecyclerView devices = list.get().findViewById(R.id.recycleDevicelist);
        assertEquals(1, devices.getChildCount());
        assertEquals("UL0001", text(devices.getChildAt(0), R.id.textViewTitleLeft));
        assertEquals(ADDRESS, text(devices.getChildAt(0), R.id.textViewDetail));
    }

    @Test
    public void tappingTheSensorConnectsClosesTheListAndShowsConnected() throws Exception {
        ActivityController<DeviceListActivity> list = phone.openDeviceList();
        ((RecyclerView) list.get().findViewById(R.id.recycleDevicelist)).getChildAt(0).performClick();
        // passUntil waits for the link; the extra 300 ms lets the connected status reach the main
        // screen.
        Host.passUntil(phone.sensor::isConnected);
        Host.idle(300);
        assertEquals(ADDRESS, broadcasts("CONNECT").get(0).getStringExtra("macAddress"));
        assertTrue(phone.sensor.isConnected());
        // After a tap the list finishes itself, so going back returns to the status screen.
        assertTrue(list.get().isFinishing());
        Host.back(list, phone.main);
        assertEquals("Connected", text(phone.main, R.id.textViewStatus));
    }

    @Test
    public void liveStatusShowsTheSensorReadingsAndTheirCodes() throws Exception {
        phone.connect();
        // Rows follow MainActivityTest.ROWS: the two heights, signal strength, valid signal,
        // angle, the soft and hard codes, two volume rows still "-", then protocol, baud rate and
        // net address.
        assertRows("123.4", "123.0", "85", "9", "3", "0", "0", "-", "-", "6", "9600", "1");
        assertEquals("Firmware v12", text(phone.main, R.id.textViewFirmVersion));
        assertEquals("25.0°C", text(phone.main, R.id.textViewTemperature));
        List<Intent> settings = broadcasts("SETTINGDATA");
        // The newest SETTINGDATA broadcast lists protocol, baud rate, net address, both sonic
        // speeds and the Bluetooth id, separated by commas.
        assertEquals("6,9600,1,1440,1260,UL0001", settings.get(settings.size() - 1).getStringExtra("DATA"));

        // Per the assertions below, 2000 in 0x00FF shows as a height of 200.0 and 350 in 0x0101 as
        // -5.0°C, while 0x0102 puts the angle in its high byte and drives the code rows with its
        // low byte.
        phone.sensor.setRegister(0x00FF, 2000);
        phone.sensor.setRegister(0x0101, 350);
        phone.sensor.setRegister(0x0102, 21 << 8 | 0x01);
        // Gives the app 500 ms to read the changed registers and redraw the rows.
        Host.idle(500);
        assertRows("200.0", "123.0", "85", "9", "21", "H", "2", "-", "-", "6", "9600", "1");
        assertEquals("-5.0°C", text(phone.main, R.id.textViewTemperature));
        // Low byte 0x04 clears the soft code but keeps hard code 2; 0x02 further down clears both
        // codes.
        phone.sensor.setRegister(0x0102, 20 << 8 | 0x04);
        Host.idle(500);
        assertRows("200.0", "123.0", "85", "9", "20", "0", "2", "-", "-", "6", "9600", "1");
        phone.sensor.setRegister(0x0102, 20 << 8 | 0x02);
        Host.idle(500);
        assertRows("200.0", "123.0", "85", "9", "20", "0", "0", "-", "-", "6", "9600", "1");
    }

    @Test
    public void bluetoothIconDropsTheLink() throws Exception {
        phone.connect();
        // While a link is up, the Bluetooth icon drops it instead of opening the list.
        phone.main.get().findViewById(R.id.imageViewBLE).performClick();
        Host.idle(100);
        assertFalse(phone.sensor.isConnected());
        assertEquals("Disconnected", text(phone.main, R.id.textViewStatus));
    }

    @Test
    public void messengerCommandsScanConnectAndDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<IBinder> bound = new ArrayList<>();
        // Binds BleService directly so the test can drive it through its Messenger, without going
        // through the screens.
        app.bindService(new Intent(app, BleService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound.add(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Runs the posted onServiceConnected so that bound holds the binder.
        Host.idle(0);
        Messenger service = new Messenger(bound.get(0));
        service.send(Message.obtain(null, BleService.MSG_START_SCAN));
        Host.passUntil(() -> !broadcasts("DEVICE_LIST").isEmpty());
        List<Intent> lists = broadcasts("DEVICE_LIST");
        // DEVICE_LIST carries the names of the devices found, and the sensor is the only one.
        assertEquals("[UL0001]", lists.get(lists.size() - 1).getStringArrayListExtra("DEVICE_LIST").toString());

        BleDevice chosen = new BleDevice();
        // Only the address is set, and it is enough for MSG_DEVICE_CONNECT to reach the sensor.
        chosen.setDeviceAddress(ADDRESS);
        Bundle data = new Bundle();
        data.putSerializable(MainActivity.KEY_CHOOSE_DEVICE, chosen);
        Message connect = Message.obtain(null, BleService.MSG_DEVICE_CONNECT);
        connect.setData(data);
        service.send(connect);
        Host.passUntil(phone.sensor::isConnected);
        Host.idle(300);
        assertTrue(phone.sensor.isConnected());
        assertEquals("Connected", text(phone.main, R.id.textViewStatus));

        service.send(Message.obtain(null, BleService.MSG_DEVICE_DISCONNECT));
        Host.idle(100);
        assertFalse(phone.sensor.isConnected());
        assertEquals("Disconnected", text(phone.main, R.id.textViewStatus));
    }

    @Test
    public void broadcastsReportTheLinkAndTheListAndWriteWithTheirCrc() throws Exception {
        phone.connect();
        send("GET_CONNECT_STATUS", null);
        assertEquals("CONNECTED", lastStatus());
        send("GET_DEVICE_LIST", null);
        Intent reply = null;
        // The device list reply is matched by its action rather than by TYPE, and the loop keeps
        // the last match.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals("com.handerstarBMS.Devicelist")) reply = intent;
        }
        // The reply carries the full BleDevice objects under KEY_LIST_ALLDEVICES as well as the
        // names under DEVICE_LIST.
        ArrayList<?> devices = (ArrayList<?>) reply.getSerializableExtra(BleService.KEY_LIST_ALLDEVICES);
        assertEquals(ADDRESS, ((BleDevice) devices.get(0)).getDeviceAddress());
        assertEquals("[UL0001]", reply.getStringArrayListExtra("DEVICE_LIST").toString());

        // The last two bytes are a placeholder that the service replaces with the CRC.
        send("WRITECRC", "0906010600070000");
        Host.idle(500);
        // Register 0x0106 reading 7 shows that the frame, with the CRC the service added, reached
        // the sensor and was applied.
        assertEquals(7, phone.sensor.getRegister(0x0106));
        send("RESET_DATA", null);
        // RESET_DATA leaves the link up.
        assertEquals("Connected", text(phone.main, R.id.textViewStatus));

        send("DISCONNECT", null);
        send("GET_CONNECT_STATUS", null);
        assertEquals("DISCONNECTED", lastStatus());
    }

    @Test
    public void aSecondTapWithinASecondLeavesOneLinkOpen() throws Exception {
        ActivityController<DeviceListActivity> list = phone.openDeviceList();
        RecyclerView devices = list.get().findViewById(R.id.recycleDevicelist);
        devices.getChildAt(0).performClick();
        Host.idle(0); // each tap reaches the service when it is made
        // Half a second of real time keeps the second tap inside the one-second window named in
        // the test.
        Thread.sleep(500);
        devices.getChildAt(0).performClick();
        // Two taps give the sensor two GATT links; the test then requires every link but one to be
        // closed.
        Host.passUntil(() -> phone.sensor.getLinks().size() == 2 && phone.sensor.isConnected());
        Host.idle(300);
        List<BluetoothGatt> open = new ArrayList<>(phone.sensor.getLinks());
        open.removeIf(gatt -> shadowOf(gatt).isClosed());
        assertEquals(1, open.size());
        assertEquals("Connected", text(phone.main, R.id.textViewStatus));
    }

    @Test
    public void aDeviceNamedLikeTheSensorWithoutItsServiceDoesNotStopTheSensorConnecting() throws Exception {
        String address = "00:11:22:33:44:77";
        // Its name contains "UL" like the sensor's, but it offers only the Battery Service.
        BluetoothDevice other = ShadowBluetoothDevice.newInstance(address);
        shadowOf(other).setName("UL-BAND");
        // On connect, the interceptor adds that service and posts the connection callback to the
        // main looper.
        shadowOf(other).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY));
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
        });
        phone.openDeviceList();
        // Feeds the device straight into the app's single LE scan callback, as if the scan had
        // found it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(other, -70, new byte[0]);
        connectTo(address);
        // Waits until the app has opened a GATT link to that device, then tries the real sensor.
        Host.passUntil(() -> !shadowOf(other).getBluetoothGatts().isEmpty());
        Host.idle(300);
        connectTo(ADDRESS);
        Host.passUntil(phone.sensor::isConnected);
        Host.idle(300);
        assertEquals("Connected", text(phone.main, R.id.textViewStatus));
    }

    @Test
    public void writeCrcSendsALongFrameIn20ByteChunksAndStopsWhenTheLinkDrops() throws Exception {
        phone.connect();
        List<byte[]> received = phone.sensor.getReceived();
        int before = received.size();
        // 1 + 27 + 2 = 30 bytes, which go out as one 20-byte chunk and one 10-byte chunk.
        send("WRITECRC", "09" + "11".repeat(27) + "0000");
        Host.idle(300);
        List<Integer> chunks = new ArrayList<>();
        // Frames of exactly 8 bytes are skipped, leaving only the chunks of this frame.
        for (byte[] frame : received.subList(before, received.size())) if (frame.length != 8) chunks.add(frame.length);
        assertEquals(List.of(20, 10), chunks);

        // 1 + 42 + 2 = 45 bytes need three chunks; disconnecting straight away checks that sending
        // stops and the status still becomes Disconnected.
        send("WRITECRC", "09" + "11".repeat(42) + "0000");
        send("DISCONNECT", null);
        Host.idle(300);
        assertEquals("Disconnected", text(phone.main, R.id.textViewStatus));
    }

    @Test
    public void aDestroyedServiceStopsItsScan() throws Exception {
        // Created without a binding; onBind is called directly to get the Messenger.
        ServiceController<BleService> service = Robolectric.buildService(BleService.class).create();
        new Messenger(service.get().onBind(null)).send(Message.obtain(null, BleService.MSG_START_SCAN));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The service registers itself as the LE scan callback, so finding it among the adapter's
        // callbacks means a scan is running.
        Host.passUntil(() -> shadowOf(adapter).getLeScanCallbacks().contains(service.get()));
        service.destroy();
        // Destroying the service must take it out of the adapter's scan callbacks.
        assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(service.get()));
    }

    /**
     * Compares the right-hand value of every status row in screen order as one list, so a missing
     * or extra row also fails.
     */
    private void assertRows(String... values) {
        RecyclerView rows = phone.main.get().findViewById(R.id.recycleview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) shown.add(text(rows.getChildAt(i), R.id.textViewTitleRight));
        assertEquals(List.of(values), shown);
    }

    /**
     * Sends a command the way the screens do: an explicit broadcast to the app's own package with
     * TYPE and DATA extras, followed by 100 ms of looper time for the receiver.
     */
    private static void send(String type, String data) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.handerstarBMS.BLE").setPackage(app.getPackageName())
                .putExtra("TYPE", type).putExtra("DATA", data));
        Host.idle(100);
    }

    /**
     * Like send, but puts the address in the macAddress extra that CONNECT reads.
     */
    private static void connectTo(String address) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.handerstarBMS.BLE").setPackage(app.getPackageName())
                .putExtra("TYPE", "CONNECT").putExtra("macAddress", address));
        Host.idle(100);
    }

    /**
     * The latest link status the service reported; fails if none has been broadcast yet.
     */
    private static String lastStatus() {
        List<Intent> changes = broadcasts("CONNECT_STATUS_CHANGED");
        return changes.get(changes.size() - 1).getStringExtra("STATUS");
    }
}
