package com.obmemex.fuelguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.stubs.FuelSensor;
import com.obmemex.fuelguard.stubs.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app started as the start starts it, with the stand-in sensor in range, and what a user does. */
class Phone {
    static final String ADDRESS = "00:11:22:33:44:55";
    final FuelSensor sensor = new FuelSensor("UL0001", ADDRESS);
    final ActivityController<? extends Activity> main;

    Phone() throws Exception {
        main = Host.start();
    }

    /** Taps the view with this id on the screen in front and follows to the screen it opens. */
    static <T extends Activity> ActivityController<T> tap(ActivityController<? extends Activity> front, int id, Class<T> type) {
        front.get().findViewById(id).performClick();
        return Host.follow(front, type);
    }

    ActivityController<DeviceListActivity> openDeviceList() throws Exception {
        ActivityController<DeviceListActivity> list = tap(main, R.id.imageViewBLE, DeviceListActivity.class);
        RecyclerView devices = list.get().findViewById(R.id.recycleDevicelist);
        Host.passUntil(() -> devices.getChildCount() > 0);
        return list;
    }

    /** Connects from the device list, as a user does, and comes back to the status screen. */
    void connect() throws Exception {
        ActivityController<DeviceListActivity> list = openDeviceList();
        ((RecyclerView) list.get().findViewById(R.id.recycleDevicelist)).getChildAt(0).performClick();
        Host.passUntil(list.get()::isFinishing);
        Host.back(list, main);
        Host.idle(500);
    }

    static void click(ActivityController<? extends Activity> screen, int id) {
        screen.get().findViewById(id).performClick();
        Host.idle(0);
    }

    static void assertToast(ActivityController<? extends Activity> screen, int message) {
        assertEquals(screen.get().getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the looper until the sensor holds the value, and gives the looper's time then. */
    long whenSensorHolds(int register, int value) {
        for (int i = 0; i < 100 && sensor.getRegister(register) != value; i++) Host.idle(10);
        assertEquals(value, sensor.getRegister(register));
        return SystemClock.uptimeMillis();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(ActivityController<? extends Activity> screen, int id) {
        return text(screen.get().getWindow().getDecorView(), id);
    }

    static void type(ActivityController<? extends Activity> screen, int id, String text) {
        ((TextView) screen.get().findViewById(id)).setText(text);
    }

    /** The app's broadcasts so far with this TYPE, oldest first. */
    static List<Intent> broadcasts(String type) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (type.equals(intent.getStringExtra("TYPE"))) found.add(intent);
        }
        return found;
    }
}
