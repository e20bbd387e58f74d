package com.zenbenex.squaredance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.VideoView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.zenbenex.squaredance.activity.BikeAccumulatedDataActivity;
import com.zenbenex.squaredance.activity.BikeSportActivity;
import com.zenbenex.squaredance.activity.OpenBlueToochActivity;
import com.zenbenex.squaredance.activity.SearchBlueToothActivity;
import com.zenbenex.squaredance.activity.ShareRandomCoinActivity;
import com.zenbenex.squaredance.activity.SportBicycleActivity;
import com.zenbenex.squaredance.bean.InsertUserJson;
import com.zenbenex.squaredance.ui.CloseSportBikeActivity;
import com.zenbenex.squaredance.utils.BluetoothChatService;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import androidx.test.platform.app.InstrumentationRegistry;
import devices.BikeStandIn;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class BikeJobsTest extends ServerTestBase {

    private static final String PHONE = "13800000017";
    private final Application app = RuntimeEnvironment.getApplication();

    @Override
    protected boolean atTenOClock() {
        return true;
    }

    /** The phone plays any sound the app asks for. */
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Lets real time pass (the app's lead-in and session timers are threads) with the main looper in step. */
    private static void pedal(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BluetoothDevice) list.getAdapter().getItem(i)).getName())) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    private static Activity next(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        assertTrue(Phone.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return Phone.open(next[0]);
    }

    /** Opens the bike screen with the bike advertising (and a scale the app must refuse), picks the bike. */
    private SportBicycleActivity pickBike(BikeStandIn bike) throws Exception {
        BikeStandIn scale = new BikeStandIn("22:33:44:55:66:99", "8H-Scale");
        bike.advertise(-40);
        scale.advertise(-50);
        SportBicycleActivity ride = (SportBicycleActivity) Phone.open(new Intent(app, SportBicycleActivity.class));
        Phone.idle(500);
        ListView list = (ListView) ride.findViewById(R.id.lv_search_bluetooth);
        tap(list, "8H-Scale");
        assertEquals("请选择单车", ShadowToast.getTextOfLatestToast());
        tap(list, bike.getDevice().getName());
        Phone.idle(1000);
        assertTrue(bike.isConnected());
        return ride;
    }

    @Test
    public void rideTheBike() throws Exception {
        logIn(PHONE, "secret17");
        BikeStandIn bike = new BikeStandIn("22:33:44:55:66:01", "FitBike");
        bike.setSpeed(40);
        bike.setHeartRate(95);
        SportBicycleActivity ride = pickBike(bike);
        Fragment sport = ride.getSupportFragmentManager().findFragmentByTag(SportBicycleActivity.TAG_BIKE_SPORT_FRAGMENT);
        // a 7-second session instead of 5 minutes
        ReflectionHelpers.setField(sport, "totalTime", 7000L);
        ReflectionHelpers.setField(sport, "remaining", 7000L);
        ride.findViewById(R.id.tv_bikeesport_start).performClick();
        pedal(6000);   // 4 s lead-in, then a poll a second
        assertArrayEquals(new byte[]{(byte) 0xf0, (byte) 0xa2, 0, 0, (byte) 0x92}, bike.getWritten().get(0));
        assertEquals("95", text(ride, R.id.tv_home_heartrate));
        assertEquals("1.5", text(ride, R.id.tv_bikesport_pace));   // min/km at 40 km/h
        assertTrue(text(ride, R.id.tv_bikesport_countdown).matches("00:0\\d"));
        assertTrue(((LineChart) ride.findViewById(R.id.linechart_bikesport)).getData().getXValCount() >= 1);

        pedal(5500);       // the session ends
        Phone.idle(11000); // "slow down" count of 10, then the upload
        Activity score = next(ride);
        assertEquals(ShareRandomCoinActivity.class, score.getClass());
        assertEquals("0.1", text(score, R.id.tv_sharerandomhcoins_mileage));
        assertEquals("1", text(score, R.id.tv_sharerandomhcoins_calories));
        assertEquals(Arrays.asList(9999), server.sessionPlans(PHONE));
    }

    @Test
    public void rideAlongAVideo() throws Exception {
        logIn(PHONE, "secret17");
        BikeStandIn bike = new BikeStandIn("22:33:44:55:66:02", "FitBike");
        SportBicycleActivity ride = pickBike(bike);
        ride.findViewById(R.id.rlayout_sportbike_voide).performClick();
        Phone.idle(300);
        VideoView video = (VideoView) ride.findViewById(R.id.videoview_fragment_bikevideo);
        ride.findViewById(R.id.tv_bikeevideosport_start).performClick();
        pedal(5500);   // lead-in, then readings at speed 0
        assertFalse(video.isPlaying());
        bike.setSpeed(20);
        pedal(1200);
        assertTrue(video.isPlaying());
        bike.setSpeed(0);
        pedal(1200);
        assertFalse(video.isPlaying());

        // Ending mid-ride through the close screen leaves without a result.
        ride.findViewById(R.id.iv_fragment_bikevideo_back).performClick();
        ride.findViewById(R.id.sportbike_back).performClick();
        Intent closing = shadowOf(ride).getNextStartedActivity();
        Activity close = Phone.open(closing);
        assertEquals(CloseSportBikeActivity.class, close.getClass());
        close.findViewById(R.id.tv_closebike_end).performClick();
        shadowOf(ride).receiveResult(closing, shadowOf(close).getResultCode(), null);
        Phone.idle(2000);
        assertTrue(ride.isFinishing());
        assertEquals(Arrays.asList(), server.sessionPlans(PHONE));
    }

    /** Finds the bonded bike through the older screens and opens its ride screen, linked. */
    private Activity rideOlderBike(BikeStandIn bike) throws Exception {
        bike.bond();
        bike.startSerial();
        Activity open = Phone.open(new Intent(app, OpenBlueToochActivity.class));
        open.findViewById(R.id.tv_open_sbluetooth_sure).performClick();
        Activity search = next(open);
        assertEquals(SearchBlueToothActivity.class, search.getClass());
        bike.answerInquiry();
        Phone.idle(300);
        assertFalse(search.findViewById(R.id.tv_searchblurtooth_finding_title).isShown());   // the list replaces it
        tap((ListView) search.findViewById(R.id.lv_search_bluetooth), "FitBike");
        Activity ride = next(search);
        assertEquals(BikeSportActivity.class, ride.getClass());
        Thread.sleep(300);
        Phone.idle(300);
        assertEquals("设备已连接", ShadowToast.getTextOfLatestToast());
        return ride;
    }

    @Test
    public void olderBikeFlow() throws Exception {
        BikeStandIn bike = new BikeStandIn("22:33:44:55:66:03", "FitBike");
        rideOlderBike(bike);
        bike.stopSerial();
        Thread.sleep(300);
        Phone.idle(300);
        assertTrue(ShadowToast.showedToast("单车连接已断开"));
    }

    @Test
    public void leavingTheOlderRideClosesTheLink() throws Exception {
        Activity ride = rideOlderBike(new BikeStandIn("22:33:44:55:66:04", "FitBike"));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(ride);
        BluetoothChatService link = ReflectionHelpers.getField(ride, "chatService");
        assertEquals(BluetoothChatService.STATE_NONE, link.getState());
    }

    /** A ride uploaded earlier through the app's own upload call, at the given server time. */
    private void uploadRide(LocalDateTime at, int distance, int calorie) throws Exception {
        int before = server.sessionPlans(PHONE).size();
        server.setNow(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        InsertUserJson json = new InsertUserJson();
        json.setId(9999);
        json.setType(1);
        json.setIntegral(32);
        json.setPerfect(80);
        json.setCyclingTime(300000);
        json.setDistance(distance);
        json.setCalorie(calorie);
        InsertUserIntegralUtil.insertUserIntegralUtil(new Gson().toJson(json), null);
        assertTrue(Phone.waitFor(() -> server.sessionPlans(PHONE).size() == before + 1));
    }

    @Test
    public void bikeTotals() throws Exception {
        logIn(PHONE, "secret17");
        uploadRide(LocalDateTime.of(2024, 5, 1, 9, 0), 2500000, 12300);
        uploadRide(LocalDateTime.of(2024, 5, 1, 13, 0), 1300000, 8000);
        Activity totals = Phone.open(new Intent(app, BikeAccumulatedDataActivity.class));
        assertTrue(Phone.waitFor(() -> "2".equals(text(totals, R.id.tv_bike_accumulated_often))));
        assertEquals("3.8", text(totals, R.id.tv_bike_accumulated_mileage));
        assertEquals("20.3", text(totals, R.id.tv_bike_accumulated_kcal));
    }
}
