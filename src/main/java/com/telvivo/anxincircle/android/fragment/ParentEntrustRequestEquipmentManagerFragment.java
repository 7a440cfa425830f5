/*
 * Drives one screen through several delegation steps, with the first step chosen by the message
 * type of a MsgInfoBean read from the activity intent. Three frame panels share the layout, and
 * each setLayout method shows one panel, sets the toolbar title, fills text from the bean and
 * attaches button listeners. Buttons move between steps, from the accept panel to the distance
 * panel or from the failure view back to the request view. The fragment stays registered with
 * EventBus from onCreate to onDestroy. A master-device reply that arrives after the distance order
 * is sent is passed to the appointer together with the bean and the entered distance.
 */
package com.telvivo.anxincircle.android.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventBlueToothDeviceResponse;
import com.telvivo.anxincircle.android.fragment.appointer.ParentEntrustRequestEquipmentManagerAppointer;
import com.telvivo.anxincircle.android.model.BleDevice;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DateUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.Views;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentEntrustRequestEquipmentManagerFragment extends BaseFragment {
	private ParentEntrustRequestEquipmentManagerAppointer appointer = new ParentEntrustRequestEquipmentManagerAppointer(this);

	public static ParentEntrustRequestEquipmentManagerFragment newInstance() {
		ParentEntrustRequestEquipmentManagerFragment fragment = new ParentEntrustRequestEquipmentManagerFragment();
		return fragment;
	}

	private FrameLayout fl_with_head;
	private FrameLayout fl_accept_delegation;
	private FrameLayout fl_distance_setting;

	private  ImageView img_logo;
	private  TextView tv_info;
	private  TextView tv_sure;
	private  TextView tv_cancle;

	private  LinearLayout ll_head_text_btn;
	private  LinearLayout ll_head_blue_btn;
	private  Button btn_requre_left;
	private  Button btn_requre_right;

	private  TextView tv_accept_info;
	private  Button btn_accept_left;
	private  Button btn_accept_right;

	private TextView tv_distance_info;
	private EditText et_distance;
	private Button btn_submit_distance;


	/**
	 * Stays null when the extra is missing or of another type. loadData then returns early,
	 * leaving every panel in its layout default. The setLayout methods read this field without a
	 * null check, so they rely on that early return.
	 */
	private MsgInfoBean mMsgInfoBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts until onDestroy, so replies are received for the whole life of the
		// fragment, not only while its view is shown.
		EventBus.getDefault().register(this);

		Serializable bean = getActivity().getIntent().getSerializableExtra("key_msginfobean");
		if (bean != null && bean instanceof MsgInfoBean) {
			mMsgInfoBean = (MsgInfoBean) bean;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parent_entrust_request_equipment_manager,container,false);
		return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
	}

	@Override
	protected void initView(View view) {
		fl_with_head = Views.find(view, R.id.fl_with_head);
		fl_accept_delegation = Views.find(view, R.id.fl_accept_delegation);
		fl_distance_setting = Views.find(view, R.id.fl_distance_setting);

		img_logo = Views.find(view, R.id.img_logo);
		tv_info = Views.find(view, R.id.tv_info);
		tv_sure = Views.find(view, R.id.tv_sure);
		// Both text-style actions under the head panel are drawn underlined.
		tv_sure.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_cancle = Views.find(view, R.id.tv_cancle);
		tv_cancle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		ll_head_text_btn = Views.find(view, R.id.ll_head_text_btn);
		ll_head_blue_btn = Views.find(view, R.id.ll_head_blue_btn);
		btn_requre_left = Views.find(view, R.id.btn_requre_left);
		btn_requre_right = Views.find(view, R.id.btn_requre_right);

		tv_accept_info = Views.find(view, R.id.tv_accept_info);
		btn_accept_left = Views.find(view, R.id.btn_accept_left);
		btn_accept_right = Views.find(view, R.id.btn_accept_right);

		tv_distance_info = Views.find(view, R.id.tv_distance_info);
		et_distance = Views.find(view, R.id.et_distance);
		btn_submit_distance = Views.find(view, R.id.btn_submit_distance);

	}

	@Override
	public void loadData() {
		if (mMsgInfoBean == null) {
			return;
		}
		// message type decides which page is shown; anything else is a new request
		int type = mMsgInfoBean.type;
		// Types 5, 6 and 7 open the accept panel, the success view and the failure view in that
		// order.
		if (type == 5) {
			setLayoutForDelegateManager();
		} else if (type == 6) {
			setLayoutForDelegateSuccess();
		} else if (type == 7) {
			setLayoutForDelegateFail();
		}else {
			setLayoutForRequestDelegate();
		}

	}

	/**
	 * Also reached from the failure view's retry button. That is why it sets both head button rows
	 * and every listener itself instead of relying on their first state.
	 */
	public void setLayoutForRequestDelegate(){
		fl_with_head.setVisibility(View.VISIBLE);
		fl_accept_delegation.setVisibility(View.GONE);
		fl_distance_setting.setVisibility(View.GONE);

		ll_head_text_btn.setVisibility(View.VISIBLE);
		ll_head_blue_btn.setVisibility(View.GONE);
		getBaseActivity().setToolBarTitle("发起请求");
		// Listeners are set again each time this layout is shown, replacing any earlier ones on
		// the same views.
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appointer.user_applyEntrust(mMsgInfoBean);
			}
		});

		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		ImageDisplayUtil.displayImage(mMsgInfoBean.otherUserHead,img_logo);

		// Empty unless isNewFriend is set, so for an existing friend the sentence starts directly
		// with the question.
		String addFriend = "";
		if (mMsgInfoBean.isNewFriend){
			addFriend = "您已添加" + mMsgInfoBean.otherUserName + "为好友，";
		}

		// authorizeType 1 selects the time-limited wording; any other value selects the permanent
		// wording. The same rule is repeated in the accept and distance panels.
		String authorizeTypeStr = mMsgInfoBean.authorizeType == 1 ? "限时委托" : "永久委托";
		// Html.fromHtml renders the device nickname in red between two dark-grey spans.
		String message = "<font color='#ff383838'>" + addFriend + "您是否要将子机</font><font color='#F44336'>" + mMsgInfoBean.nickname + "</font><font color='#ff383838' size='20'>" + authorizeTypeStr + "给" + mMsgInfoBean.otherUserName + "吗？</font>";
		tv_info.setText(Html.fromHtml(message));

	}

	/**
	 * Shown for type 5. From here the user either replies at once through the left button or moves
	 * on to the distance panel through the right one.
	 */
	public void setLayoutForDelegateManager(){
		fl_with_head.setVisibility(View.GONE);
		fl_accept_delegation.setVisibility(View.VISIBLE);
		fl_distance_setting.setVisibility(View.GONE);
		getBaseActivity().setToolBarTitle("委托管理");

		String authorizeTypeStr = mMsgInfoBean.authorizeType == 1 ? "限时委托" : "永久委托";
		String message = mMsgInfoBean.otherUserName + "已将子机" + mMsgInfoBean.nickname + authorizeTypeStr + "给您";
		tv_accept_info.setText(message);

		btn_accept_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replies with the apply id and the fixed arguments 3 and 0. The layout does not
				// change here.
				appointer.user_replyEntrustApply(mMsgInfoBean.userApplyId,3,0);
			}
		});

		btn_accept_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepting does not contact the server first. It only switches to the distance
				// panel, where the request continues.
				setLayoutForDistanceSetting();
			}
		});

	}

	public void setLayoutForDistanceSetting(){
		fl_with_head.setVisibility(View.GONE);
		fl_accept_delegation.setVisibility(View.GONE);
		fl_distance_setting.setVisibility(View.VISIBLE);
		getBaseActivity().setToolBarTitle("设置安全距离");

		btn_submit_distance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String distance = et_distance.getText().toString();
				// The empty check runs before parsing, so parseInteger never sees an empty string
				// here.
				if (TextUtils.isEmpty(distance)){
					showToast("距离不能为空");
					return;
				}
				// The entered text is compared in metres. For example, "60" is refused with a
				// toast and nothing is sent, while "50" or "12" goes on to the connection check.
				if (DateUtil.parseInteger(distance)>50){
					showToast("安全距离不能大于50m");
					return;
				}

				// When the master device is not connected, no order is sent. The user gets a
				// toast, the master device service is started with the stored MAC address, and the
				// user has to submit again once the device is connected.
				if (!F.isConnectMasterDevice){
					showToast("主机连接中，请稍后重试");
					BleDevice device = new BleDevice();
					device.address = AccountUtil.getInstance().getMasterDeviceMac();
					AppPageDispatch.beginMasterDeviceServer(getContext(),device);
				}else {
					// Nothing in this fragment hides this progress indicator, so it stays shown
					// until another part of the app clears it.
					showProgress();
					// order to the master device carrying the sub-device's communication id
					String orderContent = "ee0904" + DeviceUtil.getEightByteToHex(mMsgInfoBean.communication) + "ff";
					DispatchEventBusUtils.sendMsg_masterDeviceOrder(orderContent);
				}
			}
		});

		// Unlike the accept panel's text, this text leaves out the device nickname.
		String authorizeTypeStr = mMsgInfoBean.authorizeType == 1 ? "限时委托" : "永久委托";
		String message = mMsgInfoBean.otherUserName + "已将子机" + authorizeTypeStr + "给您,设置安全距离.";
		tv_distance_info.setText(message);
	}

	/**
	 * Shown for type 6. It reuses the head panel but shows the button row with only the right-hand
	 * confirm button, which closes the activity.
	 */
	public void setLayoutForDelegateSuccess(){
		fl_with_head.setVisibility(View.VISIBLE);
		fl_accept_delegation.setVisibility(View.GONE);
		fl_distance_setting.setVisibility(View.GONE);

		ll_head_text_btn.setVisibility(View.GONE);
		ll_head_blue_btn.setVisibility(View.VISIBLE);
		getBaseActivity().setToolBarTitle("发起请求");

		// Hidden here and never made visible again by the failure layout, which only changes this
		// button's text and listener.
		btn_requre_left.setVisibility(View.GONE);
		btn_requre_right.setText("确定");
		btn_requre_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		ImageDisplayUtil.displayImage(mMsgInfoBean.otherUserHead,img_logo);

		String message = "<font color='#ff383838'>您已将子机" + mMsgInfoBean.nickname + "委托给" + mMsgInfoBean.otherUserName + "</font>";
		tv_info.setText(Html.fromHtml(message));

	}

	/**
	 * Shown for type 7. The user can close the activity or go back to the request layout to send
	 * the delegation again.
	 */
	public void setLayoutForDelegateFail(){
		fl_with_head.setVisibility(View.VISIBLE);
		fl_accept_delegation.setVisibility(View.GONE);
		fl_distance_setting.setVisibility(View.GONE);

		ll_head_text_btn.setVisibility(View.GONE);
		ll_head_blue_btn.setVisibility(View.VISIBLE);
		getBaseActivity().setToolBarTitle("发起请求");

		// The left button closes the activity without sending anything.
		btn_requre_left.setText("放弃");
		btn_requre_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Retrying switches this same fragment to the request layout instead of opening a new
		// screen. The bean loaded in onCreate is reused unchanged.
		btn_requre_right.setText("重新委托");
		btn_requre_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayoutForRequestDelegate();
			}
		});

		ImageDisplayUtil.displayImage(mMsgInfoBean.otherUserHead,img_logo);

		String message = "<font color='#ff383838'>您的子机" + mMsgInfoBean.nickname + "委托给" + mMsgInfoBean.otherUserName + "失败</font>";
		tv_info.setText(Html.fromHtml(message));

	}



	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusListener(EventBlueToothDeviceResponse response) {
		// Only responses of type masterDeviceReadResponse are handled. Every other event of this
		// class is ignored.
		if (response.getType().equals("masterDeviceReadResponse")){
			String responseContent = response.getObject().toString();
			// The distance is parsed again from the text field when the reply arrives, not from
			// the value checked on submit. If the field is edited after submitting, the new text
			// is the one passed on.
			appointer.masterReadResponse(responseContent,mMsgInfoBean,DateUtil.parseInteger(et_distance.getText().toString()));
		}
	}
}
