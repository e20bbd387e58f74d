package com.zenbenex.squaredance.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调试用：把收到的数据打印到logcat，并追加到/sdcard/squaredance/logcat.txt
 */
public class LogcatPrint {

    private static final String TAG = "LogcatPrint";

    public void initData(String data) {
        Log.i(TAG, data);
        String path = Environment.getExternalStorageDirectory().getPath() + "/squaredance/logcat.txt";
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        FileWriter writer = null;
        try {
            new File(path).getParentFile().mkdirs();
            writer = new FileWriter(path, true);
            writer.write(time + " " + data + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
