package com.zenbenex.squaredance.step.accelerometer;

/**
 * 计步：StepDetector每检测到一步调用countStep，
 * 连续走了START_STEPS步(每步间隔不超过MAX_PAUSE)才开始计入，避免晃动手机被算成走路；步数变化交给StepValuePassListener
 */
public class StepCount implements StepCountListener {

    private static final int START_STEPS = 5;
    private static final long MAX_PAUSE = 3000;

    // 连续的步数
    private int continuousSteps = 0;
    private long lastStepTime = 0;
    // 当前步数
    private int steps = 0;
    private StepValuePassListener stepValuePassListener;

    public void initListener(StepValuePassListener listener) {
        this.stepValuePassListener = listener;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public void countStep() {
        long now = System.currentTimeMillis();
        if (now - lastStepTime > MAX_PAUSE) {
            continuousSteps = 0;
        }
        lastStepTime = now;
        continuousSteps++;
        if (continuousSteps < START_STEPS) {
            return;
        }
        // 刚满START_STEPS步时把之前的几步一起算上
        steps += continuousSteps == START_STEPS ? START_STEPS : 1;
        if (stepValuePassListener != null) {
            stepValuePassListener.stepChanged(steps);
        }
    }
}
