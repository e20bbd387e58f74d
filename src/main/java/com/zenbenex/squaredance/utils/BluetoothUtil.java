/*
 * Wraps the default Android BluetoothAdapter, fetched lazily by getInstance and shared by every
 * Bluetooth method here. These methods switch the radio, list bonded devices and run a discovery
 * that a background thread cancels after 20 seconds. Pairing and unpairing go through bond, which
 * checks the bond state, calls setPairingConfirmation and cancelPairingUserInput, then invokes the
 * named BluetoothDevice method through reflection. The remaining static helpers split strings into
 * fixed-length chunks and convert between bytes and hexadecimal text.
 */
package com.zenbenex.squaredance.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙相关信息
 */
public class BluetoothUtil {
	/**
	 * Shared by all methods through getInstance; it stays null on hardware without Bluetooth,
	 * since getDefaultAdapter then returns null.
	 */
	private static BluetoothAdapter bluetoothAdapter;

	private BluetoothUtil() {
	}

	/**
	 * 获取bluetoothAdapter实例
	 *
	 * @return
	 */
	public static BluetoothAdapter getInstance() {
		if (bluetoothAdapter == null) {
			synchronized (BluetoothUtil.class) {
				if (bluetoothAdapter == null) {
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				}
			}
		}
		return bluetoothAdapter;
	}

	/**
	 * 打开蓝牙
	 *
	 * @return 打开成功返回true, 否则返回false
	 */
	public static boolean openBluetooth(Activity activity) {
		// enable() only requests the switch and the radio powers on asynchronously, so the
		// isEnabled result below reflects the state right after the request.
		if (!getInstance().isEnabled()) {
			getInstance().enable();
		}
		return getInstance().isEnabled();
	}

	/**
	 * 关闭蓝牙
	 *
	 * @return 关闭成功返回true, 否则返回false
	 */
	public static boolean closeBluetooth() {
		return getInstance().disable();
	}

	/**
	 * 扫描已配对的设备
	 *
	 * @return 已配对的设备
	 */
	public static ArrayList<BluetoothDevice> scanPairs() {
		Set<BluetoothDevice> devices = getInstance().getBondedDevices();
		// Stays null when there are no bonded devices, so callers get null rather than an empty
		// list.
		ArrayList<BluetoothDevice> scanResults = null;
		if (devices.size() > 0) {
			scanResults = new ArrayList<BluetoothDevice>();
			scanResults.addAll(devices);
		}
		return scanResults;
	}

	/**
	 * 扫描未配对的可用设备，20秒后自动取消扫描
	 */
	public static void scan() {
		getInstance().startDiscovery();
		// Each call starts its own timer thread; if it is interrupted, discovery is cancelled
		// early.
		Runnable rnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(20000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				cancelScan();
			}
		};
		new Thread(rnable).start();
	}

	/**
	 * 配对蓝牙
	 *
	 * @param device
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean createBond(BluetoothDevice device) {
		return bond(device, "createBond");
	}

	public static boolean removeBond(BluetoothDevice device) {
		return bond(device, "removeBond");
	}

	/**
	 * Acts only when the bond state is BOND_NONE, or BOND_BONDED for removeBond. A null device, any other state or any reflective
	 * failure yields false. Confirmation and prompt cancelling run before the named method is
	 * invoked.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean bond(BluetoothDevice device, String method) {
		Boolean result = false;
		// The required state depends on the method name: removeBond needs BOND_BONDED, and any
		// other name needs BOND_NONE.
		if (device != null && device.getBondState() == ("removeBond".equals(method) ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE)) {
			try {
				setPairingConfirmation(device);
				cancelPairingUserInput(device);
				Class<BluetoothDevice> btClass = BluetoothDevice.class;
				Method createBondMethod;
				// getMethod finds only a public no-argument method; if it is absent, the exception
				// is caught and false is returned.
				createBondMethod = btClass.getMethod(method);
				result = (Boolean) createBondMethod.invoke(device);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 不需要用户手动确认配对信息
	public static void setPairingConfirmation(BluetoothDevice device) {
		try {
			// Only the four listed checked exceptions are caught here; a runtime exception, such
			// as a null sService value, reaches the caller, and inside bond it is caught there.
			Field field = device.getClass().getDeclaredField("sService");
			field.setAccessible(true);
			Object instance = field.get(device);
			Method method = instance.getClass().getDeclaredMethod("setPairingConfirmation" ,BluetoothDevice.class ,boolean.class);
			method.setAccessible(true);
			method.invoke(instance ,device ,true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	/**
	 * （取消）配对
	 *
	 * @param device
	 * @return
	 */
	public static boolean cancelBondProcess(BluetoothDevice device) {
		boolean result = false;
		try {
			Method createBondMethod = BluetoothDevice.class
					.getMethod("cancelBondProcess");
			result = (Boolean) createBondMethod.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 取消蓝牙对话框
	 *
	 * @param device
	 * @return
	 */
	public static boolean cancelPairingUserInput(BluetoothDevice device) {
		boolean result = false;
		try {
			Method createBondMethod = BluetoothDevice.class
					.getMethod("cancelPairingUserInput");
			result = (Boolean) createBondMethod.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取消扫描
	 */
	public static void cancelScan() {
		if (getInstance().isDiscovering()) {
			getInstance().cancelDiscovery();
		}
	}

	/**
	 * 作分割线
	 *
	 * @param msg
	 * @param length
	 *            长度
	 * @return
	 */
	public static List<String> getDivLines(String msg, int length) {
		List<String> list = new ArrayList<>();
		// length must be positive, or the modulo throws ArithmeticException. Example: 10 chars
		// with length 4 gives two full lines (chars 0-3, 4-7) and a remainder of 2, which becomes
		// a third line; only the full lines are printed.
		int remainder = msg.length() % length;// 余数
		int count = (int) Math.floor(msg.length() / length);// 份数
		for (int i = 0; i < count; i++) {
			String line = msg.substring(i * length, (i + 1) * length);
			System.out.println(line);
			list.add(line);
		}
		if (remainder > 0) {
			String line = msg.substring(count * length, msg.length());
			list.add(line);
		}
		return list;
	}

	/**
	 * 字节数组转化成十六进制字符串
	 *
	 * @param bArray
	 * @return
	 */
	public static String bytesToHexString(byte[] bArray) {
		StringBuilder sb = new StringBuilder("");
		// Returns null, not an empty string, for null or empty input.
		if (bArray == null || bArray.length <= 0) {
			return null;
		}
		for (int i = 0; i < bArray.length; i++) {
			// Masking with 0xFF keeps negative bytes within 0..255, and single digits are
			// zero-padded: byte 10 becomes 0a, byte -1 becomes ff.
			String sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp);
		}
		return sb.toString();
	}

	/**
	 * Expects hex pairs separated by single spaces, so "0a ff" becomes {10, -1}, because parseInt
	 * gives 255 and the byte cast wraps it. Null or empty input returns null, and a non-hex token
	 * throws NumberFormatException.
	 */
	public static byte[] hexStringToBytes(String myMsg) {
		byte[] byteArray = null;
		if (myMsg == null || myMsg.equals("")) {
			return null;
		}
		myMsg = myMsg.toUpperCase();
		String[] byteMyMsg = myMsg.split(" ");
		byteArray = new byte[byteMyMsg.length];
		for (int i = 0; i < byteArray.length; i++) {

			byteArray[i] = (byte) Integer.parseInt(byteMyMsg[i], 16);
		}

		return byteArray;
	}

	/**
	 * 字符串转换成十六进制字符串
	 *
	 * @param str
	 *            待转换的ASCII字符串
	 * @return String 每个Byte之间无分隔，如: 616C6B
	 */
	public static String str2HexStr(String str) {
		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder("");
		byte[] bs = str.getBytes();
		int bit;
		for (int i = 0; i < bs.length; i++) {
			// Masking with 0xF0 before shifting keeps the high nibble within 0..15 for negative
			// bytes, so byte -1 gives F and then F.
			bit = (bs[i] & 0x0f0) >> 4;
			sb.append(chars[bit]);
			bit = bs[i] & 0x0f;
			sb.append(chars[bit]);
		}
		return sb.toString();
	}
}
