/*
 * Supplies an AdapterView with one item_hb_list row per MyHbInfo record, showing its time, coin
 * amount, description and an optional name. Row views are reused through a ViewHolder that caches
 * the four TextViews and is kept in the view's tag.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.MyHbInfo;

import java.util.List;

public class CoinAdapter extends BaseAdapter {

    private List<MyHbInfo> hbInfos;
    private Context context;

    public CoinAdapter(Context context, List<MyHbInfo> hbInfos) {
        this.hbInfos = hbInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Both branches yield size(), so the count is the list length; a null list throws here.
        return hbInfos.size() == 0 ? 0 : hbInfos.size() ;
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_hb_list, null);
            holder = new ViewHolder(convertView);
        }
        // Runs for new and reused rows alike: the ViewHolder constructor stores itself as the tag,
        // so a freshly inflated row returns the holder just built.
        holder = (ViewHolder) convertView.getTag();

        final MyHbInfo myHbInfo = hbInfos.get(position);
        // Slashes become dashes, so a time of "a/b/c" shows as "a-b-c".
        String DateTime = myHbInfo.getTime().replace("/", "-");
        holder.tv_date.setText(DateTime);
        holder.tv_hb.setText(myHbInfo.getHcoin()+"H币");
        String sm = myHbInfo.getSm();
        holder.tv_sm.setText(sm);
        if (myHbInfo.getAname()==null||myHbInfo.getAname().isEmpty()){
            holder.tv_aname.setVisibility(View.GONE);
        }else {
            holder.tv_aname.setVisibility(View.VISIBLE);
            holder.tv_aname.setText(myHbInfo.getAname());
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_date;
        private TextView tv_hb;
        private TextView tv_sm;
        private TextView tv_aname;

        public ViewHolder(View view) {
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_hb = (TextView) view.findViewById(R.id.tv_hb);
            tv_sm = (TextView) view.findViewById(R.id.tv_hb_sm);
            tv_aname = (TextView) view.findViewById(R.id.tv_aname);
            view.setTag(this);
        }
    }
}
