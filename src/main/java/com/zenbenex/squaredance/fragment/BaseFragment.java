/*
 * Abstract base fragment that calls loadData whenever it becomes visible to the user, and that
 * keeps its hidden or shown state across recreation by saving the isHidden flag and re-applying it
 * in onCreate.
 */
package com.zenbenex.squaredance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/*
 * 用于懒加载的Fragment
 */

public abstract class BaseFragment extends Fragment {
    private static final String SAVE_IS_HIDDEN_KEY = "STATE_SAVE_IS_HIDDEN";
    /**
     * Set from the visibility hint; onActivityCreated reads it to load data that was requested
     * before the view existed.
     */
    protected boolean userVisible;//是否可见

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; it re-applies the hidden flag written by
        // onSaveInstanceState, so it comes back with the visibility it had.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(SAVE_IS_HIDDEN_KEY);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_IS_HIDDEN_KEY, isHidden());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (userVisible) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires on every change to visible, not just the first, so loadData must tolerate repeated
        // calls. A pager may call this before the views exist; onActivityCreated loads then.
        if (getUserVisibleHint()) {//当前可见
            userVisible = true;
            if (getView() != null) {
                onVisible();
            }
        } else {
            userVisible = false;
            // Runs for every hint of false, including a pager's first call before the view exists.
            onInvisible();
        }
    }

    /**
     * 可见时加载数据
     */
    protected void onVisible() {
        loadData();
    }

    /**
     * 不可见时调用
     */
    protected void onInvisible() {
    }

    /**
     * 抽象方法，加载数据
     */
    protected abstract void loadData();
}
