/*
 * Shows a list of comma-separated title and detail strings in a RecyclerView, with a header layout
 * for row 0 and a row layout for every later row. addDevices fills the backing list,
 * onBindViewHolder splits each entry into the two text views, and the row whose position equals
 * curPosition shows its background view. Row clicks are passed by position to the listener set
 * with setOnItemClickListener.
 */
package com.obmemex.fuelguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CustomTankAdapter extends RecyclerView.Adapter {
    private OnItemClickListener listener;
    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted until
     * setSelectedRow is called.
     */
    public int curPosition = -1;
    private List<String> deviceList = new ArrayList<>();

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces the contents in order rather than appending; a null list throws when the loop
     * iterates it.
     */
    public void addDevices(List<String> list) {
        if (this.deviceList != null ) this.deviceList.clear();
        for (String str : list) {
            this.deviceList.add(str);
        }
    }

    public CustomTankAdapter(List<String> list, final OnRecyclerItemClickListener onRecyclerItemClickListener, final Context context) {

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customtankheader, parent, false));
        }
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customtank, parent, false));
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Myholder myholder = (Myholder) holder;
        // An entry such as "Tank A,200 L" gives title "Tank A" and detail "200 L"; an entry
        // without a comma has no split[1] and throws.
        String[] split = this.deviceList.get(position).split(",");
        myholder.subjectTitle.setText(split[0]);
        myholder.tvDetail.setText(split[1]);
        // Row 0 is the header, so its background view is left as inflated.
        if (position > 0) {
            if (this.curPosition == position) {
                myholder.bgView.setVisibility(View.VISIBLE);
            } else {
                myholder.bgView.setVisibility(View.INVISIBLE);
            }
        }
        // The position is captured when the row is bound, so a click reports that bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CustomTankAdapter.this.listener != null) {
                    CustomTankAdapter.this.listener.onClick(position);
                }
            }
        });
    }

    public int getItemCount() {
        return this.deviceList.size();
    }

    public int getCurrentSelectedRow() {
        return this.curPosition;
    }

    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void setSelectedRow(int val) {
        // Only stores the value; a row's highlight changes when that row is next bound.
        curPosition=val;
    }

    class Myholder extends RecyclerView.ViewHolder {
        View bgView;
        TextView subjectTitle;
        TextView tvDetail;

        public Myholder(View view) {
            super(view);
            this.subjectTitle = view.findViewById(R.id.textViewTitleLeft);
            this.tvDetail = view.findViewById(R.id.textViewDetail);
            this.bgView = view.findViewById(R.id.viewBg);
        }
    }
}
