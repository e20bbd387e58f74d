/*
 * Binds a RecyclerView with one item_sportlist_completestatus row per DaySportInfo and opens
 * MovementDetailsActivity when a row that shows the detail icon is tapped. onBindViewHolder picks
 * one entry from the day's list and writes its values into the row. The click handler reads those
 * values back from the row's TextViews and sends them as intent extras, together with the names of
 * every entry that day. The listener is attached once per holder, so the tapped position is looked
 * up when the click happens.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.MovementDetailsActivity;
import com.zenbenex.squaredance.bean.DaySportInfo;
import com.zenbenex.squaredance.bean.GetSportListJson;

import java.util.ArrayList;
import java.util.List;

public class HistorySportRecyclerAdapter extends RecyclerView.Adapter<HistorySportRecyclerAdapter.HistorySportHolderView>{
    private Context context;
    private ArrayList<DaySportInfo> cachepartdate;
    private String newdate=null;
    private String olddate=null;
    /**
     * Names of all entries for the most recently clicked day; it is replaced with a new list on
     * each click and passed to the detail screen.
     */
    private ArrayList<String> list;

    public HistorySportRecyclerAdapter(Context context, ArrayList<DaySportInfo> cachepartdate) {
        super();
        this.context=context;
        this.cachepartdate = cachepartdate;
    }

    @Override
    public HistorySportHolderView onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_sportlist_completestatus,parent,false);
        final HistorySportHolderView holderview=new HistorySportHolderView(view);
        // One listener per created holder; it survives rebinding, so it cannot rely on a position
        // captured at bind time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前点击条目的位置
                int position = holderview.getAdapterPosition();
                // NO_POSITION means the holder is not currently tied to an adapter item, for
                // example while it is being removed, so the click is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                list=new ArrayList<String>();//用来存放当前天的名称
                List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist=cachepartdate.get(position).getDaylist();
                // Collects getAname of every entry that day, including entries whose score and
                // integral are both zero.
                for (int j = 0;j<daylist.size();j++ ) {
                    list.add (daylist.get (j).getAname ());//获得当前天的比赛项目名称
                    if (daylist.get (j).getIntegral ()==0&&daylist.get (j).getScore ()==0){//如果公约数和积分这两个参数为0的话，是无效比赛项目
                    }
                }


                // onBindViewHolder hides this icon exactly when the chosen entry has zero score
                // and zero integral, so only rows with a nonzero value open the details.
                if (((ImageView)v.findViewById (R.id.img_sportcompletestatus_info)).getVisibility ()!=View.GONE){//查看详情图标不是隐藏，才可以点击
                    TextView tv_status_time=(TextView) v.findViewById(R.id.tv_sportcompletestatus_time);//赛事时间
                    TextView tv_status_integral=(TextView) v.findViewById(R.id.tv_sportcompletestatus_integral);//公约数
                    TextView tv_status_perfectlvalue=(TextView) v.findViewById(R.id.tv_sportcompletestatus_perfectlvalue);
                    TextView tv_status_score=(TextView) v.findViewById(R.id.tv_sportcompletestatus_score);//积分
                    TextView tv_status_sportId=(TextView) v.findViewById(R.id.tv_sportcompletestatus_sportId);//比赛项目
                    Intent intent = new Intent (context,MovementDetailsActivity.class);
                    // NEW_TASK allows startActivity from a context that is not an Activity;
                    // EXCLUDE_FROM_RECENTS keeps the started activity out of the recent-apps list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extras are the strings already displayed in the row, so "integral" and
                    // "score" arrive as decimal text, not as numbers.
                    intent.putExtra("position", position);
                    intent.putExtra("name",tv_status_sportId.getText ().toString ());
                    intent.putExtra("time",tv_status_time.getText ().toString ());
                    intent.putExtra("perfect",tv_status_perfectlvalue.getText ().toString ());
                    intent.putExtra("integral",tv_status_integral.getText ().toString ());
                    intent.putExtra("score",tv_status_score.getText ().toString ());
                    intent.putStringArrayListExtra ("namestr",list);
                    context.startActivity (intent);//跳转到详情页面
                }

            }
        });

        return holderview;
    }

    @Override
    public void onBindViewHolder(HistorySportHolderView holder, int position) {
        DaySportInfo daySportInfo=cachepartdate.get(position);
        String datevalue=null;//日期
        int integralvalue=0;//公约数
        int scorevalue=0;//积分
        String sportIdvalue=null;//比赛项目
        String timevalue=null;//赛事时间
        int perfectlvalue=0;
        // Takes the first entry with a score or integral above zero, otherwise the last entry.
        // Example: (score 0, integral 0), (score 4, integral 0) stops at the second because 4 > 0.
        // An empty list leaves the date and name null, every number 0, and the detail icon hidden.
        List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist=cachepartdate.get(position).getDaylist();
        for (int i=0;i<daylist.size();i++){
            integralvalue=daylist.get(i).getIntegral();//公约数
            scorevalue=daylist.get(i).getScore();//积分
            perfectlvalue=daylist.get(i).getPerfect();
            sportIdvalue= daylist.get(i).getMname();//比赛项目
            datevalue=cachepartdate.get(position).getDate();//日期
            timevalue=daylist.get(i).getTime();//赛事时间
            if (scorevalue>0||integralvalue>0){
                break;
            }
        }
        // Both branches set visibility because recycled holders may still carry the state of
        // another day.
        if (scorevalue==0&&integralvalue==0){//公约数和积分都为0，没有查看详情按钮
            holder.img_status_info.setVisibility(View.GONE);
            holder.linlayout_sportcompletestatus_info.setVisibility(View.GONE);
        }else{
            holder.img_status_info.setVisibility(View.VISIBLE);
            holder.linlayout_sportcompletestatus_info.setVisibility(View.VISIBLE);
        }
        holder.tv_status_datevalue.setText(datevalue);
        holder.tv_status_integral.setText(""+integralvalue);
        holder.tv_status_score.setText(""+scorevalue);
        holder.tv_status_sportId.setText(sportIdvalue);
        holder.tv_status_time.setText(timevalue);
        holder.tv_status_perfectlvalue.setText(""+perfectlvalue);
        // INVISIBLE hides the last row's divider but keeps its space.
        if(position == cachepartdate.size()-1){
            holder.view_status_below.setVisibility(View.INVISIBLE);
        }else{
            holder.view_status_below.setVisibility(View.VISIBLE);
        }
        newdate=datevalue;
        // The date label appears only on rows whose DaySportInfo is marked first.
        if(cachepartdate.get(position).isFirst()){
            holder.tv_status_datevalue.setVisibility(View.VISIBLE);
        }else{
            holder.tv_status_datevalue.setVisibility(View.GONE);
            olddate=newdate;
        }

    }

    @Override
    public int getItemCount() {
        // A null list throws here; the adapter keeps the list it was given, so changes to that
        // list need a notify call before they appear.
        return cachepartdate.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder ignores the view type, so both values inflate the same layout.
        if (position==cachepartdate.size()){
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * Looks up the row's widgets once at creation, so binding does not repeat the findViewById
     * calls.
     */
    public class HistorySportHolderView extends RecyclerView.ViewHolder{
        private TextView tv_status_datevalue;
        private TextView tv_status_score_text;
        private TextView tv_status_sportId;
        private TextView tv_status_time;
        private TextView tv_status_integral;
        private TextView tv_status_score;
        private TextView tv_status_perfectlvalue;
        private View view_status_below;
        private ImageView img_status_info;
        private LinearLayout linlayout_sportcompletestatus_info;
        public HistorySportHolderView(View view) {
            super(view);
            tv_status_datevalue=(TextView) view.findViewById(R.id.tv_sportlist_date);
            tv_status_score_text=(TextView) view.findViewById(R.id.tv_sportcompletestatus_score_text);
            tv_status_sportId=(TextView) view.findViewById(R.id.tv_sportcompletestatus_sportId);
            tv_status_time=(TextView) view.findViewById(R.id.tv_sportcompletestatus_time);
            tv_status_integral=(TextView) view.findViewById(R.id.tv_sportcompletestatus_integral);
            tv_status_score=(TextView) view.findViewById(R.id.tv_sportcompletestatus_score);
            tv_status_perfectlvalue=(TextView) view.findViewById(R.id.tv_sportcompletestatus_perfectlvalue);
            view_status_below=view.findViewById(R.id.view_sportcompletestatus_below);
            img_status_info=(ImageView) view.findViewById(R.id.img_sportcompletestatus_info);
            linlayout_sportcompletestatus_info = (LinearLayout) view.findViewById(R.id.llay_sportlist_vis_info);
        }
    }
}
