package com.zenbenex.squaredance.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * 返回键分发：先交给正在显示的Fragment处理(弹出它自己的回退栈)，都没有处理时返回false，由Activity自己处理
 */
public class BackHandlerHelper {

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                FragmentManager childManager = fragment.getChildFragmentManager();
                if (handleBackPress(childManager)) {
                    return true;
                }
                if (childManager.getBackStackEntryCount() > 0) {
                    childManager.popBackStack();
                    return true;
                }
            }
        }
        return false;
    }
}
