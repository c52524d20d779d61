/*
 * Starts Bugly crash reporting with the application context when the app process starts, before
 * any activity.
 */
package com.obmemex.fuelguard;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "APPID", true);
    }
}
