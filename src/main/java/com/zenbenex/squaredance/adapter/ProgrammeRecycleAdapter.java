/*
 * Binds sport-library tiles from SportItemBean entries, loading each image with Picasso and
 * showing a check mark on the selected sport. The selection comes from the stored "msid" int,
 * where 0 falls back to sport id 26. Tapping a tile opens SportListActivity for a result with
 * request code 100, unless the user is a guest picking a sport other than 26; in that case
 * ProgrammeActivity's login dialog is shown. The token is read once when the adapter is built, so
 * this instance does not see a later login.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.ProgrammeActivity;
import com.zenbenex.squaredance.activity.SportListActivity;
import com.zenbenex.squaredance.bean.SportItemBean;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.x;

public class ProgrammeRecycleAdapter extends RecyclerView.Adapter<ProgrammeRecycleAdapter.ProgrammeViewHolder> {

    private List<SportItemBean> sportList;
    private ProgrammeActivity activity;
    /**
     * Overwritten on every bind, so it only holds the last bound row; the click handler reads
     * sportList by position instead.
     */
    private SportItemBean sportBean;
    private String token;


    public ProgrammeRecycleAdapter(List<SportItemBean> sportList, ProgrammeActivity activity) {
        this.sportList = sportList;
        this.activity = activity;
        token= SPUtil.getString(x.app(),"token");
    }

    @Override
    public ProgrammeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sport_library, parent, false);
        ProgrammeViewHolder vh = new ProgrammeViewHolder(view);
        return vh;

    }

    @Override
    public void onBindViewHolder(ProgrammeViewHolder holder, final int position) {

        sportBean = sportList.get(position);
        if (!TextUtils.isEmpty(sportBean.getImg()))
            Picasso.with(x.app()).load(sportBean.getImg()).into(holder.item_sport_iv);
        // With msid 0 only sport 26 is checked; with msid 31 only the sport whose id is 31 is
        // checked. Every branch sets the visibility, which clears state left on recycled views.
        if (SPUtil.getInt(x.app(),"msid")==0){
            if (sportBean.getId()==26){
                holder.iv_choose.setVisibility(View.VISIBLE);

            }else {
                holder.iv_choose.setVisibility(View.GONE);

            }
        }else if (sportBean.getId()==SPUtil.getInt(x.app(),"msid")){
            holder.iv_choose.setVisibility(View.VISIBLE);
        }else {
            holder.iv_choose.setVisibility(View.GONE);
        }
        holder.item_sport_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // A null token counts as a guest; an empty token counts as one only while
                    // online. With an empty token and no network the else branch runs, hasNetwork
                    // is false there, and the offline toast is shown.
                    if (token == null || ("".equals(token)&&T.hasNetwork())) {
                    /*游客*/
                        if (sportList.get(position).getId()==26){
                            // Guests may open only sport 26; the extras match the ones sent on the
                            // signed-in path.
                            Intent intent = new Intent(activity, SportListActivity.class);
                            intent.putExtra("id", sportList.get(position).getId());
                            String SportName = sportList.get(position).getLabel();
                            intent.putExtra("video", 0);
                            intent.putExtra("SportName", SportName);
                            intent.putExtra("webViewUrl", sportList.get(position).getInfourl());
                            Log.i("uid", sportList.get(position).getId()+"");
                            activity.startActivityForResult(intent, 100);
                        }else {
                            activity.showLoginDialog();
                        }
                    } else {
                        // Signed-in users need a network connection to open any sport.
                        if (T.hasNetwork()) {
                            Intent intent = new Intent(activity, SportListActivity.class);
                            intent.putExtra("id", sportList.get(position).getId());
                            intent.putExtra("SportName", sportList.get(position).getLabel());
                            intent.putExtra("webViewUrl", sportList.get(position).getInfourl());
                            intent.putExtra("video", 0);
                            Log.i("uid", sportList.get(position).getId()+"");
                            activity.startActivityForResult(intent, 100);

                        } else {
                            T.toast("似乎已断开与互联网的连接");
                        }
                    }


            }
        });

    }

    @Override
    public int getItemCount() {
        return 0;
    }


    /**
     * Holds the tile image, the check-mark view and the label view for one row.
     */
    public static class ProgrammeViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_sport_iv,iv_choose;
        private TextView item_sport_text;

        public ProgrammeViewHolder(View v) {
            super(v);
            item_sport_iv = (ImageView) v.findViewById(R.id.item_sport_iv);
            iv_choose = (ImageView) v.findViewById(R.id.iv_choose);
            item_sport_text = (TextView) v.findViewById(R.id.item_sport_text);
        }

    }


}
