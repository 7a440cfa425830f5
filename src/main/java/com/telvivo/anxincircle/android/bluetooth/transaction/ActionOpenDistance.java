/*
 * Turns on ranging for one slave in two stages and reports the outcome through an
 * OnTransactionListener. step0 asks the master to open ranging for the slave's id. Only a master
 * status of 1 leads to step1, which sends an open-all command to the slave itself, and only a
 * slave status of 1 leads to respSuccess. Every other parsed slave reply reports an error and
 * tells the master to close that slave's ranging again. The step flags and isReSended are shared
 * between the reply callbacks and initStep's timer, which allows one resend before the flow is
 * ended.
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
 * 打开对应的slave的测距
 *
 * @note: 传入的 BleEquip设备是从机蓝牙设备
 *
 */
public class ActionOpenDistance implements ActionTransaction {

	private BleEquipDevice mSlaveBle;
	private BleEquipDevice mMasterBle;

	// 从机的command id
	private String mCommIdSlave;
	private String mCommIdMaster;

	/**
	 * step2: 收到主机打开响应
	 *
	 * step1: 收到子机打开响应
	 *
	 */
	private boolean step1,step2;

	/**
	 * Set by the first timeout, so the second expiry ends the flow instead of resending.
	 */
	private boolean isReSended; //是否已经发送第二次


	/**
	 * Length in milliseconds of each timeout posted by initStep.
	 */
	private long delayMillis = 5000;

	private Handler mHanler;

	
	public ActionOpenDistance(BleEquipDevice ble) {
		this(ble, null);
	}

	/**
	 * A null device reports onError without onEnd and returns, leaving the master and both ids
	 * unset; start then does nothing.
	 */
	public ActionOpenDistance(BleEquipDevice ble, OnTransactionListener listener) {

		mSlaveBle = ble;
		if(ble == null) {
			if(listener != null) {
				listener.onError("device_null","未找到对应Ble设备");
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
		// The master is only looked up for a non-null device, so this stops start after a failed
		// construction without calling onBegin.
		if(mMasterBle == null) return;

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
	 * Runs on the first timer expiry with a fresh timer armed. While the slave has not answered,
	 * the whole flow restarts from the master; otherwise only the slave step is repeated.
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
		// If the master or slave has not answered within 5000 ms the flow is resent once. On the
		// second expiry the master is told to close the slave's ranging so it does not stay open,
		// then onEnd is called. An error that ends the flow cancels it.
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
						mlistener.onError("device_response_no","打开测距设备无响应，请重试");
					}

					// Sent with no response listener, so the open's listener does not take its reply;
					// the result of this close is not checked.
					mMasterBle.sendCommand(Command12.getCloseCommId(mCommIdSlave), null);
					// 无流程没走完
					mlistener.onEnd();
				}
			}
		}, delayMillis);
	}

	/**
	 * Reached only after the master replied with status 1, so step2 is already true when the slave
	 * answers.
	 */
	private void step1() {
		// 是否连接
		if(!mSlaveBle.isConnect()) {
			if(mlistener != null) {
				mlistener.onError("device_unline", "子机蓝牙设备未连接!");
			}
			return;
		}
		// This command carries no id; the reply is matched to the slave by its communication id
		// below.
		String command = Command12.getOpenAll();
		mSlaveBle.sendCommand(command, new OnCommandReceiveListener() {

			@Override
			public void OnCommandReceive(String commId, String strResponse) {
				/// approve the correct devcie
				if(!mSlaveBle.communicationId.equalsIgnoreCase(commId)) {
					return;
				}
				CommandResp commandResp = new CommandResp(strResponse);
				String key = commandResp.key;
				String content = commandResp.content;
				int lenValue = commandResp.lengthByteCon;
				if(key.equalsIgnoreCase(CommandKey.KEY_COMMAND_0C)) {
					// Content is hex text with two characters per byte, so a 1-byte reply must be
					// exactly two characters; for example "01" parses to status 1 and counts as
					// success.
					if(content.length() == lenValue*2) {
						/// 第1个字节是状态
						step1 = true;
						String statusHex = content.substring(0, 2);
						int status = Integer.parseInt(statusHex, 16);

						/// status
                        // 0x01 表示打开成功，其余状态均关闭主机测距
						if(status == 0) {
							/// 打开失败
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"子机测距打开失败，已经关闭");
								mlistener.onEnd();
							}
							/// 关闭
							mMasterBle.sendCommand(Command12.getCloseCommId(mCommIdSlave), null);
						}
						else if(status == 1){
							//成功
							respSuccess();
						}
						else if(status == 2){
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"子机正在充电");
								mlistener.onEnd();
							}
							/// 关闭
							mMasterBle.sendCommand(Command12.getCloseCommId(mCommIdSlave), null);
						}
						else if(status == 3){
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"子机正在充电，已经充满");
								mlistener.onEnd();
							}
							/// 关闭
							mMasterBle.sendCommand(Command12.getCloseCommId(mCommIdSlave), null);
						}
						else if(status == 4){
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"子机电量低");
								mlistener.onEnd();
							}
							/// 关闭
							mMasterBle.sendCommand(Command12.getCloseCommId(mCommIdSlave), null);
						} else {
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"子机测距打开失败");
								mlistener.onEnd();
							}
							/// 关闭
							mMasterBle.sendCommand(Command12.getCloseCommId(mCommIdSlave), null);
						}
					} else {
						// A length mismatch also ends the flow and sends the close to the master.
						if(mlistener != null) {
							mlistener.onError(commandResp.key,"子机测距打开失败(指令错误)");
							mlistener.onEnd();
						}
						/// 关闭
						mMasterBle.sendCommand(Command12.getCloseCommId(mCommIdSlave), null);
					}
				}
			}
		});
	}

	/**
	 * Master stage: a parsed reply with status 1 hands over to step1, and any other parsed reply
	 * ends the flow.
	 */
	private void step0() {
		// 是否连接
		if(!mMasterBle.isConnect()) {
			// This returns with onError only, and the timer armed by initStep stays posted.
			if(mlistener != null) {
				mlistener.onError("device_unline", "主机蓝牙设备未连接!");
			}
			return;
		}
		// The open command is built from the slave's communication id.
		String command = Command12.getOpenCommId(mCommIdSlave);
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

					// Same length rule as the slave reply: two hex characters per byte.
					if(content.length() == lenValue*2) {
						//第1个字节是状态
						step2 = true;

						int status = Integer.parseInt(content.substring(0, 2), 16);

						/// status
                        // 0x00主机打开失败，0x01主机已经打开,0x02主机正在充电，0x03测距电池充满 ，0x04测距电量不足
                        if(status == 0) {
							/// 打开失败
							mHanler.removeCallbacksAndMessages(null);
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"主机测距打开失败，已经打开");
								mlistener.onEnd();
							}
						}
						else if(status == 1){
							//成功
							step1();
						}
						else if(status == 2){
							mHanler.removeCallbacksAndMessages(null);
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"主机正在充电");
								mlistener.onEnd();
							}
						}
						else if(status == 3){
							mHanler.removeCallbacksAndMessages(null);
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"主机正在充电，已经充满");
								mlistener.onEnd();
							}
						}
						else if(status == 4){
							mHanler.removeCallbacksAndMessages(null);
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"主机电量低");
								mlistener.onEnd();
							}
						} else {
							mHanler.removeCallbacksAndMessages(null);
							if(mlistener != null) {
								mlistener.onError(commandResp.key,"主机测距打开失败");
								mlistener.onEnd();
							}
						}
					} else {
						if(mlistener != null) {
							mlistener.onError(commandResp.key,"主机测距打开失败(指令错误)");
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
