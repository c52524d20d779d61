// Stand-in for the ultrasonic fuel-level sensor, a Bluetooth LE device (not part of the app).
package com.obmemex.fuelguard.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ultrasonic fuel-level sensor, a Bluetooth LE device, on Robolectric's Bluetooth
 * shadows. It advertises its name to every LE scan, accepts a GATT connection with service ffe0
 * and characteristic ffe1 (write and notify), and keeps a bank of 16-bit Modbus registers for
 * address 0x09. It answers a function 0x03 read from the bank and stores and echoes a function
 * 0x06 write; a frame with a wrong CRC gets no answer. Answers go back through the app's GATT
 * callback as notifications of at most 20 bytes, one reply after another, on the main looper. It
 * reaches the app only through the shadows and that callback.
 */
public class FuelSensor {

    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MODBUS_ADDRESS = 0x09;
    private static final int NAME_REGISTER = 0x0119;
    private static final long ADVERTISING_INTERVAL = 100;
    private static final long CHUNK_DELAY = 10;

    private final int[] registers = new int[0x200];
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGatt> links = new CopyOnWriteArrayList<>();
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private volatile BluetoothGatt link;
    private BluetoothGattCharacteristic characteristic;
    private boolean notifying;
    private long nextNotification;

    /** A sensor in range that advertises the six-character name it keeps in 0x0119 to 0x011B. */
    public FuelSensor(String name, String address) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        registers[0x00FD] = 0x0C00; // firmware 12
        registers[0x00FE] = 85 << 8 | 9; // signal strength, valid signals
        registers[0x00FF] = 1234; // real-time height, tenths
        registers[0x0100] = 1230; // smooth height, tenths
        registers[0x0101] = 650; // temperature, tenths above -40.0
        registers[0x0102] = 3 << 8; // angle, error bits
        registers[0x0104] = 1440; // sonic speed at 5°C
        registers[0x0105] = 1260; // sonic speed at 55°C
        registers[0x0106] = 1; // net address
        registers[0x0108] = 96; // baud rate / 100
        registers[0x0109] = 6; // protocol
        for (int i = 0; i < 3; i++) {
            registers[NAME_REGISTER + i] = name.charAt(2 * i) << 8 | name.charAt(2 * i + 1);
        }
        main.post(this::advertise);
    }

    public int getRegister(int register) {
        return registers[register];
    }

    public void setRegister(int register, int value) {
        registers[register] = value;
    }

    public boolean isConnected() {
        return link != null;
    }

    /** Every client that has asked this sensor for a link, oldest first. */
    public List<BluetoothGatt> getLinks() {
        return links;
    }

    /** Every write that has reached the characteristic, oldest first. */
    public List<byte[]> getReceived() {
        return received;
    }

    /** Sends its name to each running LE scan while it is not connected, every 100 ms. */
    private void advertise() {
        if (link == null) {
            byte[] name = new byte[6];
            for (int i = 0; i < 3; i++) {
                name[2 * i] = (byte) (registers[NAME_REGISTER + i] >> 8);
                name[2 * i + 1] = (byte) registers[NAME_REGISTER + i];
            }
            shadowOf(device).setName(new String(name));
            byte[] record = new byte[name.length + 2];
            record[0] = (byte) (name.length + 1);
            record[1] = 0x09; // complete local name
            System.arraycopy(name, 0, record, 2, name.length);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, record);
            }
        }
        main.postDelayed(this::advertise, ADVERTISING_INTERVAL);
    }

    /** Called on each connectGatt to this device: offers the service and accepts the link. */
    private void accept(BluetoothGatt gatt) {
        links.add(gatt);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFY_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        main.postDelayed(() -> {
            if (shadow.isClosed()) return; // the app gave up on this client before the link came up
            link = gatt;
            notifying = false;
            shadow.notifyConnection(device.getAddress());
        }, 50);
    }

    /** Sits between the shadow and the app's callback to see what the app sends. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) link = null;
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
            byte[] frame = written.getValue().clone();
            received.add(frame);
            app.onCharacteristicWrite(gatt, written, status);
            byte[] reply = answer(frame);
            if (reply != null) send(gatt, app, reply);
        }
    }

    /** The Modbus answer to a frame, or null when the frame gets none. */
    private byte[] answer(byte[] frame) {
        int n = frame.length;
        if (n != 8 || frame[0] != MODBUS_ADDRESS || crc(frame, n - 2) != ((frame[n - 1] & 0xFF) << 8 | (frame[n - 2] & 0xFF))) {
            return null;
        }
        int register = (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF);
        int value = (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF);
        if (frame[1] == 0x06 && register < registers.length) {
            registers[register] = value;
            return frame;
        }
        if (frame[1] != 0x03 || register + value > registers.length) return null;
        byte[] reply = new byte[4 + 2 * value + 2];
        System.arraycopy(frame, 0, reply, 0, 4);
        for (int i = 0; i < value; i++) {
            reply[4 + 2 * i] = (byte) (registers[register + i] >> 8);
            reply[5 + 2 * i] = (byte) registers[register + i];
        }
        int crc = crc(reply, reply.length - 2);
        reply[reply.length - 2] = (byte) crc;
        reply[reply.length - 1] = (byte) (crc >> 8);
        return reply;
    }

    /** Notifies the reply in chunks of at most 20 bytes, after any reply still being sent. */
    private void send(BluetoothGatt gatt, BluetoothGattCallback app, byte[] reply) {
        for (int i = 0; i < reply.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20));
            nextNotification = Math.max(nextNotification, SystemClock.uptimeMillis()) + CHUNK_DELAY;
            main.postAtTime(() -> {
                if (link != gatt || !notifying) return;
                characteristic.setValue(chunk);
                app.onCharacteristicChanged(gatt, characteristic, chunk);
            }, nextNotification);
        }
    }

    /** CRC-16/Modbus of the first length bytes. */
    private static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
