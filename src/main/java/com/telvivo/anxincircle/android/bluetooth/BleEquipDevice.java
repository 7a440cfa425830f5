/*
 * Tracks one paired BLE device's identity, connection state and reported readings, and paces the
 * commands sent to it. sendCommand only queues commands; an order timer sends the head of the
 * queue to the Bluetooth service through the event bus every 300 ms, as long as the device is
 * connected and no record command is active. A battery timer periodically queues battery and
 * step-count requests. The service reports back through connectStateBegin, connectStateResult and
 * notifyCommand, which update state and pass events to the single listeners, the listener lists
 * and the event bus. Both timers start in the constructor and stop in onDestroy.
 */
package com.telvivo.anxincircle.android.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvivo.anxincircle.android.bluetooth.command.Command15;
import com.telvivo.anxincircle.android.bluetooth.command.Command17;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnConnectStateListener;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BleEquipDevice {

	private static final String TAG = BleEquipDevice.class.getSimpleName();

	/**
	 * Written only by connectStateResult; both timer tasks and startConnecting read it to decide
	 * whether to act.
	 */
	private boolean isConnected = false;

	public String tel;
	public String name;
	public String macAddress;
	public String communicationId;

	public int mTypeDev;

	public int fVersion;
	public int hVersion;
	public String time;
	public int isBatteryRealTime;
	public int indexDevice;

	/**
	 * While true, the order timer sends nothing and queued commands wait. sendCommandRecord sets
	 * it; message 2 clears it five minutes later.
	 */
	private boolean isCommandRecord;
	
	private Context context;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCallback bluetoothGattCallback;

	private Timer mOrderTimer = new Timer();
	private OrderTimerTask mOrderTimerTask = new OrderTimerTask();
	private Timer mBatteryTimer = new Timer();
	private BatteryTimerTask mBatteryTimerTask = new BatteryTimerTask();
	/**
	 * Synchronized because callers add to it from their own thread while the timer threads read
	 * and remove from it.
	 */
	private List<String> mCommandReqs = Collections.synchronizedList(new ArrayList<String>());

	private OnConnectStateListener mOnConnectStateListener;
	private OnConnectStateListener mOnConnectStateHomeListener;

	private OnCommandReceiveListener mOnCommandReceiveListener;

	/**
	 * -1 means no report has been received yet. 2 is set when a connect begins, 0 after a failed
	 * or lost connection. 1 means connected.
	 */
	private int connectState = -1;

	public Map<Integer, String> commIdAuthMap = new HashMap<>();

	public int battery = -1;
	public int batteryState = -1;
	public List<String> batteryList = new ArrayList<>();

	public int stepNum = -1;

	public List<String> safeDisList = new ArrayList<String>();
	public int safeDistance = -1;

	public int getConnectState() {
		return connectState;
	}

	/**
	 * With mTypeDev 2 the name is the host label; any other type gets the sub-device label. The
	 * order timer first runs after 900 ms and then every 300 ms. The battery timer first runs
	 * after 15 s and then every 120000 ms.
	 */
	public BleEquipDevice(Context context, String macAddress, int mTypeDev) {
		this.context = context;
		this.macAddress = macAddress;
		this.mTypeDev = mTypeDev;
		this.communicationId = DeviceUtil.macToIdentify(macAddress);
		this.name = mTypeDev == 2 ? "主机":"子机";

		if (mOrderTimer != null) {
			mOrderTimer.schedule(mOrderTimerTask, 900, 300);
		}

		if (mBatteryTimer != null) {
			mBatteryTimer.schedule(mBatteryTimerTask, 15000, 2 * 60 * 1000);
		}
	}

	/**
	 * Runs on the main thread. Message what 1 delivers a received result, 2 ends record mode, 100
	 * re-reports the current connected flag, 200 disconnects and closes the held GATT, and 300
	 * asks for a connection.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String result = msg.obj.toString();
				notifyCommand(result);

			} else if (msg.what == 2) {
				setCommandRecord(false);

			} else if (msg.what == 100) {
				connectStateResult(isConnected);
			} else if (msg.what == 200) {
				if (mBluetoothGatt == null)
					return;
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
			} else if (msg.what == 300) {
				startConnecting();
			}
		}
	};

	/**
	 * A null result is dropped. Each result goes to both the single listener and every listed
	 * listener, but only results that pass isOrderCorrect are posted to the event bus.
	 */
	public void notifyCommand(String result) {
		if (result == null) return;

		if (mOnCommandReceiveListener != null) {
			mOnCommandReceiveListener.OnCommandReceive(communicationId, result);
		}

		if (mOnCommandReceiveListenerList != null) {
			for (OnCommandReceiveListener item : mOnCommandReceiveListenerList) {
				if (item != null) {
					item.OnCommandReceive(communicationId, result);
				}
			}
		}

		if (DeviceUtil.isOrderCorrect(result)) {
			DispatchEventBusUtils.sendBleDeviceNotify(mTypeDev, communicationId, result);
		}

		DeviceUtil.getOrderKey(result);
		DeviceUtil.getOrderContent(result);
	}

	// 添加指令消息
	public void sendCommand(String command) {
		if (mCommandReqs != null) {
			// The command is not sent here; a later order-timer tick sends it, one command per
			// tick.
			mCommandReqs.add(command);
		}
	}

	// 支持单个指令的接收结果
	public void sendCommand(String command, OnCommandReceiveListener listener) {
		if (mCommandReqs != null) {
			mCommandReqs.add(command);
		}
		// This replaces any earlier single listener, so when commands overlap only the latest
		// listener receives results.
		this.setOnCommandReceiveListener(listener);
	}

	// 支持单个指令的接收结果
	public void sendCommandRecord(String command, OnCommandReceiveListener listener) {
		// Unlike sendCommand, this bypasses the queue and dispatches at once. When disconnected it
		// returns before anything is sent or the listener is set.
		if (!isConnect()) return;
		
		try {
			setCommandRecord(true);
			
			CommandBean commandBean = new CommandBean();
			commandBean.mac = macAddress.toUpperCase();
			commandBean.command = command;
			DispatchEventBusUtils.sendBleServiceCommand(commandBean);
		} catch (Exception e) {}
		
		// Each call posts its own message 2 after 300000 ms and none is removed, so an earlier
		// call's message can end record mode while a later call's five minutes are still running.
		mHandler.sendEmptyMessageDelayed(2, 5 * 60 * 1000);
		
		this.setOnCommandReceiveListener(listener);
	}

	public void setCommandRecord(boolean isCommandRecord) {
		this.isCommandRecord = isCommandRecord;
	}

	// 添加指令消息
	public void sendCommand(String... commands) {
		for (String command : commands) {
			if (mCommandReqs != null) {
				mCommandReqs.add(command);
			}
		}
	}

	// 支持多条指令的接收结果
	public void sendCommand(OnCommandReceiveListener listener, String... commands) {
		for (String command : commands) {
			if (mCommandReqs != null) {
				mCommandReqs.add(command);
			}
		}
		this.setOnCommandReceiveListener(listener);
	}

	private class OrderTimerTask extends TimerTask {

		@Override
		public void run() {
			if (isCommandRecord) {
				return;
			}
			
			if (!isConnect()) {
				return;
			}

			if (mCommandReqs == null)
				return;

			if (mCommandReqs.size() == 0)
				return;

			try {
				
				// The head is read, dispatched, and only then removed by value. If dispatching
				// throws, the command stays queued and is retried on the next tick. remove(Object)
				// drops only the first equal entry, so duplicate commands go out one per tick.
				String command = mCommandReqs.get(0);
				
				CommandBean commandBean = new CommandBean();
				commandBean.mac = macAddress.toUpperCase();
				commandBean.command = command;
				DispatchEventBusUtils.sendBleServiceCommand(commandBean);
					
				mCommandReqs.remove(command);

			} catch (Exception e) {}
		}
	}

	// 返回是否为主机
	public boolean isMasterType() {
		return mTypeDev == 2;
	}

	/**
	 * Recomputes the same value that the constructor stored in communicationId.
	 */
	public String getCommunityId() {
		return DeviceUtil.macToIdentify(macAddress);
	}

	/**
	 * The removal request goes to the service first. The timers are cancelled afterwards and are
	 * never rescheduled, so no queued command is sent after this.
	 */
	public void onDestroy() {
		stopConnecting();
		if (mOrderTimer != null) {
			mOrderTimer.cancel();
		}

		if (mBatteryTimer != null) {
			mBatteryTimer.cancel();
		}
	}
	
	private boolean isNowConnecting;
	
	/**
	 * Holds isNowConnecting true for 15 s, then clears it on the main thread.
	 */
	private void resetConnectState() {
		isNowConnecting = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				isNowConnecting = false;
			}
		}, 15000);
	}
	
	/**
	 * Asks the service to connect only while not connected and no connect has begun (connectState
	 * 2).
	 */
	public void startConnecting() {
		// Also skipped while connectState is 2 (connect already begun), so repeated calls do not
		// send duplicate connect requests.
		if (!isConnected && connectState !=2) {
			DispatchEventBusUtils.sendBleServiceConnect(macAddress);
		}
	}

	public void stopConnecting() {
		DispatchEventBusUtils.sendBleServiceRemoveEqu(macAddress);
	}

	private class ConnTimerTask extends TimerTask {

		@Override
		public void run() {
			if (isConnected) {

			}
		}
	}

	/**
	 * Notifies the single, home and listed listeners in that order; unlike connectStateResult,
	 * nothing is posted to the event bus.
	 */
	public void connectStateBegin() {
		connectState = 2;

		if (mOnConnectStateListener != null) {
			mOnConnectStateListener.onConnectBegin();
		}
		if (mOnConnectStateHomeListener != null) {
			mOnConnectStateHomeListener.onConnectBegin();
		}

		if (mOnConnectStateListenerList != null) {
			for (OnConnectStateListener item : mOnConnectStateListenerList) {
				if (item != null) {
					item.onConnectBegin();
				}
			}
		}
	}
	
	public boolean isConnect() {
		return isConnected;
	}

	/**
	 * Moves connectState to 1 or 0 and notifies the listeners in the same order as
	 * connectStateBegin. It then posts the result with the device type and identifier derived from
	 * the MAC.
	 */
	public void connectStateResult(boolean isConnect) {
		isConnected = isConnect;
		connectState = isConnect ? 1 : 0;

		if (mOnConnectStateListener != null) {
			mOnConnectStateListener.onConnectState(isConnect);
		}
		if (mOnConnectStateHomeListener != null) {
			mOnConnectStateHomeListener.onConnectState(isConnect);
		}

		if (mOnConnectStateListenerList != null) {
			for (OnConnectStateListener item : mOnConnectStateListenerList) {
				if (item != null) {
					item.onConnectState(isConnect);
				}
			}
		}

		DispatchEventBusUtils.sendBleDeviceConnect(mTypeDev, DeviceUtil.macToIdentify(macAddress), isConnect);
	}

	public void setOnConnectStateListener(OnConnectStateListener listener) {
		this.mOnConnectStateListener = listener;
	}

	public void setOnConnectStateHomeListener(OnConnectStateListener listener) {
		this.mOnConnectStateHomeListener = listener;
	}

	private List<OnConnectStateListener> mOnConnectStateListenerList = new ArrayList<OnConnectStateListener>();

	/**
	 * A listener that is already present is ignored, and null entries are purged before the new
	 * listener is appended.
	 */
	public void addOnConnectStateListener(OnConnectStateListener listener) {
		if (mOnConnectStateListenerList.contains(listener))
			return;

		Iterator<OnConnectStateListener> iterator = mOnConnectStateListenerList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == null)
				iterator.remove();
		}
		mOnConnectStateListenerList.add(listener);
	}

	public void clearOnConnectStateListener() {
		if (mOnConnectStateListenerList != null)
			mOnConnectStateListenerList.clear();
	}

	public void setOnCommandReceiveListener(OnCommandReceiveListener listener) {
		this.mOnCommandReceiveListener = listener;
	}

	private List<OnCommandReceiveListener> mOnCommandReceiveListenerList = new ArrayList<OnCommandReceiveListener>();

	public void addOnCommandReceiveListener(OnCommandReceiveListener listener) {
		if (mOnCommandReceiveListenerList.contains(listener))
			return;

		Iterator<OnCommandReceiveListener> iterator = mOnCommandReceiveListenerList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == null)
				iterator.remove();
		}
		mOnCommandReceiveListenerList.add(listener);
	}

	public void clearOnCommandReceiveListener() {
		if (mOnCommandReceiveListenerList != null)
			mOnCommandReceiveListenerList.clear();
	}

	/**
	 * A tick does nothing while disconnected. For example, the battery request is queued at 15 s
	 * and the step-count request 60 s later, at 75 s; both then repeat every 120 s.
	 */
	private class BatteryTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mCommandReqs == null)
				return;
			
			if (!isConnect()) {
				return;
			}

			try {
				String orderBattery = Command15.getBattery();
				// Skips queueing when an identical request is still waiting, so requests do not
				// pile up behind a busy queue.
				if (!mCommandReqs.contains(orderBattery)) {
					sendCommand(orderBattery);
				}
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							@Override
							public void run() {
								// Runs on the main thread a minute after the battery check and
								// does not recheck the connection; it only avoids queueing a
								// duplicate.
								String orderStepNum = Command17.getStepNum();
								if (!mCommandReqs.contains(orderStepNum)) {
									sendCommand(orderStepNum);
								}
							}
						}, 1 * 60 * 1000);
			} catch (Exception e) {}
		}
	}
}
