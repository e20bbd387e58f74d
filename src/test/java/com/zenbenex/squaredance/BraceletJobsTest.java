package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.zenbenex.squaredance.activity.BlueToothBraceletActivity;
import com.zenbenex.squaredance.activity.ShareScoreActivity;
import com.zenbenex.squaredance.activity.SportDetailActivity;
import com.zenbenex.squaredance.activity.TestSportActivity;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.ble.central.BluetoothDeviceBean;
import com.zenbenex.squaredance.utils.SPUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import devices.BraceletStandIn;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BraceletJobsTest.UnpreparedVideoView.class)
public class BraceletJobsTest extends ServerTestBase {

    /** A VideoView whose video is not prepared yet answers -1 for its duration, as on a phone. */
    @Implements(VideoView.class)
    public static class UnpreparedVideoView extends ShadowVideoView {
        @Implementation
        protected int getDuration() {
            return -1;
        }
    }

    private static final String ADDR = "11:22:33:44:55:66";
    private static final String PHONE = "13800000015";
    private BraceletStandIn bracelet;
    private final Application app = RuntimeEnvironment.getApplication();

    @Override
    protected boolean atTenOClock() {
        return true;
    }

    @Before
    public void braceletOn() {
        bracelet = new BraceletStandIn(ADDR, "B2-test");
        bracelet.setSteps(4321, 3000, 120);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);   // allowed for Bluetooth scans
        // the phone plays the app's sound clips (one second each)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void braceletOff() {
        bracelet.switchOff();
    }

    /** Logs in with the bracelet already paired (address saved), so MainActivity links it. */
    private Activity linkedMain() throws Exception {
        SPUtil.put(app, "isHaveBluetoothAddress", true);
        SPUtil.put(app, "BraceletBluetoothAddress", ADDR);
        Activity main = logIn(PHONE, "secret15");
        Phone.idle(3000);
        return main;
    }

    /** Taps the listed bracelet with this name; gives back the listed names, sorted. */
    private List<String> tap(ListView list, String name) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((BluetoothDeviceBean) list.getAdapter().getItem(i)).getBluetoothDevice().getName());
            if (names.get(i).equals(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        Collections.sort(names);
        return names;
    }

    /** One rep: a peak (magnitude 30 → 25), then after a pause a trough and rise (22 → 30). */
    private void braceletRep(long pauseMs) throws Exception {
        bracelet.sendMotion(3390, 0, 0, 3390, 0, 0, 2825, 0, 0);
        Phone.idle(100);
        Thread.sleep(pauseMs);
        bracelet.sendMotion(2486, 0, 0, 3390, 0, 0, 3390, 0, 0);
        Phone.idle(600);
    }

    @Test
    public void pairBraceletFromMeTab() throws Exception {
        BraceletStandIn refused = new BraceletStandIn("11:22:33:44:55:77", "B2-other");
        BraceletStandIn headset = new BraceletStandIn("11:22:33:44:55:88", "Headset");
        refused.failLogin(8);
        bracelet.advertise(-50);
        refused.advertise(-60);
        headset.advertise(-40);
        new BraceletStandIn("11:22:33:44:55:99", null).bond();   // a bonded device with no name
        Activity main = logIn(PHONE, "secret15");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_bottom_rg);
        tabs.getChildAt(2).performClick();
        Phone.idle(300);
        main.findViewById(R.id.rl_bluetooth_bracelet).performClick();
        Intent next = started(BlueToothBraceletActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Activity search = Phone.open(next);
        Phone.idle(500);
        ListView list = (ListView) search.findViewById(R.id.lv_search_bracelet);
        assertEquals("[B2-other, B2-test]", tap(list, null).toString());
        tap(list, "B2-other");   // answers the handshake with 8 (login data do not match)
        Phone.idle(15000);
        assertEquals("未能连接手环，请重新连接", ShadowToast.getTextOfLatestToast());
        assertEquals(null, SPUtil.getString(app, "BraceletBluetoothAddress"));
        tap(list, "B2-test");
        Phone.idle(3000);
        assertEquals(ADDR, SPUtil.getString(app, "BraceletBluetoothAddress"));
        assertTrue(bracelet.isLoggedIn());
        byte[] last = bracelet.getWritten().get(bracelet.getWritten().size() - 1);
        assertEquals(0x01, last[0]);

        search.finish();
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        tabs.getChildAt(0).performClick();
        Phone.idle(3000);
        assertEquals("手环已连接", text(main, R.id.tv_home_bluetooth_isconnect));
        refused.switchOff();
    }

    @Test
    public void savedBraceletStaysLinked() throws Exception {
        Activity main = linkedMain();
        assertTrue(bracelet.isLoggedIn());
        assertEquals("今日步数4321", text(main, R.id.tv_fragmenthome_walk_accumulated));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("今日步数 4321 步", shadowOf(n).getContentText().toString());

        bracelet.switchOff();
        Phone.idle(500);
        assertEquals("手环未连接", text(main, R.id.tv_home_bluetooth_isconnect));
        assertEquals("今日步数" + SPUtil.getInt(app, "PhoneSteps", 0),
                text(main, R.id.tv_fragmenthome_walk_accumulated));

        bracelet.setSteps(4400, 3100, 125);
        bracelet.switchOn();
        Phone.idle(3000);
        assertTrue(bracelet.isLoggedIn());
        assertEquals("手环已连接", text(main, R.id.tv_home_bluetooth_isconnect));
        assertEquals("今日步数4400", text(main, R.id.tv_fragmenthome_walk_accumulated));
    }

    @Test
    public void danceWithTheBracelet() throws Exception {
        Activity main = linkedMain();
        for (String video : new String[]{"m82.mp4", "m83.mp4"}) {   // the plan's other videos, downloaded before
            new File(Environment.getExternalStorageDirectory(), "squaredance/" + video).createNewFile();
        }
        main.findViewById(R.id.bt_start_sport).performClick();
        Activity dance = Phone.open(started(BlueToothBraceletActivity.class));
        Phone.idle(2500);
        byte[] last = bracelet.getWritten().get(bracelet.getWritten().size() - 1);
        assertEquals("[113, 16, 1, 0, 1]", Arrays.toString(last));

        braceletRep(700);
        assertEquals("已完成1/150", text(dance, R.id.tv_braceletsport_count));
        assertTrue(text(dance, R.id.tv_braceletsport_score).matches("完美度得分: [1-9]\\d*分"));

        VideoView video = (VideoView) dance.findViewById(R.id.vv_braceletsport);
        for (int i = 0; i < 3; i++) {
            MediaPlayer player = MediaPlayer.create(app, Uri.fromFile(new File(shadowOf(video).getVideoPath())));
            shadowOf(video).getOnCompletionListener().onCompletion(player);   // the movement's video ends
        }
        started(ShareScoreActivity.class);
        assertEquals(Arrays.asList(26), server.sessionPlans(PHONE));
    }

    @Test
    public void motionSensingTest() throws Exception {
        logIn(PHONE, "secret15");
        SportInfo move = new SportInfo(88, "088体感测试", 1, 600, 30, "m88.jpg", "m88.mp4", "手臂", " ", "立即下载", 0);
        Intent intent = new Intent(app, TestSportActivity.class).putExtra("sportInfo", move).putExtra("testid", 88)
                .putExtra("isHaveBluetoothAddress", true).putExtra("BraceletBluetoothAddress", ADDR);
        Activity test = Phone.open(intent);
        Phone.idle(3000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, test.getRequestedOrientation());
        braceletRep(500);
        assertEquals("1", text(test, R.id.tv_sport_cntent_test));

        test.findViewById(R.id.iv_sport_List_test).performClick();
        Activity detail = Phone.open(started(SportDetailActivity.class));
        Phone.idle(1000);
        assertTrue(Phone.describe(detail).contains("佩戴手环的手臂向前平举"));

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity phoneTest = Phone.open(new Intent(app, TestSportActivity.class).putExtra("sportInfo", move));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phoneTest.getRequestedOrientation());
        for (float[] m : new float[][]{{30, 0, 0}, {25, 0, 0}, {22, 0, 0}, {30, 0, 0}}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, m).build());
            if (m[0] == 25) {
                Thread.sleep(500);
            }
        }
        Phone.idle(600);
        assertEquals("1", text(phoneTest, R.id.tv_sport_cntent_test));
    }
}
