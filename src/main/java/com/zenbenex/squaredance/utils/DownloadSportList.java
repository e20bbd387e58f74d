/*
 * Runs on its own thread to download each SportInfo's gif into the squaredance folder on external
 * storage. Each file is written under a temporary name ending in cache and renamed once its size
 * on disk matches the server's Content-Length. A mismatch triggers one retry, while a second
 * failure or an empty response marks the item failed. The listener hears when the run starts,
 * which position is being fetched, each change in whole percent, each failure and completion.
 */
package com.zenbenex.squaredance.utils;

import android.os.Environment;

import com.zenbenex.squaredance.bean.SportInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadSportList extends Thread {

	private ArrayList<SportInfo> list;

	private OnAllDownloadListener listener;

	/**
	 * Read in step with list: positions[i] is reported for list item i, so it must be at least as
	 * long as list.
	 */
	private int[] positions;

	public DownloadSportList(ArrayList<SportInfo> list, int[] positions,
			OnAllDownloadListener listener) {
		this.list = list;
		this.positions = positions;
		this.listener = listener;
	}

	public interface OnAllDownloadListener {

		void onUpgradeProgress(int progress);

		void onUpgradePosition(int position);

		void onComplete();

		void onError(int position);

		void onStart();

	}

	@Override
	public void run() {

		if (null == list) {
			if (listener != null) {
				// A null list reports completion without calling onStart.
				listener.onComplete();
			}
			return;
		}

		if (listener != null) {
			listener.onStart();
		}

		for (int i = 0; i < list.size(); i++) {

			if (listener != null) {
				listener.onUpgradePosition(positions[i]);
			}

			SportInfo SportInfo = list.get(i);

			SportInfo.setBatchDownload(true);

			String url = SportInfo.getGif();

			String fileName = url.substring(url.lastIndexOf("/") + 1);
			String cmFileName = fileName + "cache"; // 临时文件命名
			String path = Environment.getExternalStorageDirectory() + "/squaredance/";
			// Clearing the temp file matters because downLoads opens it in append mode, so a
			// leftover would be appended to and its length would no longer match.
			deleteFile(path, cmFileName);
			long downloadLength = 0;

			// 文件流
			InputStream is = null;
			FileOutputStream fos = null;

			// 缓存
			byte[] buffer = new byte[10240];

			downloadLength = this.downLoads(
					SportInfo, url, cmFileName, path, is, fos, buffer);

			// downloadLength is the Content-Length header, not the bytes read. Example: a header
			// of -1 (length unknown) is neither above 0 nor 0, so it goes to the retry branch and,
			// failing again, is marked failed.
			long tempFileLength = new File(path + cmFileName).length();

			// 重命名
			if (downloadLength > 0 && downloadLength == tempFileLength) {

				renameFile(path, cmFileName, fileName);
				SportInfo.setBatchDownload(false);
			} else {// 失败重试

				if (downloadLength == 0) {

					// 下载失败

					list.get(i).setBt_text("下载失败");

					deleteFile(path, cmFileName);

					if (listener != null) {
						// onError receives the list index i, whereas onUpgradePosition received
						// positions[i].
						listener.onError(i);
					}

				} else {

					deleteFile(path, cmFileName);

					// 重试将缓存覆盖
					long retryLength = this.downLoads(SportInfo, url, cmFileName, path, is, fos,
							buffer);

					if (retryLength > 0
							&& retryLength == new File(path + cmFileName).length()) {
						// 重命名
						renameFile(path, cmFileName, fileName);

						SportInfo.setBatchDownload(false);
					} else {
						list.get(i).setBt_text("下载失败");

						deleteFile(path, cmFileName);

						if (listener != null) {
							listener.onError(i);
						}
					}
				}

			}

		}

		if (listener != null) {
			listener.onComplete();
		}
	}

	/**
	 * is and fos are parameters reassigned inside, so closing them in finally never touches the
	 * caller's variables.
	 */
	private long downLoads(SportInfo SportInfo, String url,
			String cmFileName, String path, InputStream is, FileOutputStream fos,
			byte[] buffer) {
		// Returns the header length even when reading stops on an exception, so the caller's size
		// check catches partial files; an exception before the header is read returns 0.
		long downloadLength = 0;
		try {
			// 创建目录，文件等
			new File(path).mkdirs();// 创建指定的文件夹
			File file = new File(path, cmFileName);
			file.createNewFile();

			// 创建文件流
			fos = new FileOutputStream(file, true); // true:表示文件的内容不被覆盖

			// 读取连接资源
			URL httpurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) httpurl
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.connect();

			is = conn.getInputStream();
			downloadLength = conn.getContentLength();// 文件大小
			if (downloadLength > 0) {
				long currLength = 0; // 累进开始大小0开始
				int len = 0;
				int oldp = 0;
				while ((len = is.read(buffer)) != -1) {
					currLength += (long) len;
					fos.write(buffer, 0, len);
					fos.flush();

					// Example: a Content-Length of 200000 after 50000 bytes gives 25. The listener
					// hears only when the percent changes, while SportInfo gets every value.
					int p = (int) ((currLength * 100L) / downloadLength);

					SportInfo.setDownloadProgress(p);

					if (listener != null && oldp != p) {
						this.listener.onUpgradeProgress(p);
						oldp = p;
					}

				}// end while
			}// end if
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return downloadLength;
	}
	/**
	 * @param path
	 *            文件所在目录
	 * @param oldname
	 *            原文件名
	 * @param newname
	 *            新文件名
	 */
	public static void renameFile(String path, String oldname, String newname) {

		if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
			File oldfile = new File(path + "/" + oldname);
			File newfile = new File(path + "/" + newname);

			if (!oldfile.exists()) {
				return;// 重命名文件不存在
			}

			// If the target name already exists, the temp file is left as it is.
			if (newfile.exists())// 若在该目录下已经有一个文件和新文件名相同，则不允许重命名
				System.out.println(newname + "已经存在！");
			else {
				oldfile.renameTo(newfile);
			}
		} else {
			System.out.println("新文件名和旧文件名相同...");
		}

	}

	public static void deleteFile(String path, String cmFileName) {

		File file = new File(path + "/" + cmFileName);

		if (file.exists()) {
			file.delete();
		}

	}
}
