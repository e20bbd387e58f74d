// Stand-in for XListView (not served by a registry): called members only, see the class comment.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for XListView, me.maxwin.view.XListView (not served by any registry).
 * 带下拉刷新、上拉加载的 ListView。头部只有一个（列表位置因此比数据多 1），
 * 下拉超过头部高度后松手触发刷新；打开加载更多后底部出现“查看更多”，点它或在底部上拉触发加载。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final int headerHeight;
    private final TextView headerText;
    private final TextView footerText;
    private IXListViewListener listener;
    private boolean refreshEnabled = true;
    private boolean loadEnabled;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime;
    private float lastY;
    private float pullUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        // 头部：外层 wrap_content，里面文字的高度随下拉变化，0 时整个头部不占位置
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setText("查看更多");
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) {
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int shown = headerText.getLayoutParams().height;
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
                    setHeaderHeight(Math.max(0, shown + (int) (dy / 2)));
                    setSelection(0);
                    return true;
                }
                if (loadEnabled && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    pullUp -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    if (refreshEnabled && headerText.getLayoutParams().height >= headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (pullUp >= headerHeight) {
                    startLoadMore();
                }
                pullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        String text = refreshing ? "正在刷新..." : height >= headerHeight ? "松开刷新" : "下拉刷新";
        headerText.setText(refreshTime == null ? text : text + "\n最后更新：" + refreshTime);
        headerText.getLayoutParams().height = height;
        headerText.requestLayout();
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!loadEnabled || loading) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }
}
