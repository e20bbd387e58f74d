// Stand-in for MPAndroidChart (not served by a registry): called members only, see the class comment.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.XAxis (not served by any registry).
 * 本替身不画坐标轴，设置都不起作用。
 */
public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setGridColor(int color) {
    }
}
