/*
 * Binds notice records to a ListView, using three row layouts picked by each record's type: 4 gets
 * the credit layout, 5 the event layout, and any other value the system layout. getViewTypeCount
 * and getItemViewType together make the ListView hand back a recycled row only to a record of the
 * same kind. getView asks getItemViewType for that kind and fills the row through
 * CommonViewHolder. Every branch cuts the creation time to its first 19 characters and turns the
 * date/time separator into a space.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.ContentInfo;
import com.zenbenex.squaredance.bean.NewNoticeJsonInfo;
import com.zenbenex.squaredance.utils.CommonViewHolder;

import java.util.List;

import org.xutils.x;

public class NoticeAdapter extends BaseAdapter {
    LinearLayout linearLayout = null;
    /**
     * ListView requires every value from getItemViewType to lie in 0 to VIEW_TYPE - 1, so
     * TYPE_1..TYPE_3 are 0, 1 and 2.
     */
    final int VIEW_TYPE = 3;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    /**
     * Held by reference, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    List<NewNoticeJsonInfo.DataBean.ResultBean> notices;
    Context mContext;

    private TextView tv_notice_Hcoin_list;
    /**
     * These two fields are overwritten each time a credit or event row is bound, so they point at
     * the views of the row bound most recently.
     */
    private TextView tv_notice;
    private TextView tv_accept;


    TextView tex;
    LayoutInflater inflater;

    public NoticeAdapter(Context context, List<NewNoticeJsonInfo.DataBean.ResultBean> notices) {
        this.notices = notices;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        // Both arms yield the list size; a null list throws here.
        return notices.size() == 0 ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the notice record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public int getItemViewType(int position) {

        // Maps the raw type to a view kind, e.g. 4 → TYPE_2 (1), 5 → TYPE_3 (2), and 1 or any
        // other value → TYPE_1 (0).
        int type = notices.get(position).getType();
        Log.i("position1", type + "");
        if (type == 4) {
            return TYPE_2;
        } else if (type == 5) {
            return TYPE_3;
        } else {
            return TYPE_1;
        }
    }


    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {

            case TYPE_1:
                // The recycled convertView, the application context from x.app() and the layout go
                // to CommonViewHolder; the row to return is read back from its convertView field.
                CommonViewHolder cvh_xitong = CommonViewHolder.getCVH(convertView, x.app(), R.layout.item_notice_xitong);

                // 通知系统文本
                cvh_xitong.getView(R.id.tv_notice_item_xitong, TextView.class).setText(notices.get(position).getContent());
                // 通知系统时间
                String noticeTime_xitong = notices.get(position).getCtime().substring(0, 19);
                // replace swaps every occurrence of the character found at index 10, so
                // yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss; a ctime shorter than 19
                // characters throws StringIndexOutOfBoundsException.
                String replace = noticeTime_xitong.replace(noticeTime_xitong.substring(10, 11), " ");
                cvh_xitong.getView(R.id.tv_time, TextView.class).setText(replace);
                convertView = cvh_xitong.convertView;

                break;

            case TYPE_2:
                CommonViewHolder cvh = CommonViewHolder.getCVH(convertView, x.app(), R.layout.item_notice_chufang);


                //处方所得H币的时间
                String noticeTime = notices.get(position).getCtime().substring(0, 19);
                String newTime = noticeTime.replace(noticeTime.substring(10, 11), " ");
                cvh.getView(R.id.tv_time, TextView.class).setText(newTime);
                tv_notice = cvh.getView(R.id.tv_notice_Hcoin_all, TextView.class);

                tv_accept = cvh.getView(R.id.tv_accept, TextView.class);

                String time = "50";
                String num = "4";

                // The positional specifiers put time in %1$s and num in %2$s.
                String noticeHcoin = String.format("您本次活动共过得%1$sH币,完成了%2$s个活动如下：", time, num);
                tv_notice.setText(noticeHcoin);

                // Both branches set visibility, so a recycled row never keeps the state of the
                // record it showed before; only status 1 hides the accept label.
                if (notices.get(position).getStatus() == 1) {
                    tv_accept.setVisibility(View.GONE);
                } else {
                    tv_accept.setVisibility(View.VISIBLE);
                }

                convertView = cvh.convertView;


                break;

            case TYPE_3:
                // 第三种布局

                CommonViewHolder cvh_huodong = CommonViewHolder.getCVH(convertView, x.app(), R.layout.item_notice_huodong);
                tv_notice = cvh_huodong.getView(R.id.tv_notice_endtime, TextView.class);
                String noticeTime_huodong = notices.get(position).getCtime().substring(0, 19);
                String replace_344343 = noticeTime_huodong.replace(noticeTime_huodong.substring(10, 11), " ");


                Gson gson = new Gson();
                String content = notices.get(position).getContent();
                // The content field holds JSON that is parsed into name, start time and end time;
                // malformed JSON makes Gson throw.
                ContentInfo contentInfo = gson.fromJson(content, ContentInfo.class);
                String name = contentInfo.getName();
                String sTime = contentInfo.getSTime();
                String eTime = contentInfo.getETime();

                cvh_huodong.getView(R.id.tv_time, TextView.class).setText(replace_344343);
                cvh_huodong.getView(R.id.tv_notice_name, TextView.class).setText("活动名称：" + name);
                cvh_huodong.getView(R.id.tv_notice_starttime, TextView.class).setText("开始时间：" + sTime);
                cvh_huodong.getView(R.id.tv_notice_endtime, TextView.class).setText("结束时间：" + eTime);
                //accept_huodong
                tv_accept = cvh_huodong.getView(R.id.tv_tongzhi_accept, TextView.class);


                // Status 1 shows "已参加" with the label enabled; any other status shows "未参加" with
                // it disabled.
                if (notices.get(position).getStatus() == 1) {

                    tv_accept.setText("已参加");
                    tv_accept.setEnabled(true);
                } else {
                    tv_accept.setText("未参加");


                    tv_accept.setEnabled(false);

                }
                convertView = cvh_huodong.convertView;

                break;


        }


        // getItemViewType yields only 0, 1 or 2, so one of the three cases has always replaced
        // convertView by this point.
        return convertView;


    }
}
