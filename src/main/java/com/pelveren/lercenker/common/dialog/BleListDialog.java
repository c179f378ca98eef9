/*
 * Shows a list of Bluetooth devices in a dialog that closes on an outside touch. Callers push a
 * device list through setData into an adapter the dialog owns, and the RecyclerView is wired to
 * that adapter only when the dialog is first created.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.BleListAdapter;
import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * 蓝牙列表
 * dialog
 */
public class BleListDialog extends AlertDialog {

    private RecyclerView recyclerView;

    private BleListAdapter listAdapter;

    /**
     * The adapter is built here so getListAdapter and setData work before the first show, because
     * onCreate only runs then.
     */
    public BleListDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        listAdapter = new BleListAdapter();
    }

    public BleListAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ble_list);
        recyclerView = findViewById(R.id.dialog_recycler);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(listAdapter);
    }

    public void setData(List<BleDevice> data) {
        listAdapter.setData(data);
        // A full refresh is used because the adapter is handed a whole new list with no record of
        // which rows changed.
        listAdapter.notifyDataSetChanged();
    }

}
