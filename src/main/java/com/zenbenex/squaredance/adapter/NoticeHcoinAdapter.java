/*
 * Renders the same notice records as NoticeAdapter, but switches on the raw type value and
 * inflates a new row on every call. Type 4 builds a credit row from the hcoin count and the name
 * parsed from the JSON content. Type 5 builds an event row from the sender name, the creation time
 * and the JSON end time, and type 1 builds a system row from the time and the plain content. Each
 * new row gets a holder tag, but getView never reads convertView, so rows are not reused. For any
 * other type no case matches and the method returns the convertView it was given.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.NewNoticeJsonInfo;
import com.zenbenex.squaredance.bean.ContentInfo;

import java.util.List;

public class NoticeHcoinAdapter extends BaseAdapter {
    private Context context;
    private List<NewNoticeJsonInfo.DataBean.ResultBean> list;


    /**
     * Holds the three text views of a system (type 1) row.
     */
    static class NoticeHolderSystem {
        private TextView tv_notice_systemtime;
        private TextView tv_tongzhi_system;
        private TextView tv_notice_adapter_systemremind;
    }


    /**
     * Holds the four text views of an event (type 5) row.
     */
    static class NoticeHolderEvent {
        private TextView tv_notice_name;
        private TextView tv_notice_starttime;
        private TextView tv_notice_endtime;
        private TextView tv_tongzhi_accept;
    }

    /**
     * Holds the five text views of a credit (type 4) row.
     */
    static class NoticeHolderHcoin {

        private TextView tv_notice_Hcoin_all;
        private TextView tv_time;
        private TextView tv_notice_hcoin_list;
        private TextView tv_notice_hcoin_name;
        private TextView tv_accept;


    }


    public NoticeHcoinAdapter(Context context, List<NewNoticeJsonInfo.DataBean.ResultBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeHolderSystem noticeHolderSystem;
        NoticeHolderHcoin notice;
        NoticeHolderEvent noticeHolderEvent;
        int type = list.get(position).getType();

        // Only the values 4, 5 and 1 have cases.
        switch (list.get(position).getType()) {


            case 4:

                notice = new NoticeHolderHcoin();
                // Passing the parent with attachToRoot false gives the row the parent's layout
                // params and leaves adding it to the ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_chufang, parent, false);
                notice.tv_accept = (TextView) convertView.findViewById(R.id.tv_accept);
                notice.tv_notice_Hcoin_all = (TextView) convertView.findViewById(R.id.tv_notice_Hcoin_all);
                // In this layout the time view is tv_notice_time, not tv_time.
                notice.tv_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
                notice.tv_notice_hcoin_list = (TextView) convertView.findViewById(R.id.tv_notice_hcoin_list);
                notice.tv_notice_hcoin_name = (TextView) convertView.findViewById(R.id.tv_notice_hcoin_name);


                convertView.setTag(notice);
                String noticeTime = list.get(position).getCtime().substring(0, 19);



                // The character at index 10 is replaced wherever it occurs, so yyyy-MM-ddTHH:mm:ss
                // becomes yyyy-MM-dd HH:mm:ss.
                String newTime = noticeTime.replace(noticeTime.substring(10, 11), " ");
                notice.tv_time.setText(newTime);
                Gson gson = new Gson();
                String content = list.get(position).getContent();
                //处方通知
                ContentInfo noticeContentBen = gson.fromJson(content, ContentInfo.class);
                String name = noticeContentBen.getName();
                // Concatenation turns the numeric hcoin into text, e.g. 30 → "30".
                String time =  "" + list.get(position).getHcoin()  ;
                String byte9 = "一";
                // The notice_Hcoin_all resource is formatted with time as its first argument and
                // byte9 as its second.
                String noticeHcoin = context.getApplicationContext().getResources().getString(R.string.notice_Hcoin_all,time,byte9);
                String.format(noticeHcoin, "1", "4");
                notice.tv_notice_Hcoin_all.setText(noticeHcoin);
                Log.i("getContent()",list.get(position).getContent());


                String name1 = list.get(position).getSendname();

                String s = name1+"fdafadfadfafaaz";
                SpannableStringBuilder style=new SpannableStringBuilder(s);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.notice_chufang)),7,12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); //设置指定位置文字的前景颜色


                // The row's name comes from the "name" key of the parsed JSON content, not from
                // the sender.
                notice.tv_notice_hcoin_name.setText(name);


                // For hcoin 30 this shows "+30H币".
                String str = "+"+time+"H币";
                notice.tv_notice_hcoin_list.setText(str);


                break;
            case 5:
                noticeHolderEvent = new NoticeHolderEvent();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_huodong, parent, false);
                noticeHolderEvent.tv_notice_name = (TextView) convertView.findViewById(R.id.tv_notice_name);
                noticeHolderEvent.tv_notice_starttime = (TextView) convertView.findViewById(R.id.tv_notice_starttime);
                noticeHolderEvent.tv_notice_endtime = (TextView) convertView.findViewById(R.id.tv_notice_endtime);
                noticeHolderEvent.tv_tongzhi_accept = (TextView) convertView.findViewById(R.id.tv_tongzhi_accept);

                convertView.setTag(noticeHolderEvent);

                //活动信息
                noticeHolderEvent.tv_notice_name.setText("活动名称："+list.get(position).getSendname());
                // The start label shows the raw ctime, not cut or reformatted; the end time comes
                // from the JSON content.
                noticeHolderEvent.tv_notice_starttime.setText("开始时间："+list.get(position).getCtime());
                ContentInfo eventContent = new Gson().fromJson(list.get(position).getContent(), ContentInfo.class);
                noticeHolderEvent.tv_notice_endtime.setText("结束时间："+eventContent.getETime());

                // Status 1 gives an enabled "已参加"; any other status gives a disabled "未参加".
                if (list.get(position).getStatus() == 1) {

                    noticeHolderEvent.tv_tongzhi_accept.setText("已参加");

                    noticeHolderEvent.tv_tongzhi_accept.setEnabled(true);
                } else {
                    noticeHolderEvent.tv_tongzhi_accept.setText("未参加");
                    noticeHolderEvent.tv_tongzhi_accept.setEnabled(false);
                }
                break;

            case 1:
                noticeHolderSystem = new NoticeHolderSystem();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_xitong, parent, false);
                noticeHolderSystem.tv_notice_systemtime = (TextView) convertView.findViewById(R.id.tv_notice_item_system_time);
                noticeHolderSystem.tv_tongzhi_system = (TextView) convertView.findViewById(R.id.tv_notice_item_xitong);
                noticeHolderSystem.tv_notice_adapter_systemremind = (TextView) convertView.findViewById(R.id.tv_notice_adapter_systemremind);
                String ctime = list.get(position).getCtime().substring(0, 19);
                // Unlike the type 4 branch, this replaces the literal "T" wherever it appears in
                // the first 19 characters.
                String systemTime = ctime.replace("T", " ");
                noticeHolderSystem.tv_notice_systemtime.setText(systemTime);
                String s1 = list.get(position).getContent();
                noticeHolderSystem.tv_tongzhi_system.setText(s1);


                break;

        }

        // Holds the new row for types 1, 4 and 5; for any other type it is the view passed in.
        return convertView;
    }

}
