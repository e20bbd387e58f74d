/*
 * Posts integral records to the "/InsertGCWIntegral" endpoint through XUtil, and parses each JSON
 * reply into RegisterRequestJson in one of two shared static callbacks. The five-argument overload
 * sends integral, longtime, num and type along with the device IMEI, and its callback only logs
 * the reply. The two-argument overload sends an empty map with the IMEI and account. On code 200,
 * its callback saves the current date and a time-of-day sign to shared preferences.
 */
package com.zenbenex.squaredance.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.zenbenex.squaredance.bean.RegisterRequestJson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class InsertUserIntegralUtil {
    /**
     * One callback instance is shared by every call of the five-argument overload.
     */
    private static Callback.CommonCallback<String> sCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onCancelled(CancelledException arg0) {
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(String arg0) {

            Gson gson = new Gson();
            RegisterRequestJson registerRequestJson = gson.fromJson(arg0, RegisterRequestJson.class);
            Log.i("result", arg0);
            if (registerRequestJson.getCode() == 200) {

            }
        }
    };

    public static void insertUserIntegralUtil(String account, int integral, int type, int longtime, int num) {
        Map<String, Object> mMap = new HashMap<>();
        // Each number is sent as a string, so an integral of 10 becomes "10".
        mMap.put("integral", "" + integral);
        mMap.put("longtime", "" + longtime);
        mMap.put("num", "" + num);
        mMap.put("type", "" + type);
        XUtil.md5Post("/InsertGCWIntegral", mMap, sCallBack, T.getIMEI());
    }

    /**
     * One callback instance is shared by every call of the two-argument overload.
     */
    private static Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onCancelled(CancelledException arg0) {
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(String arg0) {

            Gson gson = new Gson();
            Log.i("string", arg0);
            RegisterRequestJson registerRequestJson = gson.fromJson(arg0, RegisterRequestJson.class);
            if (registerRequestJson.getCode() == 200) {
                Log.i("RequestId", registerRequestJson.getRequestId());
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so March 5 is stored as "2/5".
                String stopAppDate = calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int stopAppSign;
                // Hours 8–11 give 1 and hours 12–17 give 2; any other hour gives 0, so 14:30 gives
                // 2 and 20:00 gives 0.
                if (hour >= 8 && hour < 12) stopAppSign = 1;
                else if (hour >= 12 && hour < 18) stopAppSign = 2;
                else stopAppSign = 0;
                SPUtil.put(x.app(), "stopAppDate", stopAppDate);
                SPUtil.put(x.app(), "stopAppSign", stopAppSign);
            }
        }
    };

    public static void insertUserIntegralUtil(String account, String token) {
        Map<String, Object> mMap = new HashMap<>();
        XUtil.md5IntegralPost("/InsertGCWIntegral", mMap, mCallBack, T.getIMEI(), account);
    }

}
