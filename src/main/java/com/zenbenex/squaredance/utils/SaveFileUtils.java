/*
 * Writes arrays of doubles as text lines to a file in the squaredance folder of external storage.
 * initfile must run first: it creates the folder, builds filePath from the current time and opens
 * fos, which saveDatatoFilefloat then writes to. While connected is false, each save closes fos
 * after its line, so connected must be set true to keep appending.
 */
package com.zenbenex.squaredance.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenbenex.squaredance.ble.central.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.xutils.x;

public class SaveFileUtils {
	private boolean connected=false;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public SaveFileUtils() {

	}

	String SavePath;
	String filePath;
	FileOutputStream fos;


	public void saveDatatoFilefloat(double[] data) {
		L.i("GifHeaderParser", "开始写入数据."+Arrays.toString(data));
		// getfile checks that the file at filePath exists. If it does not, no write is tried and a
		// long toast is shown instead.
		if (getfile()) {
			try {
				if (fos != null) {
					fos.write(Arrays.toString(data).getBytes());
					fos.write("\r\n".toString().getBytes());
					if(!connected) {
						fos.close();
					}
				}else {
					L.i("GifHeaderParser","fos ==null");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		} else {
			// The toast is shown on the main thread, whichever thread saves.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(x.app(), ": 外部存储卡不可用", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	//创建数据文件，文件名为年月日时分秒
	public void initfile() {
		long time = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String d1 = formatter.format(new Date(time));
		String sdCardPath = Environment.getExternalStorageDirectory().getPath() + "/squaredance";
		File filenew = new File(sdCardPath);
		if (!filenew.exists()) {
			filenew.mkdirs();
		}
		SavePath = d1 + ".txt";
		filePath = sdCardPath + "/" + d1 + ".txt";// 开启文件
		File f = new File(filePath);

		// If opening fails, fos keeps its earlier value, which is null on a new instance, and
		// saving then only logs that.
		try {
			fos = new FileOutputStream(filePath);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		}

	}


	public boolean getfile() {//判断文件是否存在

		File f = new File(filePath);
		if (f.exists()) {
			return true;
		} else {
			return false;

		}
	}
}
