package com.zenbenex.squaredance.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbenex.squaredance.R;

import java.util.ArrayList;

/**
 * 搜索到的健身单车蓝牙设备列表：名称、地址和配对状态。
 */
public class SearchBluetoothAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<BluetoothDevice> devices;

    public SearchBluetoothAdapter(Activity activity, ArrayList<BluetoothDevice> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    public void refreshData(ArrayList<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_search_bluetooth, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        BluetoothDevice device = devices.get(position);
        holder.nameText.setText(device.getName() == null ? "未知设备" : device.getName());
        holder.addressText.setText(device.getAddress());
        holder.stateText.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? "已配对" : "未配对");
        return convertView;
    }

    private static class ViewHolder {
        private TextView nameText;
        private TextView addressText;
        private TextView stateText;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_search_bluetooth_name);
            addressText = (TextView) view.findViewById(R.id.tv_search_bluetooth_address);
            stateText = (TextView) view.findViewById(R.id.tv_search_bluetooth_state);
            view.setTag(this);
        }
    }
}
