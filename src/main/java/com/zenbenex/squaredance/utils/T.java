/*
 * Static helpers: toasts and a network check through the context from x.app(), dp and pixel
 * conversion, time formatting, and three static MediaPlayer slots. Each play method releases the
 * player held in its slot, builds a new one through a create method, then prepares and starts it.
 * The stop, pause and start methods act on the held player and do nothing when it is null.
 */
package com.zenbenex.squaredance.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zenbenex.squaredance.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class T {

    public static MediaPlayer nextMedia;
    public static MediaPlayer numMedia;
    private static MediaPlayer bgMedia;

    /**
     * Returns a new, empty map on each call.
     */
    public static Map<String, Object> getMap() {
        return new HashMap<String, Object>();
    }

    public static void toast(String aString) {
        Toast.makeText(x.app(), aString, Toast.LENGTH_SHORT).show();
    }

    public static void long_toast(String aString) {
        Toast.makeText(x.app(), aString, Toast.LENGTH_LONG).show();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value: 7 dp at density 1.5 is 10.5,
        // and adding 0.5 gives 11.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        return dip2px(x.app(), dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in the other direction: 45 px at density 2.0 is 22.5, which gives
        // 23.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return px2dip(x.app(), pxValue);
    }

    public static String millisecondToTime(long time) {
        String strTime = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        // Any formatting error is swallowed, and the empty string is returned.
        try {
            strTime = format.format((new Date(time)));
        } catch (Exception e) {

        }

        return strTime;
    }

    public static boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isAvailable()) return true;
        else return false;
    }

    public static void playNextMusic() {
        if (nextMedia != null) {
            nextMedia.release();
        }
        nextMedia = T.createNextMp3();
        try {
            nextMedia.prepare();
            nextMedia.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop() without release() keeps nextMedia held until the next playNextMusic releases it.
     */
    public static void stopNextMusic() {
        if (nextMedia != null) {
            nextMedia.stop();
        }
    }

    public static void playBgMusic() {
        // The player is kept in bgMedia so the previous one is released before a new one is built.
        if (bgMedia != null) {
            bgMedia.release();
        }
        bgMedia = T.createBgMp3();
        try {
            bgMedia.prepare();
            bgMedia.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After stopMp3, the player must be prepared again before startMp3 can play it, and this
     * method does that for numMedia.
     */
    public static void prepareNuMMusic() {
        if (numMedia != null) {
            try {
                numMedia.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void playMp3(int res) {
        if (numMedia != null) {
            numMedia.release();
        }
        numMedia = T.createMp3(res);
        try {
            numMedia.prepare();
            numMedia.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopMp3() {
        if (numMedia != null) {
            numMedia.stop();
        }
    }

    public static void pauseMp3() {
        if (numMedia != null) {
            numMedia.pause();
        }
    }

    public static void startMp3() {
        if (numMedia != null) {
            numMedia.start();
        }
    }

    public static MediaPlayer createLocalMp3(){
        MediaPlayer bgMedia = MediaPlayer.create(x.app(), R.raw.readygo);
        // Calling stop() right after MediaPlayer.create leaves the player stopped, which is why
        // each play method calls prepare() before start().
        bgMedia.stop();
        return bgMedia;
    }

    public static MediaPlayer createBgMp3(){
        MediaPlayer bgMedia = MediaPlayer.create(x.app(), R.raw.bg);
        bgMedia.stop();
        return bgMedia;
    }

    public static MediaPlayer createNextMp3(){
        MediaPlayer nextMedia = MediaPlayer.create(x.app(), R.raw.next);
        nextMedia.stop();
        return nextMedia;
    }

    public static MediaPlayer createMp3(int res){
        MediaPlayer mp3 = MediaPlayer.create(x.app(), res);
        mp3.stop();
        return mp3;
    }

    public static String getIMEI(){
        TelephonyManager tm = (TelephonyManager) x.app().getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission to be granted to the app.
        return tm.getDeviceId();
    }
}
