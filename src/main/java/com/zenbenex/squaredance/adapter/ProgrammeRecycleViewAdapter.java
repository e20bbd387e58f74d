/*
 * Binds sport-library tiles with an image, a label and a check mark for the selected sport, and
 * routes taps either to SportListActivity or to the host's login dialog. The token is read once
 * from SPUtil at construction, so guest or signed-in status is fixed for the adapter's life.
 * Guests, meaning a null token or an empty token while online, may open only sport 26; everyone
 * else needs a network connection.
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

public class ProgrammeRecycleViewAdapter extends RecyclerView.Adapter<ProgrammeRecycleViewAdapter.MyViewHolder>{

    private List<SportItemBean> sportlist;
    private ProgrammeActivity context;
    private String token;

    public ProgrammeRecycleViewAdapter(ProgrammeActivity context, List<SportItemBean> sportlist) {
        this.context = context;
        this.sportlist = sportlist;
        token=SPUtil.getString(context,"token");
    }




    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sport_library, parent,false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {

        // A final local, so each row's listener keeps its own bean even after later binds.
        final SportItemBean sportBean = sportlist.get(i);
        if(!TextUtils.isEmpty(sportBean.getImg())){
            Picasso.with(context).load(sportBean.getImg()).into(holder.item_sport_iv);
        }
        // A row is checked when its id equals the stored msid; 26 is passed to SPUtil.getInt as a
        // third argument, the same id guests are allowed to open.
        if (sportBean.getId()== SPUtil.getInt(x.app(),"msid",26)){
            holder.iv_choose.setVisibility(View.VISIBLE);
        }else {
            holder.iv_choose.setVisibility(View.GONE);
        }
        holder.item_sport_text.setText(sportBean.getLabel());
        holder.item_sport_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty token with no network skips this branch and reaches the offline toast
                // below.
                if (token == null || ("".equals(token)&&T.hasNetwork())) {

                        if (sportBean.getId()==26){
                            Intent intent = new Intent(context, SportListActivity.class);
                            intent.putExtra("id", sportBean.getId());
                            String SportName = sportBean.getLabel();
                            intent.putExtra("video", 0);
                            intent.putExtra("SportName", SportName);
                            intent.putExtra("webViewUrl", sportBean.getInfourl());
                            Log.i("uid", sportBean.getId()+"");
                            // Started for a result with request code 100, the same code used on
                            // the signed-in path.
                            context.startActivityForResult(intent, 100);
                        }else {
                            context.showLoginDialog();
                        }
                } else {
                    if (T.hasNetwork()) {
                        Intent intent = new Intent(context, SportListActivity.class);
                        intent.putExtra("id", sportBean.getId());
                        intent.putExtra("SportName", sportBean.getLabel());
                        intent.putExtra("webViewUrl", sportBean.getInfourl());
                        intent.putExtra("video", 0);
                        Log.i("uid", sportBean.getId()+"");
                        context.startActivityForResult(intent, 100);

                    } else {
                        T.toast("似乎已断开与互联网的连接");
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so the list must be non-null, and changes to it
        // need a notify call before they show.
        return sportlist.size();
    }

    /**
     * A non-static inner class, so each holder also keeps a reference to its adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        private ImageView item_sport_iv,iv_choose;
        private TextView item_sport_text;

        public MyViewHolder(View v) {
            super(v);
            item_sport_iv = (ImageView) v.findViewById(R.id.item_sport_iv);
            iv_choose = (ImageView) v.findViewById(R.id.iv_choose);
            item_sport_text = (TextView) v.findViewById(R.id.item_sport_text);
        }

    }


}
