/*
 * Shows the teacher-side home page: a main device header and a row of generated slave device
 * views, filled from the owner's device list. loadData asks the appointer for that list, and
 * setDataOwerEquList renders a list handed to it, using the screen width captured after layout.
 * Tapping the head reloads the list and tapping the battery text opens a fixed alert. Between
 * onCreate and onDestroy the fragment also receives device read responses from EventBus.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.event.EventBlueToothDeviceResponse;
import com.telvivo.anxincircle.android.fragment.appointer.NaviTeacherHomeAppointer;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.TeacherSlaveDeviceView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NaviTeacherHomeFragment extends BaseFragment {
    private RelativeLayout rl_scan_radar;
    private RelativeLayout rl_add_slave_device;

    /**
     * Set by the runnable posted in initView once the radar layout is attached. It stays 0 until
     * then, and 0 is the width slave views get if a list is rendered first.
     */
    private int mScreenWidth;



    private TextView tv_slave_battery_one;
    private ImageView img_main_head;
    private TextView tv_main_name;



    /**
     * Built in the constructor with this fragment, so it already exists when loadData first runs.
     */
    private NaviTeacherHomeAppointer appointer;
    /**
     * One shared listener serves both the head image and the battery text, dispatching on view id.
     */
    private MyOnclickListener onclickListener;

    public static NaviTeacherHomeFragment newInstance() {
        return new NaviTeacherHomeFragment();
    }

    public NaviTeacherHomeFragment() {
        appointer = new NaviTeacherHomeAppointer(this);
        onclickListener = new MyOnclickListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscriber below gets events for the
        // fragment's whole life, including while its view is torn down.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_navi_teacher_home, container, false);
        // Hands the inflated layout to the base class, and its result becomes this fragment's
        // view.
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View v) {

        rl_scan_radar = Views.find(v, R.id.rl_scan_radar);
        // Posting defers the width read until the view has been attached and laid out.
        rl_scan_radar.post(new Runnable() {
            @Override
            public void run() {
                mScreenWidth = DeviceUtil.getScreenWidth(getActivity());
            }
        });

        rl_add_slave_device = Views.find(v, R.id.rl_add_slave_device);
        // Clears any children declared in the layout, so the container holds only the slave views
        // that setDataOwerEquList adds.
        rl_add_slave_device.removeAllViews();


        tv_slave_battery_one = Views.find(v, R.id.tv_slave_battery_one);
        tv_slave_battery_one.setOnClickListener(onclickListener);

        img_main_head = Views.find(v, R.id.img_main_head);

        tv_main_name = Views.find(v, R.id.tv_main_name);

        img_main_head.setOnClickListener(onclickListener);

    }


    @Override
    public void loadData() {
        // Requests the device list with the fixed arguments 1 and 100. A tap on the head image
        // calls this again to refresh the list.
        appointer.user_findOwerEquList(1,100);
    }


    /**
     * The first entry always fills the header, then the slave container is rebuilt from the
     * entries whose type is not 1. For types [1, 2, 2] the header shows entry 0 and two slave
     * views are added. For [2, 1] the header shows entry 0, which also appears as the single slave
     * view. A null bean, null list or empty list leaves the current views untouched.
     */
    public void setDataOwerEquList(OwerEquListBean dataBean) {
        if (null != dataBean && null != dataBean.list) {
            if (dataBean.list.size() != 0) {
                List<OwerEquBean> owerEquBeanList = dataBean.list;
                ImageDisplayUtil.displayImage(owerEquBeanList.get(0).equHead,img_main_head);
                tv_main_name.setText(owerEquBeanList.get(0).equNickname);
                // Removing the old views first keeps repeated loads from stacking duplicate slave
                // views.
                rl_add_slave_device.removeAllViews();
                for(OwerEquBean owerEquBean:owerEquBeanList){
                    if(owerEquBean.type==1){
                        continue;
                    }
                    // Each slave view is given the captured screen width and its bean, then
                    // appended to the container.
                    TeacherSlaveDeviceView slaveDeviceView = new TeacherSlaveDeviceView(getContext());
                    slaveDeviceView.setScreenWidth(mScreenWidth);
                    slaveDeviceView.setOwerEquBean(owerEquBean);
                    rl_add_slave_device.addView(slaveDeviceView);
                }



            }
        }



    }







    /**
     * Routes clicks by view id: the battery text opens the battery alert and the head image
     * reloads the device list. Any other id does nothing.
     */
    public class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_slave_battery_one:
                    showAlertDialog();
                    break;
                case R.id.img_main_head:
                    loadData();
                    break;
            }
        }

    }

    /**
     * Shows a one-message alert through the child fragment manager. The title is set in the show
     * listener because the dialog's views exist only once it is shown. The text is fixed rather
     * than read from any device.
     */
    public void showAlertDialog() {


        final MessageOneAlertDialog alertDialog = new MessageOneAlertDialog();
        alertDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView tv_title = Views.find((Dialog) dialog, R.id.tv_title);
                tv_title.setText("子机小红电量还剩10%，请尽快充电");
            }

        });
        alertDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View itemView, int itemPosition) {
                switch (itemView.getId()) {
                    case R.id.cancel_btn:
                        break;

                    case R.id.ok_btn:

                        break;
                }

            }
        });
        alertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Runs on the main thread and acts only on master device read responses. DeviceUtil must split
     * the payload into a key and content that are both non-empty. A key of 06, matched
     * case-insensitively, has its content split into a two-character part and the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventBlueToothDeviceResponse event) {

        if (event.getType().equals("masterDeviceReadResponse")) {

            String data = event.getObject().toString();
            String key = DeviceUtil.getOrderKey(data);
            String content = DeviceUtil.getOrderContent(data);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(content)) {
                if (key.equalsIgnoreCase("06")) {
                    String power = content.substring(0, 2);// 电量
                    String time = content.substring(2);
                }

            }


        }

    }




}
