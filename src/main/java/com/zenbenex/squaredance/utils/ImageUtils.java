package com.zenbenex.squaredance.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选择照片，并把结果存成文件
 */
public class ImageUtils {

    /**
     * 弹出选择：相册选图或拍照，结果回到onActivityResult(requestCode)
     */
    public static void takeOrChoosePhoto(Activity activity, int requestCode) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent chooser = Intent.createChooser(pickIntent, "选择照片");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, requestCode);
    }

    /**
     * 取出选择/拍摄的照片，存为缓存目录下的photo.jpg；失败返回null
     */
    public static File getPhotoFromResult(Activity activity, Intent data) {
        if (data == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "photo.jpg");
        OutputStream out = null;
        InputStream in = null;
        try {
            Uri uri = data.getData();
            if (uri != null) {
                // 相册：把内容拷贝出来
                in = activity.getContentResolver().openInputStream(uri);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                // 拍照：没有指定输出文件时相机返回的是缩略图
                out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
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
