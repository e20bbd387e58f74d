package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenbenex.squaredance.activity.StartSportActivity;
import com.zenbenex.squaredance.fragment.StartSportFragment;
import com.zenbenex.squaredance.utils.SPUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PhoneExerciseJobsTest extends ServerTestBase {

    private static final String PHONE = "13800000016";
    private Sensor accelerometer;
    private SensorManager sensors;

    @Override
    protected boolean atTenOClock() {
        return true;
    }

    /** A phone with an accelerometer that plays any sound the app asks for. */
    @Before
    public void phone() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** The screen the app starts next from this one (after a tap on the view with this id, if any). */
    private static Activity next(Activity from, int tap) throws Exception {
        if (tap != 0) {
            from.findViewById(tap).performClick();
        }
        final Intent[] next = new Intent[1];
        assertTrue(Phone.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return Phone.open(next[0]);
    }

    private void shake(float magnitude) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{magnitude, 0, 0}).build());
    }

    /** One swing: the reading falls from a peak, then rises again 1.5 s later. */
    private void swing() throws Exception {
        shake(30);
        shake(25);
        Thread.sleep(1500);
        shake(30);
        Phone.idle(200);
    }

    @Test
    public void exerciseHoldingThePhone() throws Exception {
        Activity main = logIn(PHONE, "secret16");
        // The motion-sensing test dance (no video) goes into the plan from the library.
        Activity library = next(main, R.id.rl_sportName);
        RecyclerView grid = (RecyclerView) library.findViewById(R.id.recycleview_programme_sport);
        Phone.waitFor(() -> grid.getChildCount() == 4);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("体感测试".equals(((TextView) grid.getChildAt(i).findViewById(R.id.item_sport_text)).getText().toString())) {
                grid.getChildAt(i).findViewById(R.id.item_sport_iv).performClick();
            }
        }
        Activity list = next(library, 0);
        TextView action = (TextView) list.findViewById(R.id.bt_add_plan);
        assertTrue(Phone.waitFor(() -> action.isEnabled()));
        action.performClick();
        assertTrue(Phone.waitFor(() -> "已下载完毕".equals(ShadowToast.getTextOfLatestToast())));
        action.performClick();
        assertTrue(Phone.waitFor(() -> "开始运动".equals(action.getText().toString())));

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        shadowOf(main).clearNextStartedActivities();
        Activity sport = next(main, R.id.bt_start_sport);
        assertEquals(StartSportActivity.class, sport.getClass());
        Phone.idle(2500);   // "Ready-Go", then the music and the counting start
        assertTrue(StartSportFragment.bgPlayer.isPlaying());
        swing();
        assertEquals("已完成1/3", text(sport, R.id.tv_sport_content));
        assertEquals("完美度得分: 10分", text(sport, R.id.tv_sport_count));
        swing();
        swing();
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您已完成训练".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        assertEquals(Arrays.asList(15), server.sessionPlans(PHONE));
        assertEquals(10, SPUtil.getInt(RuntimeEnvironment.getApplication(), "088体感测试perfectscore"));   // three swings of 10
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 分享运动
        assertTrue(Phone.waitFor(() -> server.points(PHONE) == 20));   // 10 for the session, 10 for sharing
    }
}
