/*
 * Wraps an Android BLE GATT client for a single device. init obtains the BluetoothManager and
 * adapter, and connect opens a GATT connection whose events go to the callback given at
 * construction. After discoverServicesBle has run, displayGattServices finds the UUID_NOTIFY
 * characteristic in the UUID_SERVER service, keeps it, and enables notifications on it. The
 * hex-command write and the public read both act on that kept characteristic. close disconnects,
 * releases the GATT and clears the manager and adapter, so the next connect runs init again.
 */
package com.telvivo.anxincircle.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.utils.Msgs;

import java.util.List;
import java.util.UUID;

public class BleConnectHelp {

	/**
	 * Matched case-insensitively against the string form of each discovered service UUID; any
	 * other service is skipped.
	 */
	public static final String UUID_SERVER = "0000fff0-0000-1000-8000-00805f9b34fb";
	/**
	 * This one characteristic is used for notifications, reads and writes alike.
	 */
	public static final String UUID_NOTIFY = "0000fff6-0000-1000-8000-00805f9b34fb";
	/**
	 * The standard Client Characteristic Configuration descriptor: writing
	 * ENABLE_NOTIFICATION_VALUE to it tells the peripheral to start sending notifications.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	
	private static final String TAG = BleConnectHelp.class.getSimpleName();

	private Context context;
	private String macAddr;

	private BluetoothManager mBleManager;
	private BluetoothAdapter mBleAdapter;
	/**
	 * Set by connect and cleared only by close; each GATT operation below returns early or false
	 * while it is null.
	 */
	private BluetoothGatt mBleGatt;
	private BluetoothGattCallback bluetoothGattCallback;

	/**
	 * Assigned only by displayGattServices once the notify characteristic is found, so the public
	 * read and the hex-command write fail until discovery has succeeded.
	 */
	private BluetoothGattCharacteristic mRWNCharacteristic;

	public BleConnectHelp(Context context, BluetoothGattCallback bluetoothGattCallback) {
		this.context = context;
		this.bluetoothGattCallback = bluetoothGattCallback;
	}

	/**
	 * The manager is fetched once and reused, but the adapter is fetched again on every call;
	 * false means Bluetooth is unavailable and nothing else will work.
	 */
	public boolean init() {
		if (mBleManager == null) {
			mBleManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBleManager == null) {
				LogUtil.LogI( TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBleAdapter = mBleManager.getAdapter();
		if (mBleAdapter == null) {
			LogUtil.LogI( TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * A true result only means the connection attempt was started. The outcome arrives later
	 * through the callback. macAddr is stored only when a GATT object was created. A GATT left by
	 * an earlier connect is closed first, so that its client slot is freed.
	 */
	public boolean connect(String address) {

		// Calling init here lets connect work again after close has cleared the manager and
		// adapter.
		boolean b = init();
		if (!b)
			return b;

		if (mBleAdapter == null || TextUtils.isEmpty(address)) {
			LogUtil.LogI( TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		BluetoothDevice device = mBleAdapter.getRemoteDevice(address);

		if (device == null) {
			LogUtil.LogI( TAG, "Device not found.  Unable to connect.");
			return false;
		}
		if (mBleGatt != null) {
			mBleGatt.close();
		}
		// From API 23 the overload with TRANSPORT_LE forces a Low Energy link, so a dual-mode
		// device is not reached over classic Bluetooth.
		if (Build.VERSION.SDK_INT >= 23){
			mBleGatt = device.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
		}else {
			mBleGatt = device.connectGatt(context, false, bluetoothGattCallback);
		}
		
		LogUtil.LogI( TAG, "Trying to create a new connection.");
		this.macAddr = address;
		return true;
	}

	/**
	 * Keeps the GATT object so it can reconnect. Only close() or the next connect() releases it.
	 */
	public void disconnect() {
		if (mBleAdapter == null || mBleGatt == null) {
			LogUtil.LogI( TAG, "BluetoothAdapter not initialized");
			return;
		}

		mBleGatt.disconnect();
	}

	public boolean readCharacteristic() {
		return readCharacteristic(mRWNCharacteristic);
	}

	private boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Before the services are discovered there is no characteristic to read.
		if (mBleAdapter == null || mBleGatt == null || characteristic == null) {
			LogUtil.LogD( TAG, "BluetoothAdapter not initialized");
			return false;
		}

		return mBleGatt.readCharacteristic(characteristic);
	}
	
	
	/**
	 * If the characteristic has not been found yet, this runs the lookup on the discovered
	 * services (when connected) and returns false, so the caller must send again. The GATT write
	 * result is not passed back, so true only means the command was handed on.
	 */
	public boolean writeCharacteristic(String command) {
		if (mRWNCharacteristic == null) {
			if (mBleGatt != null) displayGattServices(getSupportedGattServices());
			return false;
		}
		
		if (TextUtils.isEmpty(command)) {
			Msgs.shortToast(context, "请先输入 HEX 指令");
			return false;
		}
		
		LogUtil.LogD( "writeCharacteristic: " + command);
		writeCharacteristic(mRWNCharacteristic,
				DeviceUtil.hexStringToBytes(command));

		return true;
	}
	
	/**
	 * The value is first set on the local characteristic object; only if that succeeds is the
	 * write queued with WRITE_TYPE_DEFAULT (acknowledged). The result says whether the write was
	 * queued, not whether the peripheral accepted it.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] values) {
		if (mBleAdapter == null || mBleGatt == null) {
			LogUtil.LogD( TAG, "BluetoothAdapter not initialized");
			return false;
		}
		
		boolean b = characteristic.setValue(values);
		if (b) {
			LogUtil.LogD( TAG, "writeCharacteristic>>>> loacal successful ");
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			b = mBleGatt.writeCharacteristic(characteristic);
		}
		LogUtil.LogD( TAG, "writeCharacteristic>>>>" + b);
		return b;
	}

	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBleAdapter == null || mBleGatt == null) {
			LogUtil.LogD( TAG, "BluetoothAdapter not initialized");
			return false;
		}

		// This only enables local delivery of notifications to the callback; the peripheral starts
		// sending them only after its configuration descriptor is written below.
		boolean b = mBleGatt.setCharacteristicNotification(characteristic, enabled);

		// Logs each descriptor's UUID and current cached value as hex, for debugging only.
		List<BluetoothGattDescriptor> list = characteristic.getDescriptors();
		for (BluetoothGattDescriptor bGattDescriptor : list) {
			LogUtil.LogD( TAG, "descriptor==>" + bGattDescriptor.getUuid() + "\n"
					+ DeviceUtil.bytesToHexString(bGattDescriptor.getValue()));
		}
        
		// When disabling, no descriptor is written. If the descriptor is absent, the result stays
		// that of the local setCharacteristicNotification call.
		if (enabled) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
			if (descriptor != null) {
				b = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				if (b)
					b = mBleGatt.writeDescriptor(descriptor);
			}
		}
		
		LogUtil.LogD( TAG, "setCharacteristicNotification>>>>" + b);
		return b;
	}

	/**
	 * Expects the service list from getSupportedGattServices after discovery has finished. When
	 * nothing matches, a toast is shown and the kept characteristic is left unchanged.
	 */
	public void displayGattServices(List<BluetoothGattService> gattServices) {
		BluetoothGattCharacteristic characteristic = null;

		for (BluetoothGattService gattService : gattServices) {

			if (!gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVER)) {
				continue;
			}
			
			// only the first matching service is searched; the last matching characteristic wins
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (gattCharacteristic.getUuid().toString()
						.equalsIgnoreCase(UUID_NOTIFY)) {
					characteristic = gattCharacteristic;
				}
			}
			break;
		}

		if (characteristic != null) {
			LogUtil.LogD( TAG, "setNotifyCharacteristic==>" + characteristic.getUuid().toString());

			mRWNCharacteristic = characteristic;
			setCharacteristicNotification(characteristic, true);

		} else {
			Msgs.shortToast(context, "无服务");
		}
	}

	/**
	 * Discovery is asynchronous: the result arrives in the callback's onServicesDiscovered, and
	 * only after that does getSupportedGattServices return the services.
	 */
	public void discoverServicesBle() {
		if (mBleGatt == null) {
			return;
		}

		boolean b = mBleGatt.discoverServices();
		LogUtil.LogD( TAG, "Attempting to start service discovery:" + b);
	}

	/**
	 * Returns null when there is no GATT; otherwise the list cached by the last discovery.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBleGatt == null)
			return null;

		return mBleGatt.getServices();
	}

	/**
	 * Disconnect runs before close while the GATT is still held. The fields are cleared afterwards
	 * so that a later connect starts from init.
	 */
	public void close() {
		if (mBleGatt == null) {
			return;
		}

		disconnect();
		mBleGatt.close();
		mBleGatt = null;
		mBleManager = null;
		mBleAdapter = null;
	}
}
