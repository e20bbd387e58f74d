/*
 * Binds a list of SportItemBean entries to item_sport_library rows, one row per element. getView
 * loads each item's image with Picasso and writes its label. It shows the iv_choose marker only on
 * rows whose id matches the int stored under "msid", or id 26 when that stored value is 0.
 */
package com.zenbenex.squaredance.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.SportItemBean;
import com.zenbenex.squaredance.utils.CommonViewHolder;
import com.zenbenex.squaredance.utils.SPUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SportLibraryAdapter extends BaseAdapter{

    /**
     * Overwritten on every getView call, so it only reflects the row currently being bound and
     * carries no state between rows.
     */
    private SportItemBean sportBean;
    private List<SportItemBean> sportList;
    ImageOptions options = new ImageOptions.Builder().setUseMemCache(true).build();

    public SportLibraryAdapter(List<SportItemBean> sportList){
        this.sportList = sportList;
    }

    @Override
    public int getCount() {
        return sportList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommonViewHolder holder = CommonViewHolder.getCVH(view, x.app(), R.layout.item_sport_library);

        sportBean = sportList.get(i);
        // An empty image URL cancels any pending Picasso load on this view and clears its
        // drawable, so a reused row neither keeps nor later receives the previous item's image.
        if (!TextUtils.isEmpty(sportBean.getImg())){
            Picasso.with(x.app()).load(sportBean.getImg()).into(holder.getView(R.id.item_sport_iv, ImageView.class));
        }else{
            Picasso.with(x.app()).cancelRequest(holder.getView(R.id.item_sport_iv, ImageView.class));
            holder.getView(R.id.item_sport_iv, ImageView.class).setImageDrawable(null);
        }
        holder.getView(R.id.item_sport_text, TextView.class).setText(sportBean.getLabel());
        holder.getView(R.id.item_text, TextView.class).setText("8.4");

        // The stored value is read from SPUtil for every row; all rows that don't match hide the
        // marker with GONE, so it takes no space.
        if(SPUtil.getInt(x.app(), "msid") == 0){
            if(sportBean.getId() == 26 ){
                holder.getView(R.id.iv_choose, ImageView.class).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.iv_choose, ImageView.class).setVisibility(View.GONE);
            }
        }else{
            if(sportBean.getId() == SPUtil.getInt(x.app(), "msid")){
                holder.getView(R.id.iv_choose, ImageView.class).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.iv_choose, ImageView.class).setVisibility(View.GONE);
            }
        }

        return holder.convertView;
    }
}
