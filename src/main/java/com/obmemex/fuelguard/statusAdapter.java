/*
 * A RecyclerView adapter for label/value rows on a status screen. addDevices loads two parallel
 * lists. Row i shows the i-th label on the left and the i-th value on the right, with the arrow
 * icon hidden. Taps are forwarded by position to the OnItemClickListener set through the setter.
 */
package com.obmemex.fuelguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class statusAdapter extends RecyclerView.Adapter {
    public int curPosition=-1;
    private List<String> statusList = new ArrayList<>();
    private List<String> statusValueList = new ArrayList<>();

    /**
     * Clears and refills both lists from copies of the arguments. The two lists are expected to
     * line up index by index, since row i reads entry i from each. A null argument throws
     * NullPointerException.
     */
    public void addDevices(List<String> list,List<String> valueList) {
        if (statusList != null) {
            statusList.clear();
        }
        if (statusValueList != null) {
            statusValueList.clear();
        }

        for (String device : list) {
            statusList.add(device);
        }
        for (String device : valueList) {
            statusValueList.add(device);
        }
    }

    class Myholder extends RecyclerView.ViewHolder {
        TextView subjectTitle, detailTitle;
        ImageView ivRightArrow;

        public Myholder(View view) {
            super(view);
            subjectTitle = view.findViewById(R.id.textViewTitleLeft);
            detailTitle = view.findViewById(R.id.textViewTitleRight);
            ivRightArrow = view.findViewById(R.id.imageViewArrow);

        }
    }

    public statusAdapter(List<String> subjectArray, deviceAdapter.OnRecyclerItemClickListener onRecyclerItemClickListener, Context context) {

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because the RecyclerView adds the row to the parent itself.
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stautslayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Myholder myholder = (Myholder) holder;
        String itemTitle = statusList.get(position);
        String [] array=itemTitle.split(",");
        // The whole label string is shown, commas included.
        myholder.subjectTitle.setText(itemTitle);
        // The row count comes from statusList, so a value list shorter than the label list throws
        // IndexOutOfBoundsException here. For example, with 3 labels and 2 values, row 2 fails.
        myholder.detailTitle.setText(statusValueList.get(position));
        // Set on every bind because views are recycled, so each reused row has its arrow hidden
        // again.
        myholder.ivRightArrow.setVisibility(View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set is ignored. The listener is looked up at click time,
                // not when the row is bound.
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Follows the label list only, so extra entries in the value list are never shown.
        return statusList.size();
    }
    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    private statusAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(statusAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

}
