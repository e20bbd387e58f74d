package com.zenbenex.squaredance.step.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 加速度传感器检测步伐：对加速度的合力做平滑，找波峰，
 * 波峰比前一个波谷高出MIN_DIFF且距上一步超过MIN_INTERVAL时算一步，交给StepCountListener
 */
public class StepDetector implements SensorEventListener {

    // 波峰与波谷的最小差值(m/s²)
    private static final float MIN_DIFF = 1.5f;
    // 两步之间的最短时间(毫秒)
    private static final long MIN_INTERVAL = 250;
    // 平滑系数
    private static final float FILTER = 0.3f;

    private StepCountListener stepCountListener;
    private float lastValue = -1;
    private float valley;
    private boolean rising = false;
    private long lastStepTime = 0;

    public StepDetector(StepCountListener stepCountListener) {
        this.stepCountListener = stepCountListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float raw = (float) Math.sqrt(x * x + y * y + z * z);
        if (lastValue < 0) {
            lastValue = raw;
            valley = raw;
            return;
        }
        float value = lastValue + (raw - lastValue) * FILTER;
        if (value > lastValue) {
            if (!rising) {
                // 由降转升，上一个值是波谷
                valley = lastValue;
                rising = true;
            }
        } else if (value < lastValue && rising) {
            // 由升转降，上一个值是波峰
            rising = false;
            long now = System.currentTimeMillis();
            if (lastValue - valley >= MIN_DIFF && now - lastStepTime >= MIN_INTERVAL) {
                lastStepTime = now;
                stepCountListener.countStep();
            }
        }
        lastValue = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
