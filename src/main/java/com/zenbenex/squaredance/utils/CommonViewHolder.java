/*
 * Caches the child views of a list row: getCVH inflates a new row and stores a holder as its tag,
 * or takes the holder back from a recycled row's tag.
 */
package com.zenbenex.squaredance.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/** 
 * @Description: ViewHolder通用封装类
 *
 */

public class CommonViewHolder {

    /* 保存控件的容器 */
    SparseArray<View> views = new SparseArray<View>();
    public View convertView;

    // 绑定convertView
    public CommonViewHolder(View convertView) {

        this.convertView = convertView;
        this.convertView.setTag(this);

    }

    // 通过控件的Id获取对应的控件，如果没有则加入views
    public <T extends View> T getView(int viewId) {

        // A null lookup is not cached, so a missing id is searched again on each call; a wrong T
        // throws ClassCastException at the caller.
        if (views.get(viewId) == null) {
            views.put(viewId, convertView.findViewById(viewId));
        }

        return (T) views.get(viewId);
    }

    // 通过控件的Id获取对应的控件，如果没有则加入views
    public <T extends View> T getView(int viewId, Class<T> clazz) {

        // clazz only fixes T at the call site and is never read.
        if (views.get(viewId) == null) {
            views.put(viewId, convertView.findViewById(viewId));
        }
        return (T) views.get(viewId);
    }

    // 得到一个CommonViewHolder对象

    public static CommonViewHolder getCVH(
            View convertView, Context context, int resId) {

        CommonViewHolder cvh = null;
        if (convertView == null) {
            // The new view is reachable only through cvh.convertView, which the adapter should
            // return.
            convertView = View.inflate(context, resId, null);
            cvh = new CommonViewHolder(convertView);
        } else {
            // A recycled row must have been created by this method, or the cast fails or yields
            // null.
            cvh = (CommonViewHolder) convertView.getTag();
        }
        return cvh;
    }


}
