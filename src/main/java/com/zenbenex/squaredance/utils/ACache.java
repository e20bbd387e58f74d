package com.zenbenex.squaredance.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xutils.common.util.MD5;

/**
 * 文件缓存：一个key(请求路径)一个文件，第一行是到期时间(毫秒，-1为不过期)，其余是缓存的内容
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * 整个应用共用一个缓存目录(缓存目录下的ACache)
     */
    public static ACache get(Context context) {
        return new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
    }

    /**
     * 保存字符串，不过期
     */
    public void put(String key, String value) {
        write(key, -1, value);
    }

    /**
     * 保存字符串，saveTime秒后过期
     */
    public void put(String key, String value, int saveTime) {
        write(key, System.currentTimeMillis() + saveTime * 1000L, value);
    }

    /**
     * 读取字符串，没有或已过期时返回null(过期的顺便删除)
     */
    public String getAsString(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            long deadline = Long.parseLong(reader.readLine());
            if (deadline != -1 && System.currentTimeMillis() > deadline) {
                reader.close();
                reader = null;
                file.delete();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            int length;
            while ((length = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, length);
            }
            return sb.toString();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除缓存，删除成功返回true
     */
    public boolean remove(String key) {
        return getFile(key).delete();
    }

    private void write(String key, long deadline, String value) {
        Writer out = null;
        try {
            cacheDir.mkdirs();
            out = new OutputStreamWriter(new FileOutputStream(getFile(key)), "UTF-8");
            out.write(deadline + "\n");
            out.write(value);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // key里有"/"，文件名用key的MD5
    private File getFile(String key) {
        return new File(cacheDir, MD5.md5(key));
    }
}
