/*
 * Runs a four-step Bluetooth unbind of a slave from the master: the slave closes all ranging, the
 * master closes ranging for the slave's communication id, the master deletes the slave's id, and
 * the slave deletes the master's id. Each step sends one command and starts the next step only
 * from inside its response callback. The step flags record which responses arrived. A main-looper
 * timer resends the first unfinished step once through reStart, and on a second timeout ends the
 * flow. The listener gets onBegin, then either onError and onEnd, or onResponse(1, null) and
 * onEnd.
 */
package com.telvivo.anxincircle.android.bluetooth.transaction;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command04;
import com.telvivo.anxincircle.android.bluetooth.command.Command10;
import com.telvivo.anxincircle.android.bluetooth.command.Command12;
import com.telvivo.anxincircle.android.bluetooth.impl.ActionTransaction;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.service.BleEquipService;

public class ActionUnbindSlaveDevice implements ActionTransaction {

	private  OnTransactionListener mlistener; 
	private  BleEquipDevice mSlaveBle;

	private String mCommIdSlave;
	private String name;

	private BleEquipDevice mMasterBle;
	private String mCommIdMaster;

	/**
	 * Each flag is set when a response with the expected key and a matching length arrives,
	 * whatever its status; the timer and reStart read them to pick where to resume.
	 */
	private boolean step1 ;
	private boolean step2 ;
	private boolean step3 ;
	private boolean step4 ;

	/**
	 * Timeout for each attempt; with the single resend, a flow that never gets a response ends
	 * after about 30000 ms.
	 */
	private long delayMillis = 15000;

	/**
	 * Set by reStart so that the next timeout ends the flow instead of resending again.
	 */
	private boolean isReSended;

	/**
	 * Replaced on every initStep call, so removeCallbacksAndMessages in the failure branches goes
	 * through the instance that posted the pending timer.
	 */
	private Handler handler;

	/**
	 * No listener is attached here; setListener can attach one before start.
	 */
	public ActionUnbindSlaveDevice(BleEquipDevice slaveDevice){
		this(slaveDevice,null);
	}

	public ActionUnbindSlaveDevice(BleEquipDevice slaveDevice,
			OnTransactionListener listener) {

		mSlaveBle = slaveDevice;

		// With no slave, the error goes straight to the given listener and the constructor returns
		// without looking up the master or storing the listener.
		if(mSlaveBle == null){
			if (null != listener) {
				listener.onError("device_null", "未找到对应Ble设备");
			}
			return;
		}

		mCommIdSlave = mSlaveBle.communicationId;
		name = mSlaveBle.name;
		
		// The master comes from the service when the transaction is built; its communication id is
		// what step4 asks the slave to delete.
		mMasterBle = BleEquipService.getBleEquipDeviceMaster();
		mCommIdMaster = mMasterBle.communicationId;

		setListener(listener);
	}

	public void setListener(OnTransactionListener listener){
		this.mlistener = listener;
	}
	
	@Override
	public void start() {
		
		if(null != mlistener){
			mlistener.onBegin();
		}
		
		// Flags are cleared so that a started transaction runs all four steps from the first.
		step1 = false;
		step2 = false;
		step3 = false;
		step4 = false;
		initStep();
		step1();
	}

	/**
	 * Resumes at the first step whose flag is false; for example, if the step1 and step2 responses
	 * came but step3's did not, only step3 is sent again, under a fresh timer.
	 */
	public void reStart(){
		isReSended = true;
		initStep();

		if( ! step1){
			step1();
		}else if( ! step2){
			step2();
		}else if ( ! step3){
			step3();
		}else if ( ! step4){
			step4();
		}
	}

	// 超时检查：未完成时重发一次未完成的步骤，再次超时则结束
	@Override
	public void initStep(){
		// Each call posts its own timer. reStart calls this again, which arms the timer for the
		// resend attempt. A failure that ends the flow cancels it.
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// All four responses arrived, so the timeout has nothing to do.
				if( step1 && step2 && step3 && step4 ){
					return;
				}
				if( ! isReSended ){
					reStart();
					return ;
				}

				if(null!= mlistener){
					// The no-response error is reported only while both devices are connected;
					// otherwise only onEnd is sent, since a disconnection is reported by the step
					// itself.
					if( mMasterBle.isConnect() && mSlaveBle.isConnect()){
						mlistener.onError("device_response_no", "解绑子机设备无响应，请重试");
					}
					mlistener.onEnd();
				}
			}
		},delayMillis);

	}
	
	@Override
	public void close() {
		
	}
	
	private void step1() {
		
		//关闭所有测距
		if(!mSlaveBle.isConnect()){
			if(null!= mlistener){
				mlistener.onError("device_unline", "子机蓝牙设备未连接!");
			}
			return ;
		}
		
		String command 		= Command12.getCloseAll();

		mSlaveBle.sendCommand(command, new OnCommandReceiveListener(){

			@Override
			public void OnCommandReceive(String commId, String commandResp) {
				
				// The callback can see responses from other devices; only those carrying this
				// device's communication id are handled.
				if(!mSlaveBle.communicationId.equalsIgnoreCase(commId)){
					return;
				}
				CommandResp resp = new CommandResp(commandResp);
				String 		commondKey 		= resp.key;
				String 		content 		= resp.content;
				int	 		contentLength 	= resp.lengthByteCon;
				
				// Only a 0C response is handled; any other key is ignored and left to the timer.
				if(commondKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_0C)){
					// Content is hex text with two characters per byte, so a declared length of 1
					// needs content such as "00".
					if(content.length() == contentLength * 2){
						
						step1 = true;
						String statusResult = content.substring(0, 2);
						// The first byte is read as a hex status; for example "03" gives 3, which
						// counts as closed, and "01" gives 1, which means ranging is still open.
						int value = Integer.parseInt(statusResult, 16 );
						if(value == 0 || value == 2 || value==3 || value==4){
							//成功						
							step2();
						}else if(value == 1){
							handler.removeCallbacksAndMessages(null);
							if(null!= mlistener){
								mlistener.onError(resp.key, "子机测距关闭失败，已经打开");
								mlistener.onEnd();
							}
							
						}else{
							//失败
							handler.removeCallbacksAndMessages(null);
							if(null!= mlistener){
								mlistener.onError(resp.key, "子机测距关闭失败");
								mlistener.onEnd();
							}
						}
					}else{
						if(null!= mlistener){
							mlistener.onError(resp.key, "子机测距关闭失败(指令错误)");
							mlistener.onEnd();
						}
					}
				}	
			}
		});
	}
	
	private void step2() {
		
		// When step2 is already set, the master-side close is not sent again and the flow goes
		// straight to step3.
		if(step2){
			step2 = true;
			step3() ;
			return ;
		}
			
		//关闭主机所有测距
		if(!mMasterBle.isConnect()){
			if(null!= mlistener){
				mlistener.onError("device_unline", "主机蓝牙设备未连接!");
			}
			return ;
		}
		
		// The master closes ranging only for the slave's communication id, not for all devices.
		String command 		= Command12.getCloseCommId(mCommIdSlave);

		mMasterBle.sendCommand(command, new OnCommandReceiveListener(){

			@Override
			public void OnCommandReceive(String commId, String commandResp) {
				
				if(!mMasterBle.communicationId.equalsIgnoreCase(commId)){
					return;
				}
				CommandResp resp = new CommandResp(commandResp);
				String 		commondKey 		= resp.key;
				String 		content 		= resp.content;
				int	 		contentLength 	= resp.lengthByteCon;
				
				if(commondKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_0C)){
					if(content.length() == contentLength * 2){
						
						step2 = true;
						String statusResult = content.substring(0, 2);
						int value = Integer.parseInt(statusResult, 16 );
						if(value == 0 || value == 2 || value==3 || value==4){
							//成功						
							step3();
						}else if(value == 1){
							handler.removeCallbacksAndMessages(null);
							if(null!= mlistener){
								mlistener.onError(resp.key, "主机测距关闭失败，已经打开");
								mlistener.onEnd();
							}					
						}else{
							//失败
							handler.removeCallbacksAndMessages(null);
							if(null!= mlistener){
								mlistener.onError(resp.key, "主机测距关闭失败");
								mlistener.onEnd();
							}
						}
					}else{
						if(null!= mlistener){
							mlistener.onError(resp.key, "主机测距关闭失败(指令错误)");
							mlistener.onEnd();
						}
					}
				}	
			}
		});
	}
	
	private void step3() {
		// 删除主机设备记录
		
		if(!mMasterBle.isConnect()){
			if(null!= mlistener){
				mlistener.onError("device_unline", "主机蓝牙设备未连接!");
			}
			return ;
		}
		
		
		// Asks the master to drop the slave's communication id; the reply comes back under key 0A.
		String command =  Command10.getDeleteCommid(mCommIdSlave);

		mMasterBle.sendCommand(command, new OnCommandReceiveListener(){

			@Override
			public void OnCommandReceive(String commId, String commandResp) {
				
				if(!mMasterBle.communicationId.equalsIgnoreCase(commId)){
					return;
				}
				CommandResp resp = new CommandResp(commandResp);
				String 		commondKey 		= resp.key;
				String 		content 		= resp.content;
				int	 		contentLength 	= resp.lengthByteCon;
				
				if(commondKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_0A)){
					if(content.length() == contentLength * 2){
						
						step3 = true;
						String statusResult = content.substring(0, 2);
						int value = Integer.parseInt(statusResult, 16 );
						// Status 0 and 15 both continue. Any other status ends the flow.
						if(value == 0 ){
							//成功						
							step4();
						}else if ( value == 15){
							step4();
						}else{
							handler.removeCallbacksAndMessages(null);
							if(null!= mlistener){
								mlistener.onError(resp.key, "主机删除子机通信id失败");
								mlistener.onEnd();
							}
						}
					}else{
						if(null!= mlistener){
							mlistener.onError(resp.key, "主机删除子机通信id失败(指令错误)");
							mlistener.onEnd();
						}
					}
				}	
			}
		});
	}
	
	private void step4() {
		// 删除子机设备记录
		
		if(!mSlaveBle.isConnect()){
			// With the slave offline, the master is sent the command built by
			// Command04.getBindCommId from the slave's id and name, with no response listener,
			// before the error is reported.
			mMasterBle.sendCommand(Command04.getBindCommId(mCommIdSlave,mSlaveBle.name));
			if(null!= mlistener){
				mlistener.onError("device_unline", "子机蓝牙设备未连接!");
			}
			return ;
		}
		
		// Asks the slave to drop the master's communication id, the other half of the unbind.
		String command =  Command10.getDeleteCommid(mCommIdMaster);

		mSlaveBle.sendCommand(command, new OnCommandReceiveListener(){

			@Override
			public void OnCommandReceive(String commId, String commandResp) {
				
				if(!mSlaveBle.communicationId.equalsIgnoreCase(commId)){
					return;
				}
				CommandResp resp = new CommandResp(commandResp);
				String 		commondKey 		= resp.key;
				String 		content 		= resp.content;
				int	 		contentLength 	= resp.lengthByteCon;
				
				if(commondKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_0A)){
					if(content.length() == contentLength * 2){
						
						step4 = true;
						String statusResult = content.substring(0, 2);
						int value = Integer.parseInt(statusResult, 16 );
						// Status 0 and status 15 both lead to success; status 1 reports that the
						// id is not in the list and ends without onResponse.
						if(value == 0 ){
							//成功						
							respSuccess();
						}else if(value == 1){
							if(null!= mlistener){
								mlistener.onError(resp.key, "子机删除主机通信id失败，id不在列表里");
								mlistener.onEnd();
							}
							
						} else if ( value == 15){
							respSuccess();
						}else{
							if(null!= mlistener){
								mlistener.onError(resp.key, "子机删除主机通信id失败");
								mlistener.onEnd();
							}
						}
					}
				}	
			}
		});
	}

	/**
	 * Reports code 1 with no data, then ends; by this point all four flags are set, so the pending
	 * timer returns without acting.
	 */
	public void respSuccess(){

		if(null!= mlistener){
			mlistener.onResponse(1, null);
			mlistener.onEnd();
		}

	}
}
