/*
 * Shows the splash screen with a scale-and-fade animation and decides where the app goes next.
 * Alongside the animation it asks the server for its time and stores the clock offset. If a
 * network is present, it also checks for an update on a worker thread and hands the result to the
 * main thread through checkUpdateHandler. A newer version leads to a dialog, then a download with
 * a progress dialog, then a signature check, then either install or moving on. Every other path
 * ends in jumpToNextPage, which seeds default alarms on a first run and, after two seconds, opens
 * LoginActivity or MainActivity.
 */
package com.zenbenex.squaredance.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.AlarmInfo;
import com.zenbenex.squaredance.bean.ServerTimeJson;
import com.zenbenex.squaredance.bean.UpdateInfo;
import com.zenbenex.squaredance.dao.AlarmDBManager;
import com.zenbenex.squaredance.inteface.MyProgressCallBack;
import com.zenbenex.squaredance.service.UpdateInfoService;
import com.zenbenex.squaredance.utils.AlarmSetClock;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.Util;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 应用程序启动类：显示欢迎界面并跳转到下一页面
 */
public class WelcomeActivity extends Activity {
    
	//加载欢迎页的图片控件
	private ImageView welcomeImage;
	//启动开始毫秒数
	private long startUptimeMillis;
	//服务器返回的客户端更新信息
	private UpdateInfo updateInfo;
	
	/**
	 * The two default alarms built by jumpToNextPage on a first run with an empty alarm table.
	 */
	private AlarmInfo firstAlarm;
	private AlarmInfo secondAlarm;
	
	/**
	 * Holds the value returned by AlarmSetClock.chooseTime; after a first run it ends with the
	 * result for the second alarm.
	 */
	private int firstAlarmResult;
	
	/**
	 * Created in onCreate before either routing path can run, because jumpToNextPage reads the
	 * alarm table through it.
	 */
	private AlarmDBManager alarmDbManager;
	
	//检查更新完成
	@SuppressLint("HandlerLeak")
	private Handler checkUpdateHandler = new Handler() {
        
        // Runs on the main thread, where this handler was created, so dialogs and navigation are
        // safe here. The message content is ignored; updateInfo was written by the worker before
        // it sent the message.
        @Override
        public void handleMessage(Message msg) {
            if (isUpdateAvailable()) {
                showUpdateDialog();//显示提示对话框
            } else {
                jumpToNextPage();//跳转到下一页
            }
        }
    };
    //静态UI处理Handler
	static Handler uiHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	
	 /**********自定义变量-更新********/
    private int downloadProgress;
    //进度条弹窗
    private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		welcomeImage = (ImageView) findViewById(R.id.welcome_iv);
		
		// Recorded before the animation and the requests start, so the elapsed time logged in
		// jumpToNextPage is measured from this point.
		startUptimeMillis = SystemClock.uptimeMillis();
		
		startWelcomeAnimation();
		// The time request runs alongside the update check and does not hold up navigation; its
		// result only updates the stored offset.
		requestServerTime();//请求服务器当前时间
		alarmDbManager = new AlarmDBManager(this);//数据库管理
		//检查更新
		if (Util.hasNetwork(this)) {
			checkForUpdate();
		} else {
			Log.i("noupdate","没有检查更新");
			// With no network the update check is skipped, but navigation still waits the two
			// seconds inside jumpToNextPage.
			jumpToNextPage();
		}
	}
	//检查客户端更新信息
    private void checkForUpdate() {
    	Log.i("update","检查更新");
        // Runs the update lookup off the main thread. updateInfo is assigned before
        // sendEmptyMessage, so the handler sees the loaded value.
        new Thread() {
            @Override
            public void run() {
                try {
                	UpdateInfoService infoService = new UpdateInfoService(WelcomeActivity.this);
                	updateInfo = infoService.getUpdateInfo();
                    checkUpdateHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    //请求服务器时间
    private void requestServerTime(){
    	// Posts an empty parameter map to /gettime with the device IMEI; the reply goes to
    	// serverTimeCallback.
    	XUtil.md5Post("/gettime", new HashMap<String, Object>(), serverTimeCallback, T.getIMEI());
    }
    
    //客户端更新提示对话框
    private void showUpdateDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("版本更新");
        builder.setMessage("已检测到新版本,请升级APP至最新版本");
        // The dialog cannot be dismissed without a choice: "升级" starts the download and "取消" moves
        // on.
        builder.setCancelable(false);
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	String path = "";
            	//判断sdcard是否存在
            	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            		path = "" + Environment.getExternalStorageDirectory();
            	} else {
            		path = "" + getFilesDir();
            	}
            	System.out.println(path);
            	System.out.println(updateInfo.getUrl());
            	Log.i("下载地址",updateInfo.getUrl());
                XUtil.DownLoadFile(updateInfo.getUrl(), path, downloadCallback);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	jumpToNextPage();//取消跳过直接进入
            }
        });
        
        builder.create().show();
	}

    //判断是否有版本更新
    private boolean isUpdateAvailable() {
        String currenVersion = updateInfo.getVersion();
        if (currenVersion != null  && getAppVersionName() != null) {
            if (currenVersion.equals(getAppVersionName())) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    //获得apk的版本号
    private String getAppVersionName() {
        String appVersionName = null;
        PackageManager packageManager = getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return appVersionName;
    }
    
    //校验下载的apk与当前应用包名及签名一致
    private boolean hasMatchingSignature(File file) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // The signer sets are compared without regard to order, e.g. installed {A} against
            // archive {A} is true, while archive {A, B} is false.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    //安装apk
    private void installApk(File file) {
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(install);
    }
    
    void openDownloadedApk() {
        String fileSaveDirectory = updateInfo.getUrl();
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Takes the text after the last "/" of the update URL as the file name under the external
        // storage root, e.g. "a/b/c.apk" gives "c.apk".
        i.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileSaveDirectory.substring(fileSaveDirectory.lastIndexOf("/") + 1))), "application/vnd.android.package-archive");
        startActivity(i);
    }
    
	//开始欢迎页动画
	private void startWelcomeAnimation() {
		AnimationSet set = new AnimationSet(true);
		//缩放动画
		ScaleAnimation scale = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// Grows from zero to full size around the view's centre over 500 ms while the alpha fade
		// runs for the same 500 ms.
		scale.setDuration(500);
		set.addAnimation(scale);
		//透明度动画
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(500);
		set.addAnimation(alpha);
		//开启启动动画
		welcomeImage.setAnimation(set);
		//设置监听器监听动画完成
		set.setAnimationListener(animationListener);
	}
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
				}
			}, 1000L);
		}
	};
	
	//跳转到下一个页面
	private void jumpToNextPage() {
		// The flag defaults to true when absent, so a fresh install takes the login path.
		boolean isFirstRun = SPUtil.getBoolean(WelcomeActivity.this, "keyFirstRun", true);
		if (isFirstRun) {
			List<AlarmInfo> list = alarmDbManager.getAllAlarms();
        	
        	//首次运行且没有闹钟时创建两个默认闹钟（周一到周五）
        	if (null == list || list.size() == 0) {
        		// Indexes 1 to 5 are set and 0 and 6 are clear; both default alarms share this
        		// array.
        		boolean[] repeat_days = {false, true, true, true, true, true, false};
            	firstAlarm = new AlarmInfo();
            	secondAlarm = new AlarmInfo();
            	
            	firstAlarm.setEnable(true);
            	firstAlarm.setHour(10);
            	firstAlarm.setMinute(30);
            	firstAlarm.setRepeating_days(repeat_days);
            	// Inserted first so the returned row id is on the object before chooseTime
            	// schedules it.
            	long firstId = alarmDbManager.insertAlarm(firstAlarm);
            	firstAlarm.setId(firstId);
            	firstAlarmResult = AlarmSetClock.chooseTime(this, firstAlarm);
        		
            	secondAlarm.setEnable(true);
            	secondAlarm.setHour(15);
            	secondAlarm.setMinute(30);
            	secondAlarm.setRepeating_days(repeat_days);
            	long secondId = alarmDbManager.insertAlarm(secondAlarm);
            	secondAlarm.setId(secondId);
            	firstAlarmResult = AlarmSetClock.chooseTime(this, secondAlarm);
        	}
			Log.i("test1", "耗费时间:" + (SystemClock.uptimeMillis() - startUptimeMillis));
			// Navigation is posted on uiHandler two seconds after this call, and finish removes
			// the splash screen from the back stack.
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				};
			}, 2000L);
		} else {
			Log.i("test1", "耗费时间:" + (SystemClock.uptimeMillis() - startUptimeMillis));
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				};
			}, 2000L);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing; it is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("Welcome");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Welcome");
	}
	
	//请求服务器时间结束
	private Callback.CommonCallback<String> serverTimeCallback = new Callback.CommonCallback<String>() {

		@Override
		public void onCancelled(CancelledException arg0) {
			
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			
		}

		@Override
		public void onFinished() {
			
		}

		@Override
		public void onSuccess(String result) {
			parseServerTime(result);
		}

		// The offset is server time minus local time in milliseconds, e.g. server 10:00:05 against
		// local 10:00:00 stores 5000 under "ServerTime". Nothing is stored unless code is 200.
		private void parseServerTime(String result) {
			Gson gson = new Gson();
			ServerTimeJson serverTimeJson = gson.fromJson(result, ServerTimeJson.class);
			if (serverTimeJson.getCode() == 200) {
				Date serverTime = serverTimeJson.getData().getTime();
				Date localTime = new Date(System.currentTimeMillis());
				long gap = serverTime.getTime() - localTime.getTime();
				SPUtil.put(x.app(), "ServerTime", gap);
				Log.i("gettime",""+gap);
			}
		}
	};
	
	//公用请求
	private Callback.CommonCallback<T> commonCallback = new Callback.CommonCallback<T>() {
		
		@Override
		public void onCancelled(CancelledException arg0) {
			Log.i("callback", "取消");
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			Log.i("callback", "错误");
		}

		@Override
		public void onFinished() {
			Log.i("callback", "结束");
		}
		@Override
		public void onSuccess(T result) {
			handleSuccess(result);
		}
		
		private void handleSuccess(T result) {
			Log.i("callback", "成功");
		}
	};
	
	//下载回调接口
	private MyProgressCallBack<File> downloadCallback = new MyProgressCallBack<File>() {

		@Override
		public void onCancelled(CancelledException e) {
			System.out.println("取消下载");
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			System.out.println("错误下载");
			// A failed download sends the user on instead of leaving them on the splash screen.
			jumpToNextPage();//出错跳过直接进入
		}

		@Override
		public void onFinished() {
			System.out.println("结束下载");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The product is computed in long before the int cast, e.g. 512 of 2048 bytes gives
			// 51200 / 2048 = 25.
			downloadProgress = (int) (current * 100 / total);
			//显示当前下载进度数据
            progressDialog.setProgress(downloadProgress);
			System.out.println("正在下载");
		}

		@Override
		public void onStarted() {
			// The progress dialog is created here, and onLoading and onSuccess use it, so they
			// rely on onStarted coming first.
			progressDialog = new ProgressDialog(WelcomeActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//进度条的显示模式
			progressDialog.setTitle("正在下载");//进度条的标题
			progressDialog.setMessage("请稍候...");//对话框中显示的内容
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		public void onWaiting() {
			System.out.println("等待下载");
		}

		@Override
		public void onSuccess(File result) {
			progressDialog.cancel();
			// A null file or a signer mismatch deletes the file and continues to the next page;
			// only a matching APK is installed.
			if (result != null && hasMatchingSignature(result)) {
				installApk(result);
			} else {
				if (result != null) {
					result.delete();
				}
				jumpToNextPage();
			}
		}
	};
}
