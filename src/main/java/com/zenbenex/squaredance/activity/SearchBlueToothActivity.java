/*
 * Lists nearby Bluetooth devices, lets the user pick one, and opens BikeSportActivity with the
 * chosen device once it is bonded. Scanning is started from onCreate, onResume and the scan
 * button. DiscoveryReceiver is registered in onStart and unregistered in onDestroy; it fills the
 * shared devices list that the adapter displays and switches between the "finding" and "result"
 * layouts. A tapped device that is already bonded opens the sport screen at once; otherwise a
 * confirm dialog calls BluetoothUtil.createBond, and the outcome is handled both right away and
 * later by the bond-state broadcast. A main-looper Handler turns message codes into text notices,
 * and two inner thread classes wrap RFCOMM sockets and post received bytes to it.
 */
package com.zenbenex.squaredance.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.SearchBluetoothAdapter;
import com.zenbenex.squaredance.utils.BluetoothUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class SearchBlueToothActivity extends Activity implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Compared in onActivityResult; the notice appears only when a result with this code comes
	 * back as RESULT_OK.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Request code passed with the runtime location permission request in onCreate.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 55;
	// 正在连接...
	public static final int STATE_CONNECTING = 2;
	// 已经连接
	public static final int STATE_CONNECTED = 3;
	/**
	 * The STATE_ values are read from msg.arg1 of handler message 18 to choose which notice text
	 * is shown.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;

	/**
	 * Intent extra key under which the selected BluetoothDevice, a Parcelable, is passed to
	 * BikeSportActivity.
	 */
	public static final String DEVICES_KEY = "Devices";
	/**
	 * Message code used by ConnectedThread: the byte count goes in arg1 and the buffer goes in
	 * obj.
	 */
	private static final int MSG_READ = 85;

	/**
	 * Index into devices of the last tapped row, or -1 if no row has been tapped. The
	 * PAIRING_REQUEST branch checks it against the current size because a rescan can clear the
	 * list.
	 */
	private int selectedPosition = -1;
	/**
	 * Shared list that the receiver fills, startScan clears and onItemClick indexes. Broadcasts
	 * registered without a Handler arrive on the main thread, so every change to this list happens
	 * on the UI thread.
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<>();

	/**
	 * Keeps onStart, which runs on every return to the foreground, from registering twice. It also
	 * keeps onDestroy from unregistering a receiver that was never registered, which would throw
	 * IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	private DiscoveryReceiver receiver = new DiscoveryReceiver();

	private ListView deviceList;

	/** 进度对话框 */

	private ProgressDialog progressDialog;
	private TextView scanButton;
	private SearchBluetoothAdapter deviceAdapter;

	private BluetoothAdapter bluetoothAdapter;

	private BluetoothDevice selectedDevice;
	private ImageView statusImage;// 蓝牙图片
	private TextView titleText, instructionText;// 标题与说明
	private RelativeLayout findingLayout,resultLayout;// 搜索状态和搜索结果DeviceList

	// 定义Handler对象
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 17, 34 and 35 show obj only when it is non-null; 34 and 35 cast obj, so they
			// need a String there.
			case 17:
				if (msg.obj != null)
					T.toast(String.valueOf(msg.obj));
				break;
			// arg1 must be one of the STATE_ constants; any other value shows nothing.
			case 18:

				switch (msg.arg1) {
				case SearchBlueToothActivity.STATE_NONE:
					T.toast("未初始化");					
					break;
				case SearchBlueToothActivity.STATE_LISTEN:
					T.toast("正在监听...");					
					break;
				case SearchBlueToothActivity.STATE_CONNECTING:
					T.toast("正在连接...");					
					break;
				case SearchBlueToothActivity.STATE_CONNECTED:
					T.toast("已经连接");					
					break;
				}
				break;
			case 34:
				if (msg.obj != null)
					T.toast((String) msg.obj);
				break;
			case 35:
				if (msg.obj != null)
					T.toast((String) msg.obj);
				break;
			case MSG_READ:				
				T.toast(String.valueOf(msg.obj));				
				break;
			}
		}

	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchbluetooth);
		StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
		// get views
		deviceList = (ListView) findViewById(R.id.lv_search_bluetooth);
		findingLayout = (RelativeLayout) findViewById(R.id.rl_searchblurtooth_finding);
		resultLayout = (RelativeLayout) findViewById(R.id.rl_searchblurtooth_find);
		statusImage = (ImageView) findViewById(R.id.img_searchbluetooth_searchstutas);

		deviceAdapter = new SearchBluetoothAdapter(SearchBlueToothActivity.this, devices);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示:");
		progressDialog.setMessage("正在扫描...\n此过程大约需要12秒.");
		progressDialog.setOnCancelListener(this);

		scanButton = (TextView) findViewById(R.id.tv_search_bluetooth_scan);
		titleText=(TextView) findViewById(R.id.tv_searchblurtooth_finding_title);
		instructionText=(TextView) findViewById(R.id.tv_searchblurtooth_finding_instruction);

		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// The field is always null on a fresh create, so the adapter is fetched here; later
		// methods repeat the null check before using it.
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothUtil.getInstance();
		}

		scanButton.setOnClickListener(this);
		
		//android6.0以後打開須要
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    // From Android 6.0, discovery results need location permission, so it is requested at
		    // runtime when it is not yet granted.
		    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);

				// Checked after the request is made; it is true when the user has denied the
				// permission before.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
				}
			}
		}
				
		// A first scan runs here, and onResume then calls startScan as well.
		BluetoothUtil.scan();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground clears the list and scans again, so results from an
		// earlier visit are dropped.
		startScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
			T.toast("打开蓝牙后，进入选择蓝牙设备界面");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_bluetooth_scan:
			startScan();			
			break;
		}
	}

	private BluetoothManager bluetoothManager;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// position indexes devices, the same list that was handed to the adapter in onCreate.
		selectedDevice = (BluetoothDevice) this.devices.get(position);
		selectedPosition = position;
		// 如果获取到的配对状态是已配对，则跳转进入运动参数界面
		if (selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			T.toast("正在进入运动界面，请做好运动准备");
			// 已配对，停止扫描
			BluetoothUtil.cancelScan();
			Intent intentMsg = new Intent(SearchBlueToothActivity.this, BikeSportActivity.class);
			intentMsg.putExtra(SearchBlueToothActivity.DEVICES_KEY, selectedDevice);
			startActivity(intentMsg);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认配对此设备吗?");
			builder.setMessage(selectedDevice.getName() + ":" + selectedDevice.getAddress());
			// Confirming stops the scan and requests bonding; a device that is not yet bonded
			// never reaches the sport screen from this dialog alone.
			builder.setPositiveButton("配对", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 如果选择绑定蓝牙,则停止扫描
					BluetoothUtil.cancelScan();
					progressDialog.dismiss();
					// 与设备绑定
					if (BluetoothUtil.createBond(selectedDevice)) {

						if (bluetoothAdapter == null) {
							bluetoothAdapter = BluetoothUtil.getInstance();
						}
						Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
						if (pairedDevices.size() > 0) {
							for (BluetoothDevice device : pairedDevices) {
								// 在已配对列表中查找之前选中的蓝牙设备
								if (device.getAddress().equals(selectedDevice.getAddress())) {
									break;
								}
							}
						}

						// Bonding usually finishes asynchronously, so right after createBond the
						// state is often BOND_BONDING. In that case neither branch runs, and the
						// ACTION_BOND_STATE_CHANGED branch of the receiver completes the flow.
						if (selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							T.toast("配对完成，正在进入运动界面，请做好运动准备");
							Intent intentMsg = new Intent(SearchBlueToothActivity.this, BikeSportActivity.class);
							intentMsg.putExtra(SearchBlueToothActivity.DEVICES_KEY, selectedDevice);
							startActivity(intentMsg);
						} else if (selectedDevice.getBondState() != BluetoothDevice.BOND_BONDING) {
							T.toast("绑定失败");
							statusImage.setBackgroundResource(R.drawable.blue_tooth_search_none);
							findingLayout.setVisibility(View.VISIBLE);
							resultLayout.setVisibility(View.GONE);
							titleText.setText("未能与指定的蓝牙设备连接");
							instructionText.setText("●该蓝牙设备可能已被他人连接\r\n●如果多次连接失败，请手动重启一下\r\n" +
									" 手机蓝牙再连接健身单车\r\n");
							scanButton.setText("重新搜索");
							scanButton.setVisibility(View.VISIBLE);
							
						}
					} else {
						// createBond returned false, so the same failure layout as above is shown.
						T.toast("绑定失败");
						statusImage.setBackgroundResource(R.drawable.blue_tooth_search_none);
						findingLayout.setVisibility(View.VISIBLE);
						resultLayout.setVisibility(View.GONE);
						titleText.setText("未能与指定的蓝牙设备连接");
						instructionText.setText("●该蓝牙设备可能已被他人连接\r\n●如果多次连接失败，请手动重启一下\r\n" +
								" 手机蓝牙再连接健身单车\r\n");
						scanButton.setText("重新搜索");
						scanButton.setVisibility(View.VISIBLE);
					}
				}
			});
			// Cancelling does nothing, and selectedDevice stays set, so later bond broadcasts for
			// that device are still acted on.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}

			});
			builder.show();
		}
	}

	@Override
	protected void onStart() {
		// onCreate has already filled bluetoothAdapter, so this runs only if
		// BluetoothUtil.getInstance returned null there.
		if (bluetoothAdapter == null) {
			BluetoothUtil.openBluetooth(this);
		}
		if (!receiverRegistered) {
			receiverRegistered = true;

			// One receiver handles all six actions; onReceive tells them apart by the action
			// string.
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

			registerReceiver(receiver, filter);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// unregister receivers
		BluetoothUtil.cancelScan();
		// Dismissing here keeps a showing dialog from outliving the activity's window.
		progressDialog.dismiss();
		if (receiverRegistered) {
			receiverRegistered = false;
			unregisterReceiver(receiver);
		}
		super.onDestroy();

	}

	/**
	 * Runs only when BluetoothUtil.openBluetooth returns true. The list is cleared and the adapter
	 * refreshed so that old rows disappear before new results arrive.
	 */
	private void startScan() {		
		if (BluetoothUtil.openBluetooth(this)) {
			if (devices != null) {
				devices.clear();
				BluetoothUtil.scan();
				
				titleText.setText("正在搜索健身单车蓝牙设备……");
				instructionText.setText("请确认健身单车蓝牙已开启，并在手机附近");
				scanButton.setText("正在扫描...");

			}
			deviceAdapter.refreshData(devices);
			BluetoothUtil.scan();			
			titleText.setText("正在搜索健身单车蓝牙设备……");
			instructionText.setText("请确认健身单车蓝牙已开启，并在手机附近");
			scanButton.setText("正在扫描...");
		}
	}

	// 回调方法
	@Override
	public void onCancel(DialogInterface dialog) {
		BluetoothUtil.cancelScan();
		scanButton.setText("重新扫描");
	}

	/**
	 * Holds one connected socket and its streams; if getting the streams throws, the matching
	 * field stays null.
	 */
	private class ConnectedThread extends Thread {

		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket paramBluetoothSocket) {

			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			mmSocket = paramBluetoothSocket;
			try {
				tmpIn = paramBluetoothSocket.getInputStream();
				tmpOut = paramBluetoothSocket.getOutputStream();
			} catch (IOException e) {
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		/**
		 * Blocks on read and posts each chunk to the handler as MSG_READ. The loop ends only when
		 * read throws, for example after cancel closes the socket.
		 */
		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;

			// 该线程始终在监听； 一条接收到message
			while (true) {
				try {
					// 从InputStream读取
					bytes = mmInStream.read(buffer);
					// 在UI上显示获得的消息
					handler.obtainMessage(MSG_READ, bytes, -1, buffer).sendToTarget();

					// Send the obtained bytes to the UI Activity
				} catch (IOException e) {

					break;
				}
			}
		}

		// 写入输出流;用户消息输入
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
			}
		}

		/* 关闭套接字 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Listens for one incoming RFCOMM connection, using the device name as the service name and a
	 * fresh random UUID for each instance.
	 */
	private class AcceptThread extends Thread {

		private final BluetoothServerSocket mmServerSocket;
		private BluetoothDevice mmDevice;

		public AcceptThread(BluetoothDevice paramBluetoothDevice) {

			BluetoothServerSocket tmp = null;

			try {

				tmp = bluetoothAdapter.listenUsingRfcommWithServiceRecord(paramBluetoothDevice.getName(),
						UUID.randomUUID());

			} catch (IOException e) {
			}

			mmServerSocket = tmp;
		}

		/**
		 * Waits for a single connection and hands it to a new ConnectedThread. It then closes the
		 * server socket so that no further clients are accepted; a failed accept also ends the
		 * loop.
		 */
		public void run() {

			BluetoothSocket socket = null;

			while (true) {

				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {

					break;
				}

				// If a connection was accepted
				if (socket != null) {

					// Do work to manage the connection (in a separate
					// thread)
					new ConnectedThread(socket).start();

					try {
						mmServerSocket.close();
					} catch (IOException e) {
					}

					break;
				}
			}
		}

		/* 关闭监听套接字 */
		public void cancel() {
			try {
				mmServerSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Receives discovery, bond and adapter broadcasts and updates the shared list and layouts;
	 * only four of the registered actions have a branch here.
	 */
	private class DiscoveryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Duplicates are skipped by contains, since BluetoothDevice equality compares
			// addresses. Bonded devices go to the front and others to the end: from [A], finding
			// bonded B gives [B, A], and then finding unbonded C gives [B, A, C].
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice foundDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (devices.contains(foundDevice))
					return;
				if (foundDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
					devices.add(foundDevice);
					statusImage.setBackgroundResource(R.drawable.blue_tooth_search);
					findingLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					scanButton.setVisibility(View.VISIBLE);
					deviceAdapter.refreshData(devices);
				} else {
					// and add to the list
					devices.add(0, foundDevice);
					findingLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					scanButton.setVisibility(View.VISIBLE);
					deviceAdapter.refreshData(devices);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// if the list devices empty list (not found any device) prompts
				// user
				if (devices.size() == 0) {
					statusImage.setBackgroundResource(R.drawable.blue_tooth_search_none);
					findingLayout.setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
					titleText.setText("未找到任何蓝牙设备");
					instructionText.setText("●请确认健身单车电源已开启\r\n●请确认健身单车在手机附近\r\n●请确认手机蓝牙已开启\r\n");
					scanButton.setText("重新搜索");
					scanButton.setVisibility(View.VISIBLE);
					T.toast("没有发现任何蓝牙设备");
				}
				// hide progress dialog
				progressDialog.dismiss();
				scanButton.setText("继续搜索");
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice bondDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Acts only on broadcasts for the selected device, matched by address; missing
				// state extras default to BOND_NONE.
				if (selectedDevice != null && bondDevice != null && bondDevice.getAddress().equals(selectedDevice.getAddress())) {
					int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
					int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
					// Only a BONDING to BONDED transition opens the sport screen, and only BONDING
					// to NONE reports failure; other transitions are ignored.
					if (bondState == BluetoothDevice.BOND_BONDED && previousState == BluetoothDevice.BOND_BONDING) {
						T.toast("配对完成，正在进入运动界面，请做好运动准备");
						Intent intentMsg = new Intent(SearchBlueToothActivity.this, BikeSportActivity.class);
						intentMsg.putExtra(SearchBlueToothActivity.DEVICES_KEY, selectedDevice);
						startActivity(intentMsg);
					} else if (bondState == BluetoothDevice.BOND_NONE && previousState == BluetoothDevice.BOND_BONDING) {
						T.toast("绑定失败");
					}
				}
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
				// Guards against a stale index after the list has been cleared or shortened by a
				// rescan.
				if (selectedPosition != -1 && selectedPosition < devices.size()) {
					T.toast((BluetoothDevice) devices.get(selectedPosition) + "  配对成功");
				}
			}
		}
	}
	
	/**
	 * Appends every bonded device to devices without checking for entries already there; the
	 * adapter is not refreshed here.
	 */
	public void loadBondedDevices() {

		if (bluetoothAdapter == null)
			bluetoothAdapter = BluetoothUtil.getInstance();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {
			this.devices.addAll(pairedDevices);
		}
	}
}
