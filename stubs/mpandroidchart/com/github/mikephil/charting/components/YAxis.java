// Stand-in for MPAndroidChart (not served by a registry): called members only, see the class comment.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis (not served by any registry).
 * 本替身不画坐标轴，设置都不起作用。
 */
public class YAxis {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public enum AxisDependency {
        LEFT
    }

    public void setEnabled(boolean enabled) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
    }
}
