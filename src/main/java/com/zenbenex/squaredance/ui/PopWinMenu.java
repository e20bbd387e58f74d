/*
 * Wraps a three-row menu layout in a PopupWindow of a given size, with a transparent background
 * and the AnimTools animation. All three rows share one click listener, so the listener must tell
 * them apart by view. setViewshow shows or hides a separate marker view in the layout.
 */
package com.zenbenex.squaredance.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenbenex.squaredance.R;

public class PopWinMenu extends PopupWindow{
    private View mainView;
    private LinearLayout layout_pop_clock,layout_pop_notice,layout_pop_experience;
    private View popupwindow_point;

    public PopWinMenu(Activity context, View.OnClickListener itemClickListener,int width,int height) {
        super(context);
        mainView = LayoutInflater.from(context).inflate(R.layout.popwin_share, null, false);

        layout_pop_notice = (LinearLayout) mainView.findViewById(R.id.layout_pop_notice);
        layout_pop_clock = (LinearLayout) mainView.findViewById(R.id.layout_pop_clock);
        layout_pop_experience = (LinearLayout) mainView.findViewById(R.id.layout_pop_experience);
        popupwindow_point = mainView.findViewById(R.id.popupwindow_point);
          //设置按钮监听
          if(itemClickListener!=null){
              layout_pop_notice.setOnClickListener(itemClickListener);
              layout_pop_clock.setOnClickListener(itemClickListener);
              layout_pop_experience.setOnClickListener(itemClickListener);
          }
        // 设置PopupWindow的View
        this.setContentView(mainView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(width);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(height);
        // 设置PopupWindow弹出窗体的动画效果
        this.setAnimationStyle(R.style.AnimTools);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);


    }
    /**
     * Only 0 shows the marker; any other value removes it from layout with GONE rather than just
     * hiding it.
     */
    public void setViewshow(int i){
        if (i == 0){
            popupwindow_point.setVisibility(View.VISIBLE);
        }else {
            popupwindow_point.setVisibility(View.GONE);
        }
    }



}
