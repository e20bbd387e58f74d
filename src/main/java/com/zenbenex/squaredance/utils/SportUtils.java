/*
 * Counts shakes from sensor readings and scores each one against a target interval.
 * initSensorManager loads the current page and the shake count through SPUtil, then uses the list
 * entry at that page to set type, max, standard_value and sensitivityTime. The inner listener
 * reads these outer fields. It detects a shake as a fall, then a rise, in the summed axis values
 * above a threshold, and increments shake_count.
 */
package com.zenbenex.squaredance.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;

import com.zenbenex.squaredance.db.info.SportListDBInfo;

import java.util.List;

import org.xutils.x;

public class SportUtils {
	SensorManager sensorManager;
	int currentPage, allCurrentPage, shake_count, standard_value, type, max, sensitivityTime;
	//振动
	Vibrator vibrator;

	//初始化
	private void initSensorManager(Context context, List<SportListDBInfo> mList) {
		Log.i("initSensorManager", "initSensorManager");
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (!(mList.isEmpty()) && mList != null) {
			//z总页数
			allCurrentPage = mList.size();
		} else {
			T.toast("运动列表为空");
		}

		currentPage = SPUtil.getInt(x.app(), "currentPage");
		SportListDBInfo list = mList.get(currentPage);
		type = list.getType();
		max = list.getNum();
		shake_count = SPUtil.getInt(x.app(), "shakeCount");//本地存储的
		// An interval of 0 falls back to a target of 2000 for getMotorGcore.
		if (list.getInterval() == 0) {
			standard_value = 2000;
		} else {
			standard_value = list.getInterval();
		}

		String name = list.getName();
		// substring(3) drops the first three characters before the comparison, so the name must be
		// at least three characters long.
		String sec = name.substring(3);

		if (sec.compareTo("体侧运动2") == 0 || sec.compareTo("体侧运动1") == 0) {
			sensitivityTime = 1700;
		} else {
			sensitivityTime = 400;
		}
	}

	//监听传感器事件监听器::实现SensorEventListener接口即可
	public class sensorEventListene implements SensorEventListener {
		//x,y,z轴的三个方向的重力加速度值
		private float temp2 = 0, temp1 = 0;
		private int shakeState = 0;//摇晃状态 默认无晃动
		private long time2, time1;
		private int sampleCount = 1;//采样频率间隔
		/**
		 * This field shadows the outer sensitivityTime, so onSensorChanged compares against 800,
		 * not the 1700 or 400 set in initSensorManager.
		 */
		private long sensitivityTime = 800;//默认灵敏值
		private int TCYD_conut = 0; //体侧计数摇晃防误
		private int Big_num = 0;
		private float medumValue = (float) 19;//默认阀值

		private long startTime = 0;

		@Override
		public void onSensorChanged(SensorEvent event) {
			//固定获取X ,y, z轴的速度
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			Log.i("sensorEventListener", "sensorEventListener");
			temp2 = temp1;                           //上个值进行记录

			temp1 = Math.abs(x) + Math.abs(y) + Math.abs(z);

			if (temp1 > medumValue && shake_count < 100) {
				// 第一次晃动，开始时间
				if (shakeState == 0 && temp1 < temp2) {
					time1 = System.currentTimeMillis();
					shakeState = 1;
				}


				if (shakeState == 1 && temp1 > temp2) {
					time2 = System.currentTimeMillis();


					Log.i("time2 - time1", time2 - time1 + " .." + temp1);
					// A peak above 41 raises Big_num, and a second such peak drops the shake and
					// resets the state. Big_num is cleared only when a shake is counted or on that
					// second peak.
					if (temp1 > 41) {
						Big_num++;
						if (Big_num > 1) {
							shakeState = 0;
							Big_num = 0;
							return;
						}
					}

					if ((time2 - time1) > 4000) {
						shakeState = 0;
					} else if ((time2 - time1) > sensitivityTime) {
						shakeState = 0;
						shake_count++;
						Big_num = 0;
						Log.i("motorGcroe", getMotorGcore(time2 - time1, standard_value) + "");
						startTime = System.currentTimeMillis();
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	}


	//max 固定平均速度 changeSpeed你的速度
	private int getMotorGcore(float changeSpeed, float max) {
		// Scores how close changeSpeed is to max. Within 10% gives 100, and up to 150% gives 110
		// minus the percent, with 10 as the floor. For example, 2500 against 2000 is 25% and gives
		// 85, and 3000 against 2000 is 50% and gives 60.
		int res = 10;
		float percent = Math.abs(changeSpeed - max) / max * 100;
		if (percent <= 10) {
			res = 0 + 100;
		} else if (percent <= 20) {
			res = (int) (100 - percent + 10);
		} else if (percent <= 30) {
			res = (int) (100 - percent + 10);
		} else if (percent <= 50) {
			res = (int) (100 - percent + 10);
		} else if (percent <= 150) {
			if ((100 - percent + 10) > 0) {
				res = (int) (100 - percent + 10);
			}
		}
		return res;
	}
}
