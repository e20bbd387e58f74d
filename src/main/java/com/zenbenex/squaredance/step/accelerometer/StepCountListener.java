package com.zenbenex.squaredance.step.accelerometer;

/**
 * 计步监听接口
 */
public interface StepCountListener {
    /**
     * 计步动作被检测到，计步次数增加
     */
    void countStep();
}
