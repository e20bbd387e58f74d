package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.activity.GetSportListActivity;
import com.zenbenex.squaredance.activity.LoginActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.activity.MovementDetailsActivity;
import com.zenbenex.squaredance.bean.InsertUserInfo;
import com.zenbenex.squaredance.bean.InsertUserJson;
import com.zenbenex.squaredance.step.service.StepService;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest extends ServerTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A dance session uploaded earlier through the app's own upload call, at the given server time. */
    private void upload(LocalDateTime at, int integral) throws Exception {
        server.setNow(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        SPUtil.put(app, "stopAppDate", "");
        InsertUserJson json = new InsertUserJson();
        json.setId(26);
        json.setType(1);
        json.setIntegral(integral);
        json.setPerfect(80);
        List<InsertUserInfo> moves = new ArrayList<>();
        for (int mid = 81; mid <= 82; mid++) {
            InsertUserInfo move = new InsertUserInfo();
            move.setMid(mid);
            move.setPerfect(80);
            moves.add(move);
        }
        json.setList(moves);
        InsertUserIntegralUtil.insertUserIntegralUtil(new Gson().toJson(json), null);
        assertTrue(Phone.waitFor(() -> !"".equals(SPUtil.getString(app, "stopAppDate"))));
    }

    @Test
    public void historyShowsUploadedSessionsByDay() throws Exception {
        Activity main = logIn("13800000141", "secret1");
        upload(LocalDateTime.of(2024, 5, 1, 9, 0), 30);
        upload(LocalDateTime.of(2024, 5, 1, 13, 0), 0);
        upload(LocalDateTime.of(2024, 5, 2, 9, 0), 40);

        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.clock_rl).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GetSportListActivity.class.getName(), next.getComponent().getClassName());
        Activity history = Phone.open(next);
        final ListView list = (ListView) history.findViewById(R.id.lv_history_getsportlist);
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 3));
        TextView firstRowDate = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_sportlist_date);
        assertEquals("2024年05月02日", firstRowDate.getText().toString());
        TextView lastRowDate = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_sportlist_date);
        assertEquals("2024年05月01日", lastRowDate.getText().toString());

        history.findViewById(R.id.rlayout_getsportlist_detailedlist).performClick();
        assertEquals(2 + 2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.tv_sportlist_date).getVisibility());
        assertEquals("全部", ((TextView) history.findViewById(R.id.tv_getsportlist_all)).getText().toString());

        shadowOf(history).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        Activity details = Phone.open(shadowOf(history).getNextStartedActivity());
        assertEquals(MovementDetailsActivity.class, details.getClass());
        assertEquals("入门健身操", ((TextView) details.findViewById(R.id.tv_movementdetails_type)).getText().toString());
        String screen = Phone.describe(details);
        assertTrue(screen, screen.contains("081广场Style") && screen.contains("082踏步热身") && screen.contains("+30"));
    }

    @Test
    public void guestGetsLoginDialogForHistory() throws Exception {
        SPUtil.put(app, "keyFirstRun", false);
        Activity login = Phone.open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_sy).performClick();
        Activity main = Phone.open(shadowOf(login).getNextStartedActivity());
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.clock_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请登陆", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homeShowsPhoneStepsKeptAcrossServiceRestart() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        SPUtil.put(app, "keyFirstRun", false);
        Activity main = Phone.open(new Intent(app, MainActivity.class));
        TextView steps = (TextView) main.findViewById(R.id.tv_fragmenthome_walk_accumulated);

        walk(sensors, accelerometer, 7);
        assertEquals("今日步数7", steps.getText().toString());

        // The system stops the pedometer and starts it again: today's count carries on.
        ServiceController<StepService> restarted = Robolectric.buildService(StepService.class).create();
        assertEquals(7, restarted.get().getStepCount());
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StepService.class), restarted.get().onBind(null));
        Activity again = Phone.open(new Intent(app, MainActivity.class));
        assertEquals("今日步数7", ((TextView) again.findViewById(R.id.tv_fragmenthome_walk_accumulated)).getText().toString());
    }

    /** Phone held while walking: one acceleration peak per step, 300 ms apart. */
    private void walk(SensorManager sensors, Sensor accelerometer, int stepCount) throws Exception {
        for (int i = 0; i <= stepCount; i++) {
            for (float g : new float[]{9.8f, 4f, 20f}) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{0, 0, g}).build());
            }
            Thread.sleep(300);
        }
        Phone.idle(200);
    }
}
