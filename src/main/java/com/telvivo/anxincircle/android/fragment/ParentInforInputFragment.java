/*
 * Collects a user's profile (avatar, name, sex, birthday, phone, address) and either saves it or
 * uses it to bind a master Bluetooth device. Fragment arguments choose the mode. In edit mode,
 * loadData fills the form from the cached UserInfoBean and asks the appointer for fresh data, and
 * submitting sends an edited UserInfoBean through appointer.user_editUserInfo. Otherwise, loadData
 * shows a background and starts the device scan at once with request code 110. The scan result
 * reaches addDevice through onActivityResult, and addDevice packs form and device fields into a
 * PerfectDataBean and opens the add-device page. A "close" event on EventBus finishes the host
 * activity.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseTakePhotoFragment;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.TakePhotoDialog;
import com.telvivo.anxincircle.android.event.EventParentInforInputFragment;
import com.telvivo.anxincircle.android.fragment.appointer.ParentInforInputAppointer;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.model.ScanBleDevice;
import com.telvivo.anxincircle.android.model.UserInfoBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.TakePhotoHelper;
import com.telvivo.anxincircle.android.utils.Views;
import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc:
 *   用户信息录入（扫圈圈）
 */

public class ParentInforInputFragment extends BaseTakePhotoFragment {
    private ParentInforInputAppointer appointer = new ParentInforInputAppointer(this);
    private TakePhotoHelper helper = new TakePhotoHelper();
    private FrameLayout fl_bg;
    private ImageView img_avatar;
    private EditText et_name;
    private RadioButton rb_man;
    private RadioButton rb_woman;
    private TextView tv_both_date;
    private EditText et_phone;
    private EditText et_address;
    private Button btn_submit;
    /**
     * Role id taken from the "key_parent_role" argument and copied into
     * PerfectDataBean.identityId. It is null when no arguments were given.
     */
    private String mIdentityId;
    private UserInfoBean mUserInfoBean;
    /**
     * Compressed path of the last picked photo. It stays null until a photo is chosen, so beans
     * built before then carry a null headimg.
     */
    private String imagePath;
    /**
     * False unless the "key_user_info_edit_model" argument is true. It decides how loadData,
     * submitData and a non-OK scan result behave.
     */
    private boolean isEditModel;

    public static ParentInforInputFragment newInstance(Bundle bundle) {
        ParentInforInputFragment fragment = new ParentInforInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy, so onEventBusListener only
        // receives events between those two callbacks.
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        if(arguments!=null){
            mIdentityId = arguments.getString("key_parent_role");
            isEditModel = arguments.getBoolean("key_user_info_edit_model",false);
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
        View inflate = inflater.inflate(R.layout.fragment_parent_infor_input, container,false);
        return super.onCreateView(inflater, inflate, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        Views.find(rootView, R.id.avatarPart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTakePhotoDialog();
            }
        });
        fl_bg = Views.find(rootView, R.id.fl_bg);
        // The background is hidden by default and made visible only in bind mode by loadData.
        fl_bg.setVisibility(View.GONE);
        img_avatar = Views.find(rootView, R.id.avatar);
        et_name = Views.find(rootView, R.id.et_name);
        rb_man = Views.find(rootView, R.id.rb_man);
        rb_woman = Views.find(rootView, R.id.rb_woman);
        tv_both_date = Views.find(rootView, R.id.tv_both_date);
        Views.find(rootView, R.id.ll_both_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        et_phone = Views.find(rootView, R.id.et_phone);
        et_address = Views.find(rootView, R.id.et_address);

        btn_submit = Views.find(rootView, R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
        // The scan button runs the same submitData as the submit button. In bind mode both start
        // the device scan, and in edit mode both save.
        Views.find(rootView, R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
    }


    @Override
    public void loadData() {
        if(isEditModel){
            btn_submit.setText("保存");
            // The cached info is shown first, so the form is not empty while the appointer fetch
            // is still pending.
            UserInfoBean userInfo = AccountUtil.getInstance().getUserInfo();
            if(userInfo!=null){
                setUserInfo(userInfo);
            }
            appointer.user_getUserInfo();
        }else{
            fl_bg.setVisibility(View.VISIBLE);
            fl_bg.setBackgroundResource(R.drawable.bg_2x);
            // Bind mode opens the scanner immediately, without waiting for a tap. A non-OK scan
            // result then closes the activity in onActivityResult.
            submitData();
        }
    }

    /**
     * Besides filling the form, this writes the bean back into AccountUtil's cache, and a null
     * bean changes nothing. Sex 1 checks the man button, and any other value checks the woman
     * button.
     */
    public void setUserInfo(UserInfoBean userInfoBean){
        if(userInfoBean==null){return;}
        AccountUtil.getInstance().setUserInfo(userInfoBean);
        mUserInfoBean = userInfoBean;
        ImageDisplayUtil.displayImage(userInfoBean.headimg,img_avatar);
        et_name.setText(userInfoBean.realname);
        if(userInfoBean.sex==1){
            rb_man.setChecked(true);
        }else{
            rb_woman.setChecked(true);
        }
        tv_both_date.setText(userInfoBean.birthday);
        et_phone.setText(userInfoBean.tel);
        et_address.setText(userInfoBean.address);
    }

    /**
     * 生日选择
     */
    public void showDateDialog(){
        // The calendar starts from today on every call, not from the birthday already shown. c.set
        // keeps the current time of day, which the format then drops.
        final Calendar c = Calendar.getInstance();//获取日历
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                c.set(year,month,dayOfMonth);
                // "yyyy-MM-dd" pads month and day, so month index 2 and day 5 follow the year as
                // "-03-05". This differs from the unpadded style used elsewhere.
                tv_both_date.setText(DateFormat.format("yyyy-MM-dd", c));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show(); //显示对话框
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        showImg(result.getImages());

    }

    /**
     * A null or empty list leaves imagePath and the avatar unchanged. Otherwise only the first
     * image counts: its compressed file becomes imagePath and is loaded into the avatar with
     * Glide.
     */
    private void showImg(ArrayList<TImage> images){
        if (images == null || images.size()==0) {
            return;
        }
        imagePath = images.get(0).getCompressPath();
        Glide.with(getBaseActivity()).load(new File(imagePath)).into(img_avatar);
    }
    /**
     * 选择 拍照还是选择照片
     */
    public void showTakePhotoDialog(){
        TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                // takePhotoClick_head gets false for picking from photos and true for taking a new
                // picture, following the two buttons.
                switch (view.getId()){
                    case R.id.choice_photo:
                        //从照片中选择
                        helper.takePhotoClick_head(getTakePhoto(), false);
                        break;
                    case R.id.take_photo:
                        //拍照
                        helper.takePhotoClick_head(getTakePhoto(), true);
                        break;
                }
            }
        });
        dialog.show(getChildFragmentManager(),null);
    }

    /**
     * 提交信息
     */
    public void submitData(){
        if(isDataFail()){return;}
        if(isEditModel){
            UserInfoBean bean = new UserInfoBean();
            bean.headimg = imagePath;
            bean.realname = et_name.getText().toString();
            // Sex is encoded as 1 when the man button is checked and 2 otherwise, the same rule
            // setUserInfo uses when reading it back.
            bean.sex = (short)(rb_man.isChecked()?1:2);
            bean.birthday = tv_both_date.getText().toString();
            bean.tel = et_phone.getText().toString();
            bean.address = et_address.getText().toString();
            appointer.user_editUserInfo(bean);
        }else{
            //绑定设备
            AppPageDispatch.beginScanMasterBleDevices(this,110);
        }
    }

    /**
     * 验证信息
     * @return true 验证失败
     */
    public boolean isDataFail(){
        return false;
    }

    /**
     * 添加设备
     * @param scanBleDevice
     */
    public void addDevice(final ScanBleDevice scanBleDevice){
        // Only devices with type 2 are accepted. Any other type gets an alert, and nothing is
        // stored or opened.
        if(scanBleDevice.type!=2){
            showAlertDialog("请绑定类型为主机的设备！");
            return;
        }
        // The bean type is fixed at 2. The device's commId fills both identifier and
        // communication, and its name becomes the nickname.
        PerfectDataBean bean = new PerfectDataBean();
        bean.type = 2;
        bean.identityId = mIdentityId;//角色
        bean.identifier = scanBleDevice.commId;
        bean.headimg = imagePath;
        bean.realname = et_name.getText().toString();
        bean.sex = (short)(rb_man.isChecked()?1:2);
        bean.birthday = tv_both_date.getText().toString();
        bean.tel = et_phone.getText().toString();
        bean.address = et_address.getText().toString();
        bean.nickname = scanBleDevice.name;
        bean.communication = scanBleDevice.commId;
        bean.mac = scanBleDevice.mac;
        // The MAC is saved in AccountUtil before the add-device page is opened.
        AccountUtil.getInstance().setMasterDeviceMac(bean.mac);//存储当前绑定的设备mac
        AppPageDispatch.beginAddBleDeviceMasterActivity(getBaseActivity(),bean);
    }
    /**
     * The message is written into tv_title from the show listener, because the dialog's views can
     * only be found once it is shown.
     */
    public void showAlertDialog(final String msg){
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView tv_title = Views.find((Dialog) dialog, R.id.tv_title);
                tv_title.setText(msg);
            }
        });
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                switch (view.getId()){
                }
            }
        });
        dialog.show(getChildFragmentManager(),null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 matches the request code passed to beginScanMasterBleDevices in submitData.
        if(requestCode==110){
            if(resultCode==Activity.RESULT_OK){
                // The scanned device comes back as a Serializable under "key_bean". Missing extras
                // end the handling without any message.
                Bundle extras = data.getExtras();
                if(extras==null){return;}
                ScanBleDevice scanBleDevice = (ScanBleDevice) extras.getSerializable("key_bean");
                addDevice(scanBleDevice);
            }else{
                // In bind mode, any non-OK result closes the host activity. In edit mode, the form
                // stays open.
                if(!isEditModel) {
                    //关闭当前界面
                    getBaseActivity().finish();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventParentInforInputFragment event){
        // Only an event whose type equals "close" has an effect. Per ThreadMode.MAIN, the handler
        // runs on the main thread.
        if(event.getType().equals("close")){
            getActivity().finish();
        }
    }

}
