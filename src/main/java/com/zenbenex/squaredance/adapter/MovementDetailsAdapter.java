/*
 * Shows each string of the given list as one text row. The ViewHolder constructor stores itself as
 * the row's tag. getView can then read the holder back from the tag on both new and recycled rows.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbenex.squaredance.R;

import java.util.List;

public class MovementDetailsAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so the caller's changes appear after
	 * notifyDataSetChanged.
	 */
	private List<String> liststr;
	private Context context;

	public MovementDetailsAdapter(Context context, List<String> liststr) {
		this.liststr = liststr;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list gives 0.
		return liststr.size() == 0 ? 0 : liststr.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated with no parent root, so the row is not attached here.
			convertView = View.inflate(context, R.layout.item_movementdetails, null);
			viewHolder = new ViewHolder(convertView);
		}
		// Valid for fresh rows too, because the ViewHolder constructor has just set the tag.
		viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.tv_movementdetails.setText(liststr.get(position));
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_movementdetails;

		public ViewHolder(View convertView) {
			tv_movementdetails = (TextView) convertView.findViewById(R.id.tv_movementdetails_listtext);
			// Registering itself as the tag lets getView treat new and reused rows the same way.
			convertView.setTag(this);
		}
	}
}
