// The start: runs the app under Robolectric, the Android host here (not part of the app).
package com.obmemex.fuelguard.stubs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.DeviceListActivity;
import com.obmemex.fuelguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric, the Android host here, with the stand-in sensor in
 * range, and prints what each screen shows. As a user would, it opens the device list from the
 * Bluetooth icon and taps the sensor, then shows the status screen again. README gives the command;
 * the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        new FuelSensor("UL0001", "00:11:22:33:44:55");
        ActivityController<? extends Activity> main = Host.start();
        Host.idle(100);
        print("Status", main.get());
        main.get().findViewById(R.id.imageViewBLE).performClick();
        ActivityController<DeviceListActivity> list = Host.follow(main, DeviceListActivity.class);
        RecyclerView devices = list.get().findViewById(R.id.recycleDevicelist);
        Host.passUntil(() -> devices.getChildCount() > 0);
        print("Device list", list.get());
        devices.getChildAt(0).performClick();
        Host.passUntil(list.get()::isFinishing);
        Host.back(list, main);
        Host.idle(500);
        print("Status", main.get());
    }

    private static void print(String title, Activity screen) {
        List<String> lines = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), lines);
        System.out.println("== " + title + " ==\n" + String.join("\n", lines) + "\n");
    }

    /** The texts that show, one a line; a list row's texts share a line. */
    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) lines.add(text);
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(list.getChildAt(i), row);
                lines.add("  " + String.join("  ", row));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), lines);
        }
    }
}
