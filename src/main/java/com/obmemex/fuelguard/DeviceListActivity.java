/*
 * Lists nearby BLE devices and asks a Bluetooth service in the same app, by broadcast, to scan and
 * then connect to the tapped device. onCreate sends a STARTSCAN request on the action
 * "com.handerstarBMS.BLE" and registers DATAMsgReceiver for replies on "com.handerstarBMS.DATA". A
 * DEVICE_LIST reply replaces mAll and fills the adapter, and the click listener reads mAll by row
 * position to send a CONNECT request. A CONNECTED status reply closes the activity, and onDestroy
 * unregisters the receiver and cancels the pending progress-bar timer.
 */
package com.obmemex.fuelguard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.bluetooth.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends AppCompatActivity
{
    /**
     * Identifies the location permission request made in checkBluetoothPermission.
     */
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private List<String> deviceList;
    private RecyclerView recyclerView;

    private DATAMsgReceiver BLEReceiever;
    private deviceAdapter mDeviceAdapter;
    private Button exitButton;
    private TextView titleTextview;
    /**
     * Holds the devices from the latest DEVICE_LIST reply; it is replaced as a whole, not merged,
     * and row clicks index into it.
     */
    private ArrayList<BleDevice> mAll = new ArrayList<>();
    private ProgressBar mProgressbar;
    private Handler handler;
    private Runnable r;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // Send a broadcast when the devices list activity is created.
        // Wait for the device list from the broadcast receiever.
        Intent scanIntent = new Intent("com.handerstarBMS.BLE");
        // Limits delivery to receivers in this app's package, so the scan request stays inside the
        // app.
        scanIntent.setPackage(getPackageName());
        scanIntent.putExtra("TYPE","STARTSCAN");
        sendBroadcast(scanIntent);
        mProgressbar = findViewById(R.id.progressbar);

        exitButton = findViewById(R.id.buttonExit);
        titleTextview = findViewById(R.id.TextviewTitle);
        titleTextview.setText(getString(R.string.device));

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set up the RecyclerView
        recyclerView = findViewById(R.id.recycleDevicelist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); // Use LinearLayoutManager for a list

        // deviceList has not been assigned at this point; rows reach the adapter later through
        // addDevices in the receiver.
        mDeviceAdapter = new deviceAdapter(deviceList, new ItemClick(),this);

        recyclerView.setAdapter(mDeviceAdapter);

        mDeviceAdapter.setOnItemClickListener(new deviceAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int i) {
                Intent connectIntent = new Intent("com.handerstarBMS.BLE");
                connectIntent.setPackage(getPackageName());
                connectIntent.putExtra("TYPE","CONNECT");
                // The row position indexes mAll, the same list given to addDevices, so tapping the
                // third row sends the address of mAll.get(2).
                connectIntent.putExtra("macAddress",mAll.get(i).getDeviceAddress());
                sendBroadcast(connectIntent);

                mProgressbar.setVisibility(View.VISIBLE);

                // Hide the progress bar again after 10 seconds
                handler = new Handler(Looper.getMainLooper());
                r = new Runnable() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("device list","progressbar invisible");
                                        mProgressbar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        });
                    }
                };
                // Hides the spinner 10000 ms (10 s) after the tap if no CONNECTED reply has closed
                // the activity first.
                handler.postDelayed(r,10000);
            }
        });

        BLEReceiever = new DATAMsgReceiver();
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("com.handerstarBMS.DATA");
        // RECEIVER_NOT_EXPORTED stops other apps from delivering DATA broadcasts to this receiver.
        registerReceiver(BLEReceiever, dataFilter, Context.RECEIVER_NOT_EXPORTED);
        checkBluetoothPermission();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registerReceiver call in onCreate; removing r stops the delayed hide from
        // running after the activity is gone.
        unregisterReceiver(BLEReceiever);
        if(r!=null) {
            handler.removeCallbacks(r);
        }
        super.onDestroy();
    }

    //---Broadcast receiver for BLE service messages ---
    private class DATAMsgReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // If the device list is obtained, pass the intent
            // to the recycler view.
            if (intent != null)
            {
                final String action = intent.getAction();
                final String intent_type = intent.getStringExtra("TYPE");
                final Bundle extras = intent.getExtras();
                //Populate the recycler views with device addresses and names.
                if(intent_type.equals("DEVICE_LIST"))
                {
                    deviceList = intent.getStringArrayListExtra("DEVICE_LIST");
                    // The cast relies on the service putting an ArrayList of BleDevice under this
                    // key; the parallel DEVICE_LIST string extra is stored but does not feed the
                    // adapter.
                    mAll = (ArrayList<BleDevice>) extras.getSerializable("KEY_LIST_ALLDEVICES");

                    mDeviceAdapter.addDevices(mAll);

                    // A full refresh is requested because the whole device set may have changed.
                    mDeviceAdapter.notifyDataSetChanged();
                }

                // Only a CONNECTED status closes the list; any other status leaves the spinner
                // until the 10-second timer hides it.
                if(intent_type.equals("CONNECT_STATUS_CHANGED")) {
                    final String connectStatus = intent.getStringExtra("STATUS");
                    if (connectStatus.equals("CONNECTED")) {
                        finish();

                    }
                }


            }
        }

    }


    class ItemClick implements deviceAdapter.OnRecyclerItemClickListener {

        @Override
        public void onItemClick(View view, int position) {

        }
    }


    /**
     * Asks for coarse location only when it is not already granted; the scan request in onCreate
     * has been sent by the time this runs.
     */
    private void checkBluetoothPermission()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {

            ActivityCompat.requestPermissions(this, new String[]
                            {Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CODE_ACCESS_COARSE_LOCATION);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();
        // The toolbar home arrow closes the activity; the call still falls through to the
        // superclass handler.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



}
