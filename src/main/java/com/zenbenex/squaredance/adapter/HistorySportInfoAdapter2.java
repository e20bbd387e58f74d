/*
 * Binds one item_sportlist_completestatus row per DaySportInfo for an AdapterView. Each row shows
 * the values of one entry chosen from that day's list, shows the date only on rows flagged first,
 * and shows a divider on every row but the last. Each getView call inflates and wires a new row
 * instead of reusing convertView, so every widget's visibility starts from the layout as inflated.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.DaySportInfo;
import com.zenbenex.squaredance.bean.GetSportListJson;

import java.util.ArrayList;
import java.util.List;

public class HistorySportInfoAdapter2 extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	ArrayList<DaySportInfo> datalist;
	private String newdate=null;
	private String olddate=null;

	public HistorySportInfoAdapter2(Context context,ArrayList<DaySportInfo> datalist) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.datalist=datalist;
	}
	
	@Override
	public int getCount() {
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed value 0 instead of an item.
		return datalist==null?0:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DaySportInfo daySportInfo = datalist.get(position);

		ViewHolder viewHolder = null;
		// viewHolder 总是为空，所以每次都重新实例化布局
		if (null == viewHolder) {
			viewHolder = new ViewHolder();
			// Passing the parent with false applies the parent's layout params without attaching
			// the row, since the AdapterView adds it itself.
			convertView = mInflater.inflate(R.layout.item_sportlist_completestatus, parent,false);// 根据自定义的条目布局实例化成view对象
			viewHolder.tv_status_datevalue = (TextView) convertView.findViewById(R.id.tv_sportlist_date);// 赋值控件对象
			viewHolder.tv_status_score_text = (TextView) convertView.findViewById(R.id.tv_sportcompletestatus_score_text);// 赋值控件对象
			viewHolder.tv_status_sportId = (TextView) convertView.findViewById(R.id.tv_sportcompletestatus_sportId);// 赋值控件对象
			viewHolder.tv_status_time = (TextView) convertView.findViewById(R.id.tv_sportcompletestatus_time);// 赋值控件对象
			viewHolder.tv_status_integral = (TextView) convertView.findViewById(R.id.tv_sportcompletestatus_integral);// 赋值控件对象
			viewHolder.tv_status_score = (TextView) convertView.findViewById(R.id.tv_sportcompletestatus_score);// 赋值控件对象
			viewHolder.tv_status_perfectlvalue = (TextView) convertView.findViewById(R.id.tv_sportcompletestatus_perfectlvalue);// 赋值控件对象
			viewHolder.view_status_below = convertView.findViewById(R.id.view_sportcompletestatus_below);// 赋值控件对象
			viewHolder.img_status_info=(ImageView)convertView.findViewById(R.id.img_sportcompletestatus_info);// 赋值控件对象
			viewHolder.linlayout_sportcompletestatus_info = (LinearLayout) convertView.findViewById(R.id.llay_sportlist_vis_info);// 赋值控件对象
			convertView.setTag(viewHolder);// 设置标签

		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 获取标签
		}

		/**
		 * 给条目填充数据
         */
		String datevalue=null;
		int integralvalue=0;
		int scorevalue=0;
		String sportIdvalue=null;
		String timevalue=null;
		int perfectlvalue=0;
		    // The loop takes the first entry whose score or integral is above zero; if there is
		    // none, the last entry's values remain. Example: entries (score 0, integral 0), (score
		    // 5, integral 2), (score 3, integral 1) stop at the second, showing 5 and 2. An empty
		    // list leaves the date and name null and every number 0.
		    List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist=datalist.get(position).getDaylist();
		for (int i=0;i<daylist.size();i++){
			integralvalue=daylist.get(i).getIntegral();//公约数
			scorevalue=daylist.get(i).getScore();
			perfectlvalue=daylist.get(i).getPerfect();
			sportIdvalue= daylist.get(i).getMname();
			datevalue=datalist.get(position).getDate();
			timevalue=daylist.get(i).getTime();
			if (scorevalue>0||integralvalue>0){
				break;
			}
		}
        // Only the hiding case is handled because the row was just inflated, so any other
        // visibility is whatever the layout sets.
        if (scorevalue==0&&integralvalue==0){
            viewHolder.img_status_info.setVisibility(View.GONE);
            viewHolder.linlayout_sportcompletestatus_info.setVisibility(View.GONE);
        }
		viewHolder.tv_status_datevalue.setText(datevalue);
		viewHolder.tv_status_integral.setText(""+integralvalue);
		viewHolder.tv_status_score.setText(""+scorevalue);
		viewHolder.tv_status_sportId.setText(sportIdvalue);
		viewHolder.tv_status_time.setText(timevalue);
		viewHolder.tv_status_perfectlvalue.setText(""+perfectlvalue);
		// INVISIBLE rather than GONE hides the last row's divider while keeping its space.
		if(position == datalist.size()-1){
			viewHolder.view_status_below.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.view_status_below.setVisibility(View.VISIBLE);
		}
		newdate=datevalue;
		// The date label is shown only on rows whose DaySportInfo marks them as first.
		if(datalist.get(position).isFirst()){
			viewHolder.tv_status_datevalue.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_status_datevalue.setVisibility(View.GONE);
			olddate=newdate;
		}

		return convertView;
	}
	
	/**
	 * Holds the row's widget references after lookup and is stored as the row's tag.
	 */
	public static class ViewHolder {
		public TextView tv_status_datevalue;
		public TextView tv_status_score_text;
		public TextView tv_status_sportId;
		public TextView tv_status_time;
		public TextView tv_status_integral;
		public TextView tv_status_score;
		public TextView tv_status_perfectlvalue;
		public View view_status_below;
		public ImageView img_status_info;
		public LinearLayout linlayout_sportcompletestatus_info;

	}
	
	
}
