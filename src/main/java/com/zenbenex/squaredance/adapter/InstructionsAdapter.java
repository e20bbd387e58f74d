/*
 * Turns a list of SportListDBInfo records into list rows. Each row shows the record's name with
 * its first three characters cut off, next to a head image. The image background cycles through
 * five drawables by row position. The constructor copies the given records into the adapter's own
 * list, so later adds or removes on the caller's list are not seen here. getView reuses recycled
 * rows through the ViewHolder stored as the row's tag.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.db.info.SportListDBInfo;

import java.util.ArrayList;
import java.util.List;

public class InstructionsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount returns 0 when the constructor gets an empty list.
	 */
	private List<SportListDBInfo> sportDbInfos = new ArrayList<SportListDBInfo>();

	public InstructionsAdapter(Context context, List<SportListDBInfo> sportDbInfos) {
		this.context = context;
		// Reads size() before copying, so a null list throws NullPointerException here.
		if (sportDbInfos.size() > 0) {
			this.sportDbInfos.addAll(sportDbInfos);
		}
	}

	@Override
	public int getCount() {
		return sportDbInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the record at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates with attachToRoot false because the ListView attaches the returned row
			// itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sportinstructions_list, parent, false);
			holder.iv_sportinstructions_head = (ImageView) convertView.findViewById(R.id.iv_sportinstructions_head);
			holder.tv_sportinstructions_info = (TextView) convertView.findViewById(R.id.tv_sportinstructions_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String namestr = sportDbInfos.get(position).getName();
		// Drops the first three characters, so "abcWarmup" becomes "Warmup". A name shorter than
		// three characters throws StringIndexOutOfBoundsException.
		String newString = namestr.substring(3, namestr.length());
		holder.tv_sportinstructions_info.setText(newString);
		setBackgroud(position, holder);
		return convertView;
	}

	private void setBackgroud(int position, ViewHolder holder) {
		// Picks one of five drawables by position modulo 5. For example, position 7 gives 2, which
		// is list_graph_three. The default case is not reached for non-negative positions.
		switch (position % 5) {
		case 0:
			holder.iv_sportinstructions_head.setBackgroundResource(R.drawable.list_graph_one);
			break;
		case 1:
			holder.iv_sportinstructions_head.setBackgroundResource(R.drawable.list_graph_two);
			break;
		case 2:
			holder.iv_sportinstructions_head.setBackgroundResource(R.drawable.list_graph_three);
			break;
		case 3:
			holder.iv_sportinstructions_head.setBackgroundResource(R.drawable.list_graph_four);
			break;
		case 4:
			holder.iv_sportinstructions_head.setBackgroundResource(R.drawable.list_graph_five);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches the row's two views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		private ImageView iv_sportinstructions_head;
		private TextView tv_sportinstructions_info;
	}
}
