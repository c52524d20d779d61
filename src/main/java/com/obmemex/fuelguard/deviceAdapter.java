/*
 * A RecyclerView adapter that lists Bluetooth devices, showing each device's name above its
 * address. addDevices replaces the adapter's own copy of the list. onBindViewHolder fills each row
 * and forwards a tap on it, as the row's position, to the OnItemClickListener set through
 * setOnItemClickListener.
 */
package com.obmemex.fuelguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.bluetooth.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class deviceAdapter extends RecyclerView.Adapter {
    public int curPosition=-1;
    private List<BleDevice> deviceList = new ArrayList<>();

    /**
     * Replaces the contents rather than appending. Elements are copied into the adapter's own
     * list, so later edits to the caller's list don't change it. Duplicates are kept, and a null
     * list throws NullPointerException. The RecyclerView is not notified here.
     */
    public void addDevices(List<BleDevice> list) {
        if (deviceList != null) {
            deviceList.clear();
        }
        for (BleDevice device : list) {
            deviceList.add(device);
        }
    }

    class Myholder extends RecyclerView.ViewHolder {
        TextView subjectTitle, tvDetail;

        public Myholder(View view) {
            super(view);
            subjectTitle = view.findViewById(R.id.textViewTitleLeft);
            tvDetail = view.findViewById(R.id.textViewDetail);

        }
    }

    public deviceAdapter(List<String> subjectArray, OnRecyclerItemClickListener onRecyclerItemClickListener, Context context) {

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.devicelistlayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Myholder myholder = (Myholder) holder;
        BleDevice item=deviceList.get(position);
        myholder.subjectTitle.setText(item.getDeviceName());
        myholder.tvDetail.setText(item.getDeviceAddress());
        // The listener field is read when the tap happens, so setting it after rows are bound
        // still works. With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return deviceList.size();
    }
    /**
     * This is only the constructor's parameter type. Taps are delivered through
     * OnItemClickListener instead.
     */
    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    private deviceAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(deviceAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped row's adapter position as it was when the row was bound.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

}
