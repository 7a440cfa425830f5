/*
 * Teacher profile form for avatar, name, phone and kindergarten, with two modes chosen by the
 * "key_user_info_edit_model" extra on the host activity's intent. In edit mode, loadData fills the
 * fields from the account cache, relabels the button and asks the appointer for fresh info, and
 * submit sends a UserInfoBean to the appointer. Otherwise, submit stores a PerfectDataBean and a
 * flag in static fields of F and opens the Bluetooth scan page. The fragment is registered on the
 * default EventBus from onCreate to onDestroy, and a "close" event finishes the host activity.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseTakePhotoFragment;
import com.telvivo.anxincircle.android.dialog.TakePhotoDialog;
import com.telvivo.anxincircle.android.event.EventTeacherInforInputFragment;
import com.telvivo.anxincircle.android.fragment.appointer.TeacherInforInputAppointer;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.model.UserInfoBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.Views;
import com.jph.takephoto.model.TResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherInforInputFragment extends BaseTakePhotoFragment {
    private TeacherInforInputAppointer appointer = new TeacherInforInputAppointer(this);
    /**
     * Assigned only in takeSuccess. setUserInfo shows the server avatar without setting this
     * field, so submitting needs a newly picked photo in both modes.
     */
    private String imagePath;
    private ImageView img_avatar;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private Button btn_submit;
    private boolean isEditModel;
    private UserInfoBean mUserInfoBean;


    public static TeacherInforInputFragment newInstance() {
        return new TeacherInforInputFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册事件
        EventBus.getDefault().register(this);
        // Read from the activity's intent, not from fragment arguments, and defaults to false
        // (create mode) when the extra is absent.
        isEditModel = getActivity().getIntent().getBooleanExtra("key_user_info_edit_model", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销事件
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_infor_input, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        img_avatar = Views.find(view, R.id.img_avatar);
        et_name = Views.find(view, R.id.et_name);
        et_phone = Views.find(view, R.id.et_phone);
        et_address = Views.find(view, R.id.et_address);
        btn_submit = Views.find(view, R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });

        Views.find(view, R.id.ll_avatarPart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginTakePhoto();
            }
        });
    }

    @Override
    public void loadData() {
        // In create mode nothing is preloaded and the button keeps its layout text.
        if (isEditModel) {
            //从缓存里获取一次信息
            UserInfoBean bean = AccountUtil.getInstance().getUserInfo();
            if (bean != null) {
                setUserInfo(bean);
            }
            btn_submit.setText("保存");
            appointer.user_getUserInfo();
        }
    }

    public void setUserInfo(UserInfoBean data) {
        if (data == null) {
            return;
        }
        // Writing the data back to the account cache means the next edit session starts from this
        // latest copy.
        AccountUtil.getInstance().setUserInfo(data);
        mUserInfoBean = data;
        ImageDisplayUtil.displayImage(data.headimg, img_avatar);
        et_name.setText(data.realname);
        et_phone.setText(data.tel);
        et_address.setText(data.kindergarten);
    }

    /**
     * 开始拍照
     */
    public void beginTakePhoto() {
        showTakePhotoDialog();
    }

    /**
     * 显示照片选择框
     */
    public void showTakePhotoDialog() {
        TakePhotoDialog takePhotoDialog = new TakePhotoDialog();
        takePhotoDialog.setOnClickListener(takePhotoHeadListener());
        takePhotoDialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // showFirstImage both displays the chosen image in the avatar view and returns its path
        // for upload.
        imagePath = showFirstImage(result, img_avatar);
    }

    public boolean isDataFail() {
        // The checks run in a fixed order (avatar, name, phone, kindergarten). The first empty one
        // shows its toast and returns true, so only one message appears per tap.
        if (TextUtils.isEmpty(imagePath)) {
            showToast("请上传头像");
            return true;
        }
        // Only emptiness is checked; any non-empty text, including spaces, passes.
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            showToast("请输入您的姓名");
            return true;
        }
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            showToast("请输入您的手机号码");
            return true;
        }
        if (TextUtils.isEmpty(et_address.getText().toString())) {
            showToast("请输入您的所在幼儿园");
            return true;
        }
        return false;
    }

    public void submitData() {
        if (isDataFail()) {
            return;
        }

        if (isEditModel) {
            // The edit payload is built fresh from the form fields plus imagePath, not from the
            // cached mUserInfoBean.
            UserInfoBean payBean = new UserInfoBean();
            payBean.headimg = imagePath;
            payBean.realname = et_name.getText().toString();
            payBean.tel = et_phone.getText().toString();
            payBean.kindergarten = et_address.getText().toString();
            appointer.user_editUserInfo(payBean);
        } else {
            PerfectDataBean perfectDataBean = new PerfectDataBean();
            perfectDataBean.type = 1;
            perfectDataBean.headimg = imagePath;
            perfectDataBean.realname = et_name.getText().toString();
            perfectDataBean.tel = et_phone.getText().toString();
            perfectDataBean.kindergarten = et_address.getText().toString();
            // Both static F fields are set before the scan page is started.
            F.perfectDataBean = perfectDataBean;
            F.addMainBluetoothDevice = true;
            AppPageDispatch.beginScanBluetoothDevices(getContext(), true);
        }

    }


    //主线程执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventTeacherInforInputFragment event) {
        // Only the "close" type finishes the activity; other event types are ignored.
        if (event.getType().equals("close")) {
            //完善成功后关闭本页面
            getActivity().finish();
        }
    }
}
