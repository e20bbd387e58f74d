/*
 * Shows a friends ranking list in a RecyclerView and lets the user like another friend's entry.
 * Each row is bound from a MyFriendJson result bean: name, rank, dance-group name, integral, like
 * count, avatar and a like icon, with ranks 1 to 3 shown as images instead of numbers. Tapping the
 * like area posts the friend's uid to "/DZ". DZCallBack then edits that same bean in the shared
 * list and redraws, so the adapter and the callback both change the list's state. The current user
 * is recognised by comparing the stored "userId" string with each bean's uid.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.MyFriendJson;
import com.zenbenex.squaredance.bean.PointDZJson;
import com.zenbenex.squaredance.ui.ShaderImageView;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class PointRecycleAdapter extends RecyclerView.Adapter<PointRecycleAdapter.ViewHolder> {

    /**
     * Shared with every DZCallBack, which changes its beans in place after a successful like;
     * getItemCount reads its size directly, so the list must not be null.
     */
    private List<MyFriendJson.DataBean.ResultBean> list;
    private Context context;


    public PointRecycleAdapter(List<MyFriendJson.DataBean.ResultBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friends_ranking, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_itempioint_name.setText(list.get(position).getName());
        holder.tv_itempioint_raking.setText(list.get(position).getRank() + "");
        holder.tv_itempioint_squaredance_name.setText(list.get(position).getGcwname());
        holder.tv_itempioint_squaredance_perfect.setText(list.get(position).getIntegral() + "");
        holder.tv_itempioint_squaredance_appreciatenum.setText(list.get(position).getDz() + "");
        String img = list.get(position).getImg();
        // A null or empty img skips loading, so the avatar view is reset to the default icon.
        if (img != null && !img.isEmpty()) {
            Picasso.with(context).load(img).into(holder.iv_itempioint_raking);
        } else {
            // Cancelling first stops a Picasso load still pending from this view's earlier binding
            // from overwriting the default icon when it finishes.
            Picasso.with(context).cancelRequest(holder.iv_itempioint_raking);
            holder.iv_itempioint_raking.setImageResource(R.mipmap.icon);
        }
        // A liked row shows the appreciate icon when either the server flag isdz or the local flag
        // mydz is set; otherwise star_one is shown.
        if (list.get(position).isIsdz()||list.get(position).isMydz()) {
            holder.iv_itempioint_squaredance_appreciate.setImageResource(R.drawable.appreciate);
        } else {
            holder.iv_itempioint_squaredance_appreciate.setImageResource(R.drawable.star_one);
        }

        // Each branch sets the visibility of both the medal image and the rank text, because
        // recycled holders keep whatever the last binding set. For rank 2 the_two is shown and the
        // number hidden; for rank 4 the medal is hidden and the text reads 4.
        if (list.get(position).getRank() == 1) {
            holder.iv_itempioint_top.setVisibility(View.VISIBLE);
            holder.tv_itempioint_raking.setVisibility(View.GONE);
            holder.iv_itempioint_top.setImageResource(R.drawable.the_one);
        } else if (list.get(position).getRank() == 2) {
            holder.iv_itempioint_top.setVisibility(View.VISIBLE);
            holder.tv_itempioint_raking.setVisibility(View.GONE);
            holder.iv_itempioint_top.setImageResource(R.drawable.the_two);
        } else if (list.get(position).getRank() == 3) {
            holder.iv_itempioint_top.setVisibility(View.VISIBLE);
            holder.tv_itempioint_raking.setVisibility(View.GONE);
            holder.iv_itempioint_top.setImageResource(R.drawable.the_three);
        } else {
            holder.iv_itempioint_top.setVisibility(View.GONE);
            holder.tv_itempioint_raking.setVisibility(View.VISIBLE);
            holder.tv_itempioint_raking.setText(list.get(position).getRank() + "");
        }
        // These unbraced nested ifs switch only the user's own row with at least one like to the
        // appreciate icon, overriding the choice made above; for a uid equal to userId with dz 3
        // the icon is appreciate even when isdz is false.
        if (SPUtil.getString(x.app(), "userId").equals(list.get(position).getUid() + ""))
            if (list.get(position).getDz() > 0)
                holder.iv_itempioint_squaredance_appreciate.setImageResource(R.drawable.appreciate);
        holder.rl_itempioint_squaredance_appreciate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*点赞*/
                MyFriendJson.DataBean.ResultBean bean = list.get(position);
                // Self-likes and repeat likes are rejected locally with a toast and never reach
                // the network; isIsdz is checked here but mydz is not.
                if (SPUtil.getString(x.app(), "userId").equals(bean.getUid() + "")) {
                    /*是自己*/
                    T.toast("您不能给自己点赞");
                } else {
                    if (bean.isIsdz()) {
                        T.toast("您已经点过赞了");
                    } else {
                        // The uid goes both in the parameter map and, as a Gson-serialised
                        // MyDzjson, in the body string passed with the device IMEI to
                        // XUtil.md5IntegralPost.
                        Map<String, Object> url = new HashMap<>();
                        url.put("uid", bean.getUid());
                        MyDzjson dzjson = new MyDzjson();
                        dzjson.setUid(bean.getUid());
                        Gson gson = new Gson();
                        String s = gson.toJson(dzjson);
                        // The callback gets the position captured at bind time, so it updates
                        // whichever bean sits at that index when the response arrives.
                        XUtil.md5IntegralPost("/DZ", url, new DZCallBack(list, position),T.getIMEI(), s);
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up every row view once per inflated layout, so each bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_itempioint_raking;
        public TextView tv_itempioint_name;
        public ShaderImageView iv_itempioint_raking;
        public ImageView iv_itempioint_top;
        private RelativeLayout rl_itempioint_squaredance_appreciate;
        public TextView tv_itempioint_squaredance_name;
        public TextView tv_itempioint_squaredance_perfect;
        public TextView tv_itempioint_squaredance_appreciatenum;
        public ImageView iv_itempioint_squaredance_appreciate;


        public ViewHolder(View view) {
            super(view);
            tv_itempioint_raking = (TextView) view.findViewById(R.id.tv_itempioint_raking);
            tv_itempioint_name = (TextView) view.findViewById(R.id.tv_itempioint_name);
            tv_itempioint_squaredance_perfect = (TextView) view.findViewById(R.id.tv_itempioint_squaredance_perfect);
            tv_itempioint_squaredance_name = (TextView) view.findViewById(R.id.tv_itempioint_squaredance_name);
            tv_itempioint_squaredance_appreciatenum = (TextView) view.findViewById(R.id.tv_itempioint_squaredance_appreciatenum);
            iv_itempioint_raking = (ShaderImageView) view.findViewById(R.id.iv_itempioint_raking);
            iv_itempioint_squaredance_appreciate = (ImageView) view.findViewById(R.id.iv_itempioint_squaredance_appreciate);
            iv_itempioint_top = (ImageView) view.findViewById(R.id.iv_itempioint_top);
            rl_itempioint_squaredance_appreciate = (RelativeLayout) view.findViewById(R.id.rl_itempioint_squaredance_appreciate);
        }
    }

    /**
     * Body object for the like request; Gson serialises its single uid field.
     */
    class MyDzjson {
        private int uid;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }

    /**
     * Inner, not static, so notifyDataSetChanged refreshes the enclosing adapter.
     */
    class DZCallBack implements Callback.CommonCallback<String> {
        int position;
        private List<MyFriendJson.DataBean.ResultBean> list;

        public DZCallBack(List<MyFriendJson.DataBean.ResultBean> list, int position) {
            this.list = list;
            this.position = position;
        }

        @Override
        public void onSuccess(String result) {
            Log.i("dz", "onSuccess: "+result);
            Gson gson = new Gson();
            PointDZJson pointDZJson = gson.fromJson(result, PointDZJson.class);
            // Only code 200 changes state: the bean is marked liked, its count goes from n to n +
            // 1, the like cache is cleared and all rows redraw; any other code leaves the row as
            // it was.
            if (pointDZJson.getCode() == 200) {
                list.get(position).setIsdz(true);
                int i = list.get(position).getDz();
                list.get(position).setDz(i + 1);
                CleanCache.cleanDZ();
                notifyDataSetChanged();
            }

        }

        /**
         * Network errors, cancellation and completion are ignored, so a failed request leaves the
         * row unchanged and shows nothing.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }


}
