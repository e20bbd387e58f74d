package com.zenbenex.squaredance.step;

/**
 * 计步器接口，回调显示当前的步数
 */
//更新数据到ui界面
public interface UpdateUiCallBack {
    /**
     * 更新ui界面上的步数
     *
     * @param stepsCount 当前的步数
     */
    void updateUi(int stepsCount);
}
