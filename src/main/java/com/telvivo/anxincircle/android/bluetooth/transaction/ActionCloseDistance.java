/*
 * Asks the master BLE device to close ranging for one slave and reports the outcome through an
 * OnTransactionListener. start resets the step flags, arms a timeout through initStep and sends
 * the close command from step0. The master's 0C reply decides between success and error. The
 * timeout resends once through reStart and ends the flow if the reply still has not come. step1
 * and step2 are shared by the reply callback and that timer.
 */
package com.telvivo.anxincircle.android.bluetooth.transaction;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command12;
import com.telvivo.anxincircle.android.bluetooth.impl.ActionTransaction;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.service.BleEquipService;

/**
 *
 * 关闭对应的slave的测距
 *
 * @note: 传入的 BleEquip设备是从机蓝牙设备
 *
 */
public class ActionCloseDistance implements ActionTransaction {
	
	private BleEquipDevice mMasterBle;
	private BleEquipDevice mSlaveBle; //传入的设备
	
	private String mCommIdMaster;
	private String mCommIdSlave;

	/**
	 * step2: 收到主机响应
	 *
	 * step1: 关闭成功
	 *
	 */
	private boolean step1, step2;

	/**
	 * Set by the first timeout, so the next expiry reports failure instead of resending.
	 */
	private boolean isReSended; //是否已经发送第二次


	/**
	 * Length in milliseconds of each timeout that initStep posts.
	 */
	private long delayMillis = 5000;

	private Handler mHanler;

	
	public ActionCloseDistance(BleEquipDevice ble) {
		this(ble, null);
	}
	
	public ActionCloseDistance(BleEquipDevice ble, OnTransactionListener listener) {

		// A null device reports onError and onEnd at once and leaves the master and both ids
		// unset.
		mSlaveBle = ble;
		if(ble == null) {
			if(listener != null) {
				listener.onError("device_null", "未找到对应Ble设备");
				listener.onEnd();
			}
			return;
		}

		mCommIdSlave = mSlaveBle.communicationId;

		mMasterBle = BleEquipService.getBleEquipDeviceMaster();

		mCommIdMaster = mMasterBle.communicationId;

		setListener(listener);
	}

	private OnTransactionListener mlistener;

	public void setListener(OnTransactionListener listener) {
		mlistener = listener;
	}

	/**
	 * 开始走流程
	 */
	@Override
	public void start() {

		if(mlistener != null) {
			mlistener.onBegin();
		}
		/// 状态
		step1 = false;
		step2 = false;

		initStep();

		step0();
	}

	/**
	 * Runs on the first timer expiry with a fresh timer armed. If the close has not been
	 * confirmed, the command is sent again from step0; otherwise only the success step is
	 * repeated.
	 */
	public void reStart() {


		isReSended = true;
		initStep();

		if(!step1) {
			/// 重走1遍
			step0();
		} else {
			if(!step2) {
				step1();
			}
		}
	}

	@Override
	public void initStep() {
		// Each call arms a new 5000 ms timer: the first expiry resends once, the second reports
		// the failure. An error that ends the flow cancels it.
		mHanler = new Handler(Looper.getMainLooper());
		mHanler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(step1 && step2) {
					return ;
				}
				if(!isReSended) {
					// 重发一次
					reStart();
					return ;
				}

				if(mlistener != null) {
					if(mMasterBle.isConnect() && mSlaveBle.isConnect()) {
						/// 2个设备都连接了，但是出现了问题，可能是意外
						mlistener.onError("device_response_no","关闭测距设备无响应，请重试");
					}

					// 无流程没走完
					mlistener.onEnd();
				}
			}
		}, delayMillis);
	}

	/**
	 * Marks the close as done; step2 is already true here, so a later timer expiry returns without
	 * acting.
	 */
	private void step1() {
		step1 = true;
		
		// 成功
		respSuccess();
	}


	private void step0() {
		// 是否连接
		if(!mMasterBle.isConnect()) {
			mHanler.removeCallbacksAndMessages(null);
			if(mlistener != null) {
				mlistener.onError("device_unline", "主机蓝牙设备未连接!");
				mlistener.onEnd();
			}
			return;
		}
		// The command is built from the slave's communication id, not the master's.
		String command = Command12.getCloseCommId(mCommIdSlave);
		mMasterBle.sendCommand(command, new OnCommandReceiveListener() {

			@Override
			public void OnCommandReceive(String commId, String strResponse) {
				/// approve the correct devcie
				if(!mMasterBle.communicationId.equalsIgnoreCase(commId)) {
					return;
				}
				CommandResp commandResp = new CommandResp(strResponse);
				String key = commandResp.key;
				String content = commandResp.content;
				int lenValue = commandResp.lengthByteCon;
				if(key.equalsIgnoreCase(CommandKey.KEY_COMMAND_0C)) {
					// Content is hex text with two characters per byte, so a reply of 2 bytes must
					// carry 4 characters; for example "0200" with length 2 passes, and its first
					// byte 0x02 gives status 2, which counts as success.
					if(content.length() == lenValue*2) {
						/// 第1个字节是状态
						step2 = true;
						int status = Integer.parseInt(content.substring(0, 2), 16);

						// Statuses 0, 2, 3 and 4 all count as a closed slave; only 1 and unlisted
						// values end in an error.
						if(status == 0 ||status == 2 || status == 3 || status == 4) {
							// 成功
							step1();
						} else if(status == 1) {
							/// 关闭失败
							mHanler.removeCallbacksAndMessages(null);
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"主机测距关闭失败，已经打开");
								mlistener.onEnd();
							}
						} else {
							mHanler.removeCallbacksAndMessages(null);
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"主机测距关闭失败");
								mlistener.onEnd();
							}
						}
					} else {
						if(mlistener != null) {
							mlistener.onError(commandResp.key,"主机测距关闭失败(指令错误)");
							mlistener.onEnd();
						}
					}
				}
			}
		});
	}
		
	@Override
	public void close() {
		
	}
	
	/**
	 * 响应成功
	 */
	public void respSuccess() {
		// Success is reported as result code 1 with no data, followed by onEnd.
		if(mlistener != null) {

			mlistener.onResponse(1, null);
			mlistener.onEnd();
		}
	}
}
