package com.zenbenex.squaredance.step.accelerometer;

/**
 * 计步回调接口
 */

public interface StepValuePassListener {
    /**
     * 计步的回调函数
     * @param stepStep 当前的步数
     */
    void stepChanged(int stepStep);
}
