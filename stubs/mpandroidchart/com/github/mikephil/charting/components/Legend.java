// Stand-in for MPAndroidChart (not served by a registry): called members only, see the class comment.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend (not served by any registry).
 * 本替身不画图例，设置都不起作用。
 */
public class Legend {

    public enum LegendForm {
        LINE
    }

    public void setForm(LegendForm form) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setFormSize(float size) {
    }

    public void setEnabled(boolean enabled) {
    }
}
