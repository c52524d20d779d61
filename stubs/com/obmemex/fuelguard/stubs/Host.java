// Stand-in for the Android system and its user, on Robolectric (not part of the app).
package com.obmemex.fuelguard.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obmemex.fuelguard.bluetooth.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the Android system around the app, on Robolectric: it does what the phone and its
 * user do and no more. It creates BleService and hands its binder to MainActivity's bind, starts
 * the launcher activity from the manifest, grants the permissions that the app asks for, starts
 * the screens that the app asks for and brings the one below back when the top one finishes.
 */
public class Host {

    /** Starts the app as its launcher icon does, with Bluetooth on. */
    public static ActivityController<? extends Activity> start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        Intent bind = new Intent(app, BleService.class);
        BleService service = Robolectric.buildService(BleService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleService.class), service.onBind(bind));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> main = Robolectric.buildActivity(launcher, launch).setup();
        // The user answers the permission prompt with yes to all, and the prompt closes.
        String[] asked = shadowOf(main.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        shadowOf(main.get()).getNextStartedActivity();
        idle(0);
        return main;
    }

    /** Starts the screen that the one in front asked for, with that one paused behind it. */
    public static <T extends Activity> ActivityController<T> follow(
            ActivityController<? extends Activity> front, Class<T> type) {
        Intent intent = shadowOf(front.get()).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new IllegalStateException("the app started " + intent.getComponent());
        }
        front.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Once the top screen has finished, closes it and brings the one below back. */
    public static void back(ActivityController<? extends Activity> top, ActivityController<? extends Activity> below) {
        top.pause().stop().destroy();
        below.resume();
        idle(0);
    }

    /**
     * Lets time pass, 50 ms of real time for the app's java.util.Timer threads and 50 ms of the
     * main looper's clock at a time, until done holds or 5 s of real time have gone.
     */
    public static void passUntil(BooleanSupplier done) throws InterruptedException {
        idle(0);
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    public static void idle(long looperMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(looperMillis));
    }
}
