package com.zenbenex.squaredance.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.ble.central.BluetoothDeviceBean;

import java.util.ArrayList;

/**
 * 搜索到的手环列表：名称、地址、信号强度和连接状态。
 * The list is the fragment's own, so notifyDataSetChanged is enough to refresh it.
 */
public class SearchBraceletAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<BluetoothDeviceBean> devices;

    public SearchBraceletAdapter(Activity activity, ArrayList<BluetoothDeviceBean> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public BluetoothDeviceBean getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_search_bracelet, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        BluetoothDeviceBean bean = devices.get(position);
        holder.nameText.setText(bean.getBluetoothDevice().getName());
        holder.addressText.setText(bean.getBluetoothDevice().getAddress() + "  信号:" + bean.getRssi());
        if (bean.isConnected()) {
            holder.stateText.setText("已连接");
            holder.stateText.setTextColor(Color.parseColor("#2DB7F5"));
        } else {
            holder.stateText.setText("点击连接");
            holder.stateText.setTextColor(Color.parseColor("#999999"));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView nameText;
        private TextView addressText;
        private TextView stateText;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_search_bracelet_name);
            addressText = (TextView) view.findViewById(R.id.tv_search_bracelet_address);
            stateText = (TextView) view.findViewById(R.id.tv_search_bracelet_state);
            view.setTag(this);
        }
    }
}
