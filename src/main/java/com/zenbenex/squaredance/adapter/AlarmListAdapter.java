package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.AlarmListActivity;
import com.zenbenex.squaredance.bean.AlarmInfo;
import com.zenbenex.squaredance.ui.SwitchButtonView;
import com.zenbenex.squaredance.utils.AlarmUtils;

import java.util.List;

/**
 * 闹钟列表：每行显示时间、重复日期和开关。Tapping a row opens its details, the switch turns the
 * alarm on or off and "删除" asks before deleting; all three go back to AlarmListActivity.
 */
public class AlarmListAdapter extends BaseAdapter {

    private Context context;
    private List<AlarmInfo> alarms;

    public AlarmListAdapter(Context context, List<AlarmInfo> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    public void setData(List<AlarmInfo> alarms) {
        this.alarms = alarms;
    }

    @Override
    public int getCount() {
        return alarms == null ? 0 : alarms.size();
    }

    @Override
    public AlarmInfo getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return alarms.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_alarm_list, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final AlarmInfo alarm = alarms.get(position);
        final AlarmListActivity activity = (AlarmListActivity) context;
        holder.timeText.setText(String.format("%02d:%02d", alarm.getHour(), alarm.getMinute()));
        holder.repeatText.setText(AlarmUtils.getRepeatDays(alarm));
        // The listener is cleared first so that showing a recycled row does not switch its alarm.
        holder.enableSwitch.setOnToggleChangeListener(null);
        holder.enableSwitch.setIsToggleOn(alarm.isEnable());
        holder.enableSwitch.setOnToggleChangeListener(new SwitchButtonView.OnToggleChangeListener() {
            @Override
            public void onChange(boolean isToggleOn) {
                alarm.setEnable(isToggleOn);
                activity.setAlarmEnabled(alarm.getId(), isToggleOn);
            }
        });
        final SwitchButtonView enableSwitch = holder.enableSwitch;
        holder.enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSwitch.setIsToggleOn(!enableSwitch.getIsToggleOn());
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDeleteDialog(alarm.getId());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openAlarmDetail(alarm.getId());
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView timeText;
        private TextView repeatText;
        private SwitchButtonView enableSwitch;
        private TextView deleteText;

        public ViewHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.tv_alarm_item_time);
            repeatText = (TextView) view.findViewById(R.id.tv_alarm_item_repeat);
            enableSwitch = (SwitchButtonView) view.findViewById(R.id.switch_alarm_item_enable);
            deleteText = (TextView) view.findViewById(R.id.tv_alarm_item_delete);
            view.setTag(this);
        }
    }
}
