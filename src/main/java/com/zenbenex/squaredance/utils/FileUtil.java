package com.zenbenex.squaredance.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.x;

/**
 * 文件工具：内部目录、缓存目录、从assets拷贝文件
 */
public class FileUtil {

    /**
     * 在应用内部存储(files)下创建目录，已存在则直接返回
     */
    public static File createInternalDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 应用缓存目录，有外部缓存时用外部缓存(分享图片要让其它应用读到)
     */
    public static File getCacheDir() {
        File dir = x.app().getExternalCacheDir();
        if (dir == null) {
            dir = x.app().getCacheDir();
        }
        return dir;
    }

    /**
     * 把assets中的文件name拷贝到目录dirPath下，成功返回true
     */
    public static boolean copyFileFromAssets(Context context, String dirPath, String name) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(name);
            out = new FileOutputStream(new File(dir, name));
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
