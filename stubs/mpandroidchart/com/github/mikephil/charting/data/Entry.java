// Stand-in for MPAndroidChart (not served by a registry): called members only, see the class comment.
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.Entry (not served by any registry).
 * 一个点：值和它在 x 轴上的序号。
 */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
