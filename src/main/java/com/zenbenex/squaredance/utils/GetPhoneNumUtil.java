package com.zenbenex.squaredance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.MD5;

/**
 * 读取手机通讯录里的号码，发给好友排行请求
 * 结果发到handler：what 144，obj = 号码MD5的JSON数组字符串，如["md5",...]；what 145 = 没有读取通讯录权限
 */
public class GetPhoneNumUtil {

    private Handler handler;

    public GetPhoneNumUtil(Handler handler) {
        this.handler = handler;
    }

    public void getPhoneContacts(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            handler.sendEmptyMessage(145);
            return;
        }
        List<String> phones = new ArrayList<String>();
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number == null) {
                    continue;
                }
                // 只留数字，去掉+86等前缀，与注册手机号(11位)的MD5一致
                number = number.replaceAll("[^0-9]", "");
                if (number.length() > 11) {
                    number = number.substring(number.length() - 11);
                }
                String md5 = MD5.md5(number);
                if (number.length() > 0 && !phones.contains(md5)) {
                    phones.add(md5);
                }
            }
            cursor.close();
        }
        handler.obtainMessage(144, new Gson().toJson(phones)).sendToTarget();
    }
}
