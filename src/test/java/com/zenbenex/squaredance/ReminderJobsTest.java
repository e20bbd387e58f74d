package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenbenex.squaredance.activity.AlarmListActivity;
import com.zenbenex.squaredance.activity.LoginActivity;
import com.zenbenex.squaredance.bean.AlarmInfo;
import com.zenbenex.squaredance.dao.AlarmDBManager;
import com.zenbenex.squaredance.utils.AlarmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest extends ServerTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /** "HH:mm day-of-week" of a scheduled alarm in the phone's time zone. */
    private static String when(ScheduledAlarm alarm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.getTriggerAtMs());
        return String.format("%02d:%02d %d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void firstRunSetsTwoWeekdayReminders() throws Exception {
        assertEquals(LoginActivity.class, Phone.follow(Phone.launch(), 20000).getClass());
        List<AlarmInfo> alarms = new AlarmDBManager(app).getAllAlarms();
        assertEquals(2, alarms.size());
        assertEquals("10:30 周一 周二 周三 周四 周五", alarms.get(0).getHour() + ":" + alarms.get(0).getMinute() + " "
                + AlarmUtils.getRepeatDays(alarms.get(0)));
        assertEquals(15, (int) alarms.get(1).getHour());
        assertEquals(2, scheduled().size());
        for (ScheduledAlarm alarm : scheduled()) {
            assertTrue(when(alarm), when(alarm).matches("(10|15):30 [2-6]"));
        }
    }

    @Test
    public void reminderListFromHomeMenuSwitchesOffAndDeletes() throws Exception {
        Activity login = Phone.follow(Phone.launch(), 20000);
        login.findViewById(R.id.tv_sy).performClick();
        Activity main = Phone.open(shadowOf(login).getNextStartedActivity());
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tv_fragmenthome_walk_accumulated).performClick();
        shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_pop_clock).performClick();
        Activity list = Phone.open(shadowOf(main).getNextStartedActivity());
        assertEquals(AlarmListActivity.class, list.getClass());
        ListView rows = (ListView) list.findViewById(R.id.lv_alarm);
        assertEquals(2, rows.getChildCount());
        assertEquals("10:30", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_alarm_item_time)).getText().toString());
        assertEquals("15:30", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_alarm_item_time)).getText().toString());
        assertEquals(2, scheduled().size());

        rows.getChildAt(0).findViewById(R.id.switch_alarm_item_enable).performClick();
        assertEquals(1, scheduled().size());
        assertTrue(when(scheduled().get(0)).startsWith("15:30"));
        assertFalse(new AlarmDBManager(app).getAllAlarms().get(0).isEnable());

        rows.getChildAt(1).findViewById(R.id.tv_alarm_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
        assertEquals(0, scheduled().size());
        assertEquals(1, new AlarmDBManager(app).getAllAlarms().size());
        Phone.idle(200);
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void addAndEditReminderThenItRings() throws Exception {
        Activity list = Phone.open(new Intent(app, AlarmListActivity.class));
        list.findViewById(R.id.alarm_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        Activity details = Phone.open(add.intent);
        ((TimePicker) details.findViewById(R.id.timePicker)).setHour(19);
        ((TimePicker) details.findViewById(R.id.timePicker)).setMinute(45);
        final TextView repeat = (TextView) details.findViewById(R.id.repeat);
        details.findViewById(R.id.set_repeat).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(days).clickOnItem(0);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitFor(() -> "周日".equals(repeat.getText().toString())));
        details.findViewById(R.id.set_repeat).performClick();
        days = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(days).clickOnItem(6);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitFor(() -> "周日 周六".equals(repeat.getText().toString())));
        details.findViewById(R.id.set_repeat).performClick();
        days = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(days).clickOnItem(3);
        days.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle(100);
        assertEquals("周日 周六", text(details, R.id.repeat));
        details.findViewById(R.id.alarm_save).performClick();
        shadowOf(list).receiveResult(add.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Phone.idle(200);

        ListView rows = (ListView) list.findViewById(R.id.lv_alarm);
        assertEquals("19:45", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_alarm_item_time)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("19:45提醒您运动"));
        assertEquals(1, scheduled().size());
        assertTrue(when(scheduled().get(0)), when(scheduled().get(0)).matches("19:45 [17]"));

        // Edit: the row opens its details; a new time replaces the scheduled one.
        rows.getChildAt(0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        details = Phone.open(edit.intent);
        assertEquals("周日 周六", text(details, R.id.repeat));
        ((TimePicker) details.findViewById(R.id.timePicker)).setMinute(50);
        details.findViewById(R.id.alarm_save).performClick();
        shadowOf(list).receiveResult(edit.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Phone.idle(200);
        assertEquals("19:50", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_alarm_item_time)).getText().toString());
        assertEquals(1, scheduled().size());
        assertTrue(when(scheduled().get(0)).startsWith("19:50"));

        // The alarm goes off: the app's receiver rings and arms the next weekend day.
        shadowOf(alarmManager).fireAlarm(scheduled().get(0));
        Phone.idle(200);
        // The notification carries the reminder's row id (the first row: 1).
        Notification rung = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("运动提醒", rung.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, scheduled().size());
    }
}
