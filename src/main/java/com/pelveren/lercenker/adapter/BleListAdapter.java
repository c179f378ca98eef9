package com.pelveren.lercenker.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.pelveren.lercenker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of BleListDialog: a scanned device's name and address.
 */
public class BleListAdapter extends RecyclerView.Adapter<BleListAdapter.ViewHolder> {

    private final List<BleDevice> mData = new ArrayList<>();

    public void setData(List<BleDevice> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BleDevice device = mData.get(position);
        holder.name.setText(TextUtils.isEmpty(device.getName()) ? device.getMac() : device.getName());
        holder.mac.setText(device.getMac());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mac;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_ble_name);
            mac = itemView.findViewById(R.id.item_ble_mac);
        }
    }
}
