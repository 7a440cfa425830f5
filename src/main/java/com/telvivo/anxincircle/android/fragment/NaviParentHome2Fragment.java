/*
 * Shows the paired master device and its slave devices as a pull-to-refresh list, and drives their
 * Bluetooth links through BleEquipService. A refresh either reconnects the master and reads its
 * base info (initMaster), or asks the appointer to look the master up. Once base info arrives,
 * findOwerEquList requests the slave list. setListData merges each slave bean with the matching
 * service device and creates a SlaveDeviceMgr for each eligible slave. Commands received from the
 * master and the slaves then update the shared OwerEquBean rows (battery, steps, distance,
 * real-time flag) and redraw them. Row 0 is treated as the master throughout, and rows from 1 on
 * as slaves. Real-time and safe-distance changes run as device transactions and are then mirrored
 * to the server through the appointer.
 */
package com.telvivo.anxincircle.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.bluetooth.BleConnectStateBean;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command06;
import com.telvivo.anxincircle.android.bluetooth.command.Command12;
import com.telvivo.anxincircle.android.bluetooth.command.Command15;
import com.telvivo.anxincircle.android.bluetooth.command.Command17;
import com.telvivo.anxincircle.android.bluetooth.command.Command23;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnConnectStateListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionCloseDistance;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionOpenDistance;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionReadBaseInfo;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionSetSafeDistance;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionUnbindSlaveDevice;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.MessageTwoAlertDialog;
import com.telvivo.anxincircle.android.dialog.SecureDistanceEditTextDialog;
import com.telvivo.anxincircle.android.dialog.Wheel3DviewDialog;
import com.telvivo.anxincircle.android.event.EventNaviParentHome2Fragment;
import com.telvivo.anxincircle.android.fragment.appointer.NaviParentHome2Appointer;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.VibrateHelp;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;
import com.telvivo.anxincircle.android.widget.SwipeItemLayout;
import com.cncoderx.wheelview.Wheel3DView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NaviParentHome2Fragment extends BaseFragment {
    /**
     * Receives this fragment; server work goes through it, such as finding the master, loading the
     * slave list, uploading safe distances, toggling distance and recording over-distance events.
     */
    private NaviParentHome2Appointer appoint = new NaviParentHome2Appointer(this);
    private BaseAdapter mBaseAdapter;
    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private int mPage;
    /**
     * Page size sent with every slave-list request; findOwerEquList always asks for page 1 with
     * this size.
     */
    private int mPageSize = 30;
    /**
     * Maps a slave's communication id to its row bean and is rebuilt in setListData. Lookups use
     * lowercased ids or DeviceUtil.macToIdentify(mac), so a report only reaches a row when its key
     * matches the id stored here.
     */
    private Map<String, OwerEquBean> mOwerEquListMap = new HashMap<>();
    /**
     * Written when the master row binds and by refreshMasterUI; slave rows read it while binding
     * to pick their background, so it holds whatever the last master bind or refresh set.
     */
    private boolean mMasterConnected;//主机设备是否连接

    /**
     * Recreated on every initMaster call. It is started right away when the master is already
     * connected, otherwise 1500 ms after the connect callback reports success.
     */
    private ActionReadBaseInfo mMasterAction;//主机的指令通信
    private BleEquipDevice mMasterBleEquip;//主机蓝牙设备
    /**
     * Filled when the master base info arrives. setListData reads its batteryList and safeDisList,
     * and the distance handler reads its commIdAuthMap, so those paths need the info read first.
     */
    private ActionReadBaseInfo.BleDeviceInfo mMasterInfo;
    /**
     * Snapshot of the service's device list. Row i and entry i are read together in setListData
     * and in slave row clicks, so both lists are expected to share the same order.
     */
    private List<BleEquipDevice> mBleEquipList;
    /**
     * Cleared by respMasterEqu and set by setListData. Until the slave list has loaded, both row
     * click handlers return without acting.
     */
    private boolean isCanOpera;
    /**
     * Set for 1700 ms after a real-time toggle tap. While it is set, further toggle taps are
     * ignored and bind leaves the button's selected state as the tap left it.
     */
    private boolean isDisTurnState;//距离开关切换中，防止重复点击
    /**
     * Rebuilt in setListData with one manager per slave whose base info was merged;
     * clearOwerEquSuccess shifts their row indexes after a removal.
     */
    private List<SlaveDeviceMgr> mSlaveDeviceMgrList;

    public static NaviParentHome2Fragment newInstance() {
        NaviParentHome2Fragment naviParentHome2Fragment = new NaviParentHome2Fragment();
        return naviParentHome2Fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so events are delivered for the
        // fragment's whole lifetime, including while its view is torn down.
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
        View inflate = inflater.inflate(R.layout.fragment_common_refreshrecyclerview, container, false);
        // The inflated layout is passed to the base class as the container argument rather than
        // returned directly.
        return super.onCreateView(inflater, (ViewGroup) inflate, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mRefreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.rrv_refresh_recycleview);
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        // The same dimension is used as left, top and right padding with none at the bottom. With
        // clipToPadding off, rows scroll through the padded area instead of being cut at it.
        mRecyclerView.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.padding_left_16dp),
                getContext().getResources().getDimensionPixelOffset(R.dimen.padding_left_16dp),
                getContext().getResources().getDimensionPixelOffset(R.dimen.padding_left_16dp), 0);
        mRecyclerView.setClipToPadding(false);

        // Pull-to-refresh: a connected master is simply re-read through initMaster. Otherwise the
        // master is looked up on the server, and the spinner is force-ended after 180000 ms (three
        // minutes) in case no answer ends it sooner.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;

                if (mMasterBleEquip != null && mMasterBleEquip.isConnect()) {
                    try {
                        // Any exception from initMaster is dropped here, so a failed refresh
                        // leaves the list as it was.
                        initMaster();
                    } catch (Exception e) {

                    }
                } else {
                    appoint.user_findMasterEqu();
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshRecyclerView.endPage();
                        }
                    }, 180000);
                }
            }
        });

        // Load-more only records the page number. Both list-filling paths call showNoMore, so no
        // further pages are fetched.
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;

            }
        });

        // The adapter must exist before it is attached, because its item decoration
        // (getItemOffsets below) is taken from it.
        initAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the frequent notifyItemChanged calls driven by BLE reports redraw
        // rows in place instead of cross-fading them.
        mRecyclerView.setItemAnimator(null);
    }

    public void initAdapter() {
        // Adapter shared by the master row and the slave rows. getItemViewType returns the
        // position, so view type 0 is the master layout and every other position gets its own
        // slave view type.
        mBaseAdapter = new BaseAdapter<Object>(getActivity()) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder baseViewHolder;
                // View type equals the position, so this branch builds only the holder for row 0,
                // the master.
                if (viewType == 0) {
                    baseViewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_navi_new_device_list, parent, false),
                            new BaseViewHolder.Callbacks2() {
                                @Override
                                public void bind(BaseViewHolder holder, Object o) {
                                    OwerEquBean data = (OwerEquBean) o;
                                    // Records the row index on the bean. Command handlers later
                                    // redraw rows through posi.
                                    data.posi = holder.getAdapterPosition();
                                    holder.getView(R.id.ll_dis).setVisibility(View.GONE);
                                    FrameLayout fl_item_bg = (FrameLayout) holder.getView(R.id.fl_item_bg);
                                    if (data.isConnected) {
                                        fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_1);
                                    } else {
                                        fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_0);
                                    }

                                    // Each master bind copies its connection state into the shared
                                    // flag that slave rows use for their backgrounds.
                                    mMasterConnected = data.isConnected;
                                    final TextView tv_status = (TextView) holder.getView(R.id.tv_status);
                                    holder.setNetImage(R.id.img_logo, data.equHead);
                                    holder.setText(R.id.tv_device_name, data.equNickname);
                                    tv_status.setSelected(data.isConnected);
                                    // Battery state comes from the live master device when one
                                    // exists, so a charging or low report shows without reloading
                                    // the list.
                                    if (mMasterBleEquip != null) {
                                        data.batteryState = mMasterBleEquip.batteryState;
                                    }

                                    holder.setText(R.id.tv_battery, data.battery + "%");
                                    // A negative level (respMasterEqu sets -1 when no master
                                    // device is known) hides the text; setBatteryImage below may
                                    // still change it.
                                    holder.getView(R.id.tv_battery).setVisibility(data.battery < 0 ? View.INVISIBLE : View.VISIBLE);
                                    final TextView tv_battery = (TextView) holder.getView(R.id.tv_battery);
                                    final ImageView img_battery = (ImageView) holder.getView(R.id.img_battery);
                                    setBatteryImage(img_battery, data.battery, tv_battery, data.batteryState);

                                    TextView tv_step_num = (TextView) holder.getView(R.id.tv_step_num);
                                    tv_step_num.setText(data.stepNum + "");
                                    tv_step_num.setText(data.stepNum + "");
                                    // -1 marks an unknown step count and hides the value;
                                    // respMasterEqu starts the master at -1.
                                    tv_step_num.setVisibility(data.stepNum != -1 ? View.VISIBLE : View.INVISIBLE);


                                    // A safe distance of 0 shows the mute label instead of a
                                    // number.
                                    holder.setText(R.id.tv_dis, data.safeDistance == 0 ? "静音" :
                                            data.safeDistance + "");
                                    holder.setText(R.id.tv_dis2, data.distance + "");
                                }

                                @Override
                                public void onItemClick(BaseViewHolder holder, View v, int position) {
                                    // Taps are ignored until setListData has enabled operations.
                                    if (!isCanOpera) {
                                        return;
                                    }
                                    try {
                                        OwerEquBean d = (OwerEquBean) getData().get(position);
                                        if (v.getId() == R.id.tv_status) {
                                            // Tapping the status on the master row only starts a
                                            // connection when the master is not already connected;
                                            // any exception is swallowed.
                                            if (!mMasterBleEquip.isConnect()) {
                                                mMasterBleEquip.startConnecting();
                                            }
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                            });
                    // These ids are routed to onItemClick; only tv_status has an action on the
                    // master row.
                    baseViewHolder.setItemChildViewClickListener(R.id.btn_binding, R.id.tv_status, R.id.fl_item_bg);

                } else {
                    // Slave row holder. Its bind works in layered passes where later assignments
                    // overwrite earlier ones: connection, then master link plus real-time flag,
                    // then distance thresholds, then the -1 case, and finally server-only rows.
                    baseViewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_navi_new_device_list_swip, parent, false),
                            new BaseViewHolder.Callbacks2() {
                                @Override
                                public void bind(BaseViewHolder holder, Object o) {
                                    OwerEquBean data = (OwerEquBean) o;

                                    holder.getView(R.id.ll_dis).setVisibility(View.VISIBLE);
                                    FrameLayout fl_item_bg = (FrameLayout) holder.getView(R.id.fl_item_bg);
                                    if (data.isConnected) {
                                        fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_1);
                                    } else {
                                        fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_0);
                                    }


                                    // Both branches above and below set the background, so at this
                                    // point it depends only on the master link and the real-time
                                    // flag.
                                    if (mMasterConnected) {
                                        if (data.isRealTime == 1) {
                                            fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_1);
                                        } else {
                                            fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_0);
                                        }
                                    } else {
                                        fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_0);
                                    }

                                    // Threshold example with safe distance 30: the 2/3 mark is
                                    // 20.0, so distance 20 to 30 shows level 2, and 31 or more
                                    // shows level 3 and shakes. Distance 19 keeps the background
                                    // from the previous pass. Safe distance 0 (mute) always shows
                                    // level 1.
                                    if (data.isRealTime == 1) {
                                        if (data.safeDistance == 0) {
                                            fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_1);
                                        } else if (data.distance >= (data.safeDistance * (2f / 3)) && data.distance <= data.safeDistance) {
                                            // 子机超过安全距离的2/3
                                            fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_2);
                                        } else if (data.distance > data.safeDistance) {
                                            // 子机超过安全距离，晃动提示
                                            fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_3);
                                            // Runs on every bind of an out-of-range row, so each
                                            // distance report that redraws the row shakes it and
                                            // vibrates again.
                                            playAnimator2(holder.itemView);
                                        }

                                        // A distance of -1 always shows level 3 and shakes,
                                        // whether real-time is on or off.
                                        if (data.distance == -1) {
                                            fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_3);
                                            playAnimator2(holder.itemView);
                                        }
                                    } else {
                                        // 关闭的
                                        if (data.distance == -1) {
                                            fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_3);
                                            playAnimator2(holder.itemView);
                                        }
                                    }

                                    final TextView tv_status = (TextView) holder.getView(R.id.tv_status);
                                    holder.setNetImage(R.id.img_logo, data.equHead);
                                    holder.setText(R.id.tv_device_name, data.equNickname);
                                    tv_status.setSelected(data.isConnected);

                                    final TextView tv_battery = (TextView) holder.getView(R.id.tv_battery);

                                    holder.setText(R.id.tv_battery, data.battery + "%");
                                    holder.getView(R.id.tv_battery).setVisibility(data.battery < 0 ? View.INVISIBLE : View.VISIBLE);
                                    final ImageView img_battery = (ImageView) holder.getView(R.id.img_battery);
                                    setBatteryImage(img_battery, data.battery, tv_battery, data.batteryState);

                                    TextView tv_step_num = (TextView) holder.getView(R.id.tv_step_num);
                                    tv_step_num.setText(data.stepNum + "");
                                    tv_step_num.setVisibility(data.stepNum != -1 ? View.VISIBLE : View.INVISIBLE);


                                    // Safe distance 0 shows the mute label, as on the master row.
                                    holder.setText(R.id.tv_dis, data.safeDistance == 0 ? "静音" :
                                            data.safeDistance + "");

                                    // 当实时 != 1 显示关闭
                                    if (data.distance == -1) {
                                        holder.setText(R.id.tv_dis2, "断连");
                                    } else {
                                        holder.setText(R.id.tv_dis2, data.isRealTime == 1 ? data.distance + "" : "关闭");
                                    }

                                    final TextView tv_open = (TextView) holder.getView(R.id.tv_open);
                                    // Skipped during the 1700 ms after a toggle tap, so the
                                    // optimistic selection set in onItemClick is not reverted by
                                    // an intermediate redraw.
                                    if (!isDisTurnState) {
                                        tv_open.setSelected(data.isRealTime == 1);
                                    }

                                    // Rows added by respMasterEqu from the server list are forced
                                    // to the plain background with the battery icon hidden,
                                    // overriding every pass above.
                                    if (data.fromService) {
                                        fl_item_bg.setBackgroundResource(R.drawable.bg_device_list_distance_0);
                                        img_battery.setVisibility(View.INVISIBLE);
                                    } else {
                                        img_battery.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onItemClick(BaseViewHolder holder, View v, int position) {
                                    // Slave row clicks: the set button opens the distance wheel,
                                    // the open button toggles real-time distance, and other taps
                                    // on a disconnected slave start a scan.
                                    if (!isCanOpera) {
                                        return;
                                    }
                                    try {
                                        OwerEquBean d = (OwerEquBean) getData().get(position);

                                        // Delete and status taps on slave rows are routed here but
                                        // do nothing.
                                        if (v.getId() == R.id.tv_delete || v.getId() == R.id.tv_status) {

                                        } else if (v.getId() == R.id.tv_set) {
                                            showDisanceDialog2(d);
                                        } else if (v.getId() == R.id.tv_open) {
                                            if (mMasterBleEquip == null) {
                                                showToast("主机设备失效");
                                                return;
                                            }
                                            // The master must report battery state 0. States 2 and
                                            // 3 (charging or full) and 4 (low) show a toast; any
                                            // other nonzero state blocks silently.
                                            if (mMasterBleEquip.batteryState != 0) {
                                                // 2充电中 3充满 4电量低
                                                if (mMasterBleEquip.batteryState == 2 || mMasterBleEquip.batteryState == 3) {
                                                    showToast("主机设备正在充电中，无法打开");
                                                } else if (mMasterBleEquip.batteryState == 4) {
                                                    showToast("主机设备电量低，无法打开");
                                                }
                                                return;
                                            }

                                            // 子机充电
                                            if (d.batteryState != 0) {
                                                // 2充电中 3充满 4电量低
                                                if (d.batteryState == 2 || d.batteryState == 3) {
                                                    showToast("设备正在充电中，无法打开");
                                                } else if (d.batteryState == 4) {
                                                    showToast("设备电量低，无法打开");
                                                }

                                                BleEquipDevice slaveBleEquipDevice = BleEquipService.getBleEquipDeviceById(d.communication);
                                                if (slaveBleEquipDevice != null && slaveBleEquipDevice.isConnect()) {
                                                    slaveBleEquipDevice.sendCommand(Command15.getBattery());
                                                }
                                                return;
                                            }

                                            // A second tap within 1700 ms of the last toggle is
                                            // ignored.
                                            if (isDisTurnState) {
                                                return;
                                            }
                                            // A slave with real-time off that is also disconnected
                                            // cannot be toggled; the scan page opens instead.
                                            if (d.isRealTime != 1 && !d.isConnected) {
                                                showSlaveLinkAlertDialog(d);
                                                return;
                                            }
                                            // Starts the 1700 ms lockout that both the tap guard
                                            // above and bind's selection guard read.
                                            isDisTurnState = true;
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isDisTurnState = false;
                                                }
                                            }, 1700);
                                            if (d.isRealTime != 1 && !d.isConnected) {
                                                showSlaveLinkAlertDialog(d);
                                                return;
                                            }
                                            TextView tv_open = ((TextView) holder.getView(R.id.tv_open));
                                            // Flips the button before the transaction answers.
                                            // setSafeDistanceEnable picks its direction from the
                                            // unchanged d.isRealTime, so 1 means close and
                                            // anything else means open.
                                            tv_open.setSelected(d.isRealTime != 1);
                                            // Short 60 ms vibration to acknowledge the toggle.
                                            VibrateHelp.vSimple(getBaseActivity(), 60);
                                            setSafeDistanceEnable(d);
                                        } else {
                                            // Other taps read the service device at the same index
                                            // as the row, rely on mBleEquipList matching row
                                            // order, and do nothing for an already connected
                                            // slave.
                                            BleEquipDevice slaveBleEquipDevice = mBleEquipList.get(position);
                                            if (slaveBleEquipDevice == null) {
                                                return;
                                            }


                                            if (slaveBleEquipDevice.isConnect()) {
                                                return;
                                            }

                                            showSlaveLinkAlertDialog(d);
                                        }
                                    } catch (Exception e) {
                                        // Any exception in the handler, including a bad index, is
                                        // shown as a toast with the exception text.
                                        showToast(e.toString());
                                    }

                                }
                            });
                    // Registers every child view id that onItemClick distinguishes on slave rows.
                    baseViewHolder.setItemChildViewClickListener(R.id.btn_binding, R.id.tv_delete
                            , R.id.tv_status, R.id.tv_set, R.id.tv_open);
                }

                return baseViewHolder;
            }

            // Horizontal shake plus width pulse, each lasting 300 ms and played together. Each
            // swings through three full cycles before returning to rest.
            public void playAnimator(View target) {
                //先改变x轴，让x轴产生抖动
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "translationX", 0, 20, -20, 0,
                        20, -20, 0, 20, -20, 0).setDuration(300);
                //获取属性动画
                ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(target, "scaleX",
                        1, 0.95f, 1.05f, 1, 0.95f, 1.05f, 1, 0.95f, 1.05f, 1).setDuration(300);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleAnimator, animatorX);
                animatorSet.start();
            }

            // Vertical shake from the shake_y animation resource plus an 80 ms vibration; used for
            // rows over their safe distance or disconnected.
            public void playAnimator2(View target) {
                target.startAnimation(AnimationUtils.loadAnimation(getBaseActivity(), R.anim.shake_y));
                VibrateHelp.vSimple(getBaseActivity(), 80);
            }


            @Override
            protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                    state) {
                // Adds a bottom gap under every row equal to the list's side padding.
                outRect.set(0, 0, 0, NaviParentHome2Fragment.this.getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.padding_left_16dp)
                );
            }

            @Override
            public int getItemViewType(int posi) {
                // Returning the position gives each row its own view type, so row 0 always gets
                // the master layout and slave holders are never reused across positions.
                return posi;
            }

            public void setSlaveDistanceBtn(BaseViewHolder holder, int posi) {
            }
        };
    }

    /**
     * 设置电池图标
     *
     * @param img_battery  电池图标控件
     * @param battery      电池电量
     * @param tv_battery   电池电量文本
     * @param batteryState 电池状态
     */
    public void setBatteryImage(ImageView img_battery, int battery, TextView tv_battery, int batteryState) {
        // Both views start hidden and unselected, so each state branch reveals only what it needs.
        // A state other than 0, 2, 3 or 4 leaves both hidden.
        img_battery.setVisibility(View.INVISIBLE);
        tv_battery.setVisibility(View.INVISIBLE);
        tv_battery.setSelected(false);
        // Normal state uses 20-point buckets: 80 to 100 is level 5, 60 to 79 level 4, 40 to 59
        // level 3, 20 to 39 level 2, 0 to 19 level 1. Above 100 or below 0 hides both views. For
        // example 45 shows icon_battery_3 with text 45%.
        if (batteryState == 0) {
            img_battery.setVisibility(View.VISIBLE);
            tv_battery.setVisibility(View.VISIBLE);
            tv_battery.setText(battery + "%");
            if (battery > 100) {
                img_battery.setVisibility(View.INVISIBLE);
                tv_battery.setVisibility(View.INVISIBLE);
            } else if (battery >= 80) {
                img_battery.setImageResource(R.drawable.icon_battery_5);
            } else if (battery >= 60) {
                img_battery.setImageResource(R.drawable.icon_battery_4);
            } else if (battery >= 40) {
                img_battery.setImageResource(R.drawable.icon_battery_3);
            } else if (battery >= 20) {
                img_battery.setImageResource(R.drawable.icon_battery_2);
            } else if (battery >= 0) {
                img_battery.setImageResource(R.drawable.icon_battery_1);
            } else {
                img_battery.setVisibility(View.INVISIBLE);
                tv_battery.setVisibility(View.INVISIBLE);
                img_battery.setImageResource(0);
            }
        } else if (batteryState == 2) {
            img_battery.setVisibility(View.VISIBLE);
            tv_battery.setVisibility(View.VISIBLE);
            tv_battery.setText(battery + "%");

            if (battery > 100) {
                img_battery.setVisibility(View.INVISIBLE);
                tv_battery.setVisibility(View.INVISIBLE);
            } else if (battery >= 80) {
                img_battery.setImageResource(R.drawable.icon_battery_chage_5);
            } else if (battery >= 60) {
                img_battery.setImageResource(R.drawable.icon_battery_chage_4);
            } else if (battery >= 40) {
                img_battery.setImageResource(R.drawable.icon_battery_chage_3);
            } else if (battery >= 20) {
                img_battery.setImageResource(R.drawable.icon_battery_chage_2);
            } else if (battery >= 0) {
                img_battery.setImageResource(R.drawable.icon_battery_chage_1);
            } else {
                img_battery.setVisibility(View.INVISIBLE);
                tv_battery.setVisibility(View.INVISIBLE);
                img_battery.setImageResource(0);
            }
        } else if (batteryState == 3) {
            img_battery.setVisibility(View.VISIBLE);
            tv_battery.setVisibility(View.VISIBLE);
            img_battery.setImageResource(R.drawable.icon_battery_chage_5);
            tv_battery.setText("已充满");
        } else if (batteryState == 4) {
            img_battery.setVisibility(View.VISIBLE);
            tv_battery.setVisibility(View.VISIBLE);
            img_battery.setImageResource(R.drawable.icon_battery_1);
            tv_battery.setText("电量低");
            tv_battery.setSelected(true);
        }

        // A level of exactly 0 hides the text in every state. For example state 4 with battery 0
        // shows only the low icon.
        if (battery == 0) {
            tv_battery.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates row 0 and the shared master flag, then redraws the whole list, because slave
     * backgrounds also depend on the master link.
     */
    public void refreshMasterUI(boolean isConnect) {
        try {
            if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                return;
            }

            OwerEquBean d = (OwerEquBean) mBaseAdapter.getData(0);
            d.isConnected = isConnect;
            mMasterConnected = isConnect;
            mBaseAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

    }

    /**
     * Copies the step count from master base info into both the device and row 0, then redraws
     * only row 0.
     */
    public void refreshMasterUI(ActionReadBaseInfo.BleDeviceInfo bleDeviceInfo) {
        try {
            if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                return;
            }

            OwerEquBean d = (OwerEquBean) mBaseAdapter.getData(0);

            mMasterBleEquip.stepNum = bleDeviceInfo.stepNum;
            d.stepNum = bleDeviceInfo.stepNum;
            mBaseAdapter.notifyItemChanged(0);
        } catch (Exception e) {

        }
    }

    /**
     * Binds this fragment to the service's master device. Listeners are cleared before being set,
     * so repeated refreshes do not stack duplicates. A fresh read-info transaction is then built
     * and run now if connected, otherwise after the connection succeeds.
     */
    public void initMaster() {
        // 主机蓝牙设备
        mMasterBleEquip =
                BleEquipService.getBleEquipDeviceMaster();
        if (mMasterBleEquip == null) {
            showToast("无法启动蓝牙服务，请重试！");
            return;
        }
        // 添加通知监听器
        mMasterBleEquip.clearOnConnectStateListener();
        mMasterBleEquip.setOnConnectStateHomeListener(new OnConnectStateListener() {

            private void connResult(boolean isConnected) {

                // Both connect outcomes hide progress, redraw the master row and end the refresh
                // spinner.
                dismissProgress();
                if (isConnected) {
                    // The base-info read waits 1500 ms after a connect reports success instead of
                    // starting right away.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMasterAction.start();//send command
                        }
                    }, 1500);
                } else {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 3000);
                }

                refreshMasterUI(isConnected);
                mRefreshRecyclerView.endPage();
            }


            @ Override
            public void onConnectState(final boolean isConnectedTemp) {
                // Connect callbacks hop to the UI thread because connResult touches the adapter
                // and views.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connResult(isConnectedTemp);
                    }
                });
            }

            @Override
            public void onConnectBegin() {

                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connBegin();
                    }
                });
            }

            private void connBegin() {
            }
        });

        // 主机 接收数据
        mMasterBleEquip.clearOnCommandReceiveListener();
        // Routes master reports by command key: battery list, step count, distance list and
        // safe-distance list. Each handler writes into the shared row beans and redraws.
        mMasterBleEquip.addOnCommandReceiveListener(new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String mac, String command) {
                final CommandResp resp = new CommandResp(command);
                String key = resp.key;
                if (mMasterBleEquip == null) {
                    return;
                }

                // Battery list entries are hex bytes. Index 8 is the master level, index 9 the
                // master battery state, and any other index i is the slave with authorized id i +
                // 1. For example entry 0 of 5A sets battery 90 on the slave mapped to id 1.
                if (key.equalsIgnoreCase("0F")) {
                    // 电池信息
                    List<String> batlist = Command15.parseBattery(command);
                    if (batlist == null) return;

                    Map<Integer, String> commIdAuthMap = mMasterBleEquip.commIdAuthMap;
                    if (commIdAuthMap == null) return;

                    for (int i = 0; i < batlist.size(); i++) {
                        // 下标为8是主机
                        if (i == 8 || i == 9) {
                            if (i == 8) {
                                String bat_item = batlist.get(i);
                                // FF and FD entries are skipped, so the previous level stays in
                                // place.
                                if (bat_item.equalsIgnoreCase("FF") || bat_item.equalsIgnoreCase("FD")) {
                                    continue;
                                }
                                int battery = Integer.parseInt(bat_item, 16);

                                // The master level and list are stored only once base info has
                                // been read.
                                if (mMasterBleEquip != null && mMasterInfo != null) {
                                    mMasterBleEquip.batteryList = batlist;
                                    mMasterInfo.batteryList = batlist;
                                    mMasterBleEquip.battery = battery;
                                }
                            } else if (i == 9) {
                                String bat_item = batlist.get(i);
                                int batState = Integer.parseInt(bat_item, 16);
                                if (batState != 0) {
                                    // Any nonzero master battery state turns real-time distance
                                    // off for every slave.
                                    closeAllRealTime();//主机充电或电量低
                                }

                                if (mMasterBleEquip != null && mMasterInfo != null) {
                                    mMasterBleEquip.batteryState = batState;
                                    mMasterInfo.batteryState = batState;

                                    try {
                                        if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                                            // Here continue only skips updating row 0; the loop
                                            // still goes on to the slave entries.
                                            continue;
                                        }

                                        OwerEquBean d = (OwerEquBean) mBaseAdapter.getData(0);
                                        d.batteryState = batState;
                                    } catch (Exception e1) {

                                    }
                                }
                            }

                            continue;
                        }

                        String bat_item = batlist.get(i);
                        if (bat_item.equalsIgnoreCase("FF") || bat_item.equalsIgnoreCase("FD")) {
                            continue;
                        }

                        // 子机
                        BleEquipDevice slaveBleDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(i + 1));
                        if (slaveBleDevice != null) {
                            slaveBleDevice.battery = Integer.parseInt(bat_item, 16);
                        }
                    }
                    try {
                        mBaseAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                } else if (key.equalsIgnoreCase("11")) {
                    // 计步信息
                    int stepNum = Command17.parseStep(command);
                    // -1 from the step parser means no usable value, and the report is dropped.
                    if (stepNum == -1) return;

                    mMasterBleEquip.stepNum = stepNum;


                    try {
                        if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                            return;
                        }
                        OwerEquBean d = (OwerEquBean) mBaseAdapter.getData(0);
                        d.stepNum = stepNum;
                        mBaseAdapter.notifyItemChanged(0);
                    } catch (Exception e) {

                    }
                } else if (key.equalsIgnoreCase("06")) {
                    if (resp.content.equalsIgnoreCase("F2F2F2F2F2F2F2F2F2F2F2F2F2F2F2F2")) {
                        //在充电  F2F2F2F2F2F2F2F2F2F2F2F2F2F2F2F2
                        closeAllRealTime();
                        return;
                    } else if (resp.content.equalsIgnoreCase("F3F3F3F3F3F3F3F3F3F3F3F3F3F3F3F3")) {
                        //充满F3F3F3F3F3F3F3F3F3F3F3F3F3F3F3F3
                        closeAllRealTime();
                        return;
                    } else if (resp.content.equalsIgnoreCase("F4F4F4F4F4F4F4F4F4F4F4F4F4F4F4F4")) {
                        //电量低F4F4F4F4F4F4F4F4F4F4F4F4F4F4F4F4
                        closeAllRealTime();
                        return;
                    }

                    // Distance handling needs exactly 8 slots and at least one slave row,
                    // otherwise the report is dropped.
                    List<String> stringList = Command06.parseDistance(command);

                    if (stringList == null) return;
                    if (stringList.size() != 8) return;
                    if (mBaseAdapter.getData() == null) return;
                    if (mBaseAdapter.getData().size() < 2) return;

                    // Slot i (1 to 8) belongs to authorized id i, the same mapping the battery
                    // list uses with a zero-based index. FFFF slots are skipped.
                    for (int i = 1; i <= 8; i++) {
                        String dis = stringList.get(i - 1);
                        if (dis.equalsIgnoreCase("FFFF")) {
                            continue;
                        }

                        if (mMasterInfo == null) {
                            // Missing base info aborts the rest of the slots, not just this one.
                            return;
                        }
                        String authMac = mMasterInfo.commIdAuthMap.get(i);
                        if (TextUtils.isEmpty(authMac)) {
                            continue;
                        }
                        try {
                            // Rows are found by the lowercased authorized MAC, so only slaves
                            // registered in setListData are updated.
                            OwerEquBean d = mOwerEquListMap.get(authMac.toLowerCase());

                            if (d == null) {
                                continue;
                            } else if (d.isNotUpdateDisReceive) {
                                continue;
                            } else if (dis.equalsIgnoreCase("FF0E") || dis.equalsIgnoreCase("FFFD")) {
                                if (dis.equalsIgnoreCase("FFFD")) {
                                    d.distance = -1;
                                    // 执行声光电报警
                                    AppPageDispatch.beginAlarmScreenLockUnline(getBaseActivity(), d.equNickname, d.communication);
                                    BleEquipDevice slaveBleEquipDevice = BleEquipService.getBleEquipDeviceById(d.communication);
                                    if (slaveBleEquipDevice == null) {
                                        continue;
                                    }

                                    if (slaveBleEquipDevice.isConnect()) {
                                        slaveBleEquipDevice.sendCommand(Command15.getBattery());
                                    } else {
                                        d.isRealTime = 1;
                                        d.distance = -1;
                                        mBaseAdapter.notifyItemChanged(d.posi);
                                    }
                                } else if (dis.equalsIgnoreCase("FF0E")) {
                                    d.isRealTime = 2;
                                    d.distance = 0;
                                } else {
                                    d.isRealTime = 2;
                                    AppPageDispatch.beginAlarmScreenLockClose(d.communication);
                                }
                                mBaseAdapter.notifyItemChanged(d.posi);
                                continue;
                            } else if (d.isRealTime != 1 && d.distance != -1) {
                                // 实时距离已关闭，不更新
                                continue;
                            }

                            // Example: FFFF is filtered above, and 001E parses to 30. With safe
                            // distance 20, 30 > 20 records an over-distance event and raises the
                            // alarm screen; 15 closes any alarm. A safe distance of 0 (mute) skips
                            // both.
                            d.distance = Integer.parseInt(dis, 16);
                            d.isRealTime = 1;
                            if (d.safeDistance > 0) {
                                if (d.distance > d.safeDistance) {
                                    appoint.user_intoDistanceOverData(mMasterBleEquip.communicationId, d.communication, d.distance);
                                    AppPageDispatch.beginAlarmScreenLock(getBaseActivity(), d.equNickname, d.communication);
                                } else {
                                    AppPageDispatch.beginAlarmScreenLockClose(d.communication);
                                }
                            }
                            mBaseAdapter.notifyItemChanged(d.posi);
                        } catch (Exception e1) {

                        }

                    }

                } else if (key.equalsIgnoreCase("17")) {
                    // 收到所有的安全距离

                    try {
                        // One safe distance per slave row, in row order; the count must equal the
                        // row count minus the master.
                        List<Integer> safeDisList = Command23.parseSafeDis(command);
                        if (safeDisList == null) return;

                        if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                            return;
                        }

                        List<OwerEquBean> listData = mBaseAdapter.getData();
                        // 安全距离数量和从机数量是否匹配
                        if (safeDisList.size() != listData.size() - 1) {
                            return;
                        }

                        for (int i = 1; i < listData.size(); i++) {
                            OwerEquBean d = listData.get(i);
                            int safeDis = safeDisList.get(i - 1);
                            int i8000 = Integer.parseInt("8000", 16);
                            // Values from 0x8000 up carry the real-time flag in the top bit. For
                            // example 0x801E = 32798 gives a safe distance of 30 with real-time
                            // on, while 0x001E gives 30 with it off.
                            if (safeDis >= i8000) {
                                safeDis = safeDis - i8000;
                                d.isRealTime = 1;
                            } else {
                                d.isRealTime = 0;
                            }

                            // Only changed values are uploaded, so repeated identical reports do
                            // not repeat server calls.
                            if (d.safeDistance != safeDis) {
                                // 上传
                                appoint.setSafeDistance(d.userEquId, safeDis);
                                d.safeDistance = safeDis;
                            }

                        }
                        mBaseAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            }

            // Tells the master to stop distance reporting and marks every slave row, never row 0,
            // with real-time 2. Bind then shows them as closed.
            private void closeAllRealTime() {
                try {
                    mMasterBleEquip.sendCommand(Command06.getDistanceEnable(false));
                    if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                        return;
                    }
                    List<OwerEquBean> listData = mBaseAdapter.getData();
                    for (int i = 1; i < listData.size(); i++) {
                        OwerEquBean d = listData.get(i);
                        d.isRealTime = 2;
                    }
                    mBaseAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        });

        // 主机 读取信息
        mMasterAction = new ActionReadBaseInfo(mMasterBleEquip,
                new OnTransactionListener() {

                    @Override
                    public void onResponse(int result, Object object) {
                        if (object != null && object instanceof ActionReadBaseInfo.BleDeviceInfo) {
                            // 主机信息
                            mMasterInfo = (ActionReadBaseInfo.BleDeviceInfo) object;
                            findOwerEquList();

                        }
                    }

                    @Override
                    public void onEnd() {
                        dismissProgress();
                        mRefreshRecyclerView.endPage();
                    }

                    @Override
                    public void onError(String action, String error) {
                    }

                    @Override
                    public void onBegin() {
                    }
                });

        // When not yet connected, the connect-state listener above starts the read once the link
        // succeeds.
        if (!mMasterBleEquip.isConnect()) {
            mMasterBleEquip.startConnecting();
        } else {
            mMasterAction.start();//send command
        }
    }


    /**
     * Joins every service device's communicationId with commas and drops the trailing comma. For
     * example ids A and B become "A,B", which is sent as the identifier list for page 1.
     */
    public void findOwerEquList() {
        mBleEquipList = BleEquipService.getBleEquipList();
        StringBuilder stringBuilder = new StringBuilder();
        for (BleEquipDevice bleEquipDevice : mBleEquipList) {
            stringBuilder.append(bleEquipDevice.communicationId);
            stringBuilder.append(",");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        String identifys = stringBuilder.toString();
        appoint.user_findOwerEquList(1, mPageSize, identifys);
    }

    /**
     * 主机开启或关闭实时距离
     */
    public void setMasterDistanceEnable(boolean b) {
        // No-op until a master device is known.
        if (mMasterBleEquip == null) {
            return;
        }

        mMasterBleEquip.sendCommand(Command06.getDistanceEnable(b));
    }

    @Override
    public void loadData() {
        // Shows the swipe-refresh indicator after a 500 ms delay instead of at once.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshRecyclerView.showSwipeRefresh();
            }
        }, 500);
    }

    /**
     * Fills the list from the server's slave beans. Each bean i is paired with service device i,
     * and then the master's distance reporting is switched on only if any slave has real-time on.
     */
    public void setListData(List<OwerEquBean> list) {
        mRefreshRecyclerView.endPage();
        // A null list ends the spinner but leaves operations disabled and the old data shown.
        if (list == null) {
            return;
        }
        isCanOpera = true;
        try {

            mSlaveDeviceMgrList = new ArrayList<>();
            mOwerEquListMap.clear();
            mBleEquipList = BleEquipService.getBleEquipList();
            // 是否需要开启实时距离
            boolean isOpenMasterDis = false;
            for (int i = 0; i < list.size(); i++) {
                OwerEquBean d = list.get(i);
                BleEquipDevice slaveBleEquip = mBleEquipList.get(i);


                String bat_item;
                int battery;
                // Only devices with a nonzero indexDevice and mTypeDev 1 take battery and safe
                // distance from the master info, using slot indexDevice - 1, and get a
                // SlaveDeviceMgr.
                if (slaveBleEquip.indexDevice != 0) {
                    if (slaveBleEquip.mTypeDev == 1) {
                        bat_item = mMasterInfo.batteryList.get(slaveBleEquip.indexDevice - 1);
                        // A battery slot of FF keeps the device's current level instead of parsing
                        // it.
                        battery = bat_item.equalsIgnoreCase("FF") ? slaveBleEquip.battery : Integer.parseInt(bat_item, 16);
                        slaveBleEquip.battery = battery;

                        String safeDis = mMasterInfo.safeDisList.get(slaveBleEquip.indexDevice - 1);
                        int safeDisValue = Integer.parseInt(safeDis, 16);
                        int i8000 = Integer.parseInt("8000", 16);
                        // Example: 801E gives safe distance 30 with real-time 1 and forces master
                        // distance on, while 001E gives 30 with real-time 2.
                        if (safeDisValue >= i8000) {
                            slaveBleEquip.safeDistance = safeDisValue - i8000;
                            d.isRealTime = 1;
                            isOpenMasterDis = true;
                        } else {
                            slaveBleEquip.safeDistance = Integer.parseInt(safeDis, 16);
                            d.isRealTime = 2;
                        }

                        // Creating the manager immediately wires listeners and connects or reads
                        // the slave.
                        mSlaveDeviceMgrList.add(new SlaveDeviceMgr(i, slaveBleEquip));
                    }
                }

                d.battery = slaveBleEquip.battery;
                d.stepNum = slaveBleEquip.stepNum;
                d.safeDistance = slaveBleEquip.safeDistance;
                d.isConnected = slaveBleEquip.isConnect();
                // The time value flows from the server bean to the device, while battery, steps
                // and safe distance flow from the device to the bean.
                slaveBleEquip.time = d.time;
                d.posi = i;
                mOwerEquListMap.put(slaveBleEquip.communicationId, d);
            }

            // True as soon as one merged slave had the real-time bit set; otherwise distance
            // reporting is sent off.
            setMasterDistanceEnable(isOpenMasterDis);
        } catch (Exception e) {

        }


        // Reached even if the merge threw partway, so later rows can keep their server values.
        mBaseAdapter.setData(list);
        mRefreshRecyclerView.showNoMore();
    }


    /**
     * 解绑成功后移除设备
     */
    public void clearOwerEquSuccess(int posi) {
        try {
            // posi is the adapter row index stored on the bean.
            mBaseAdapter.removeData(posi);
            // the rows below move up one: their beans and slave managers follow
            for (int i = posi; i < mBaseAdapter.getData().size(); i++) {
                ((OwerEquBean) mBaseAdapter.getData(i)).posi = i;
            }
            for (SlaveDeviceMgr mgr : mSlaveDeviceMgrList) {
                if (mgr.posi > posi) {
                    mgr.posi--;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示主机设备及其从机列表
     */
    public void respMasterEqu(OwerEquBean masterEqu, List<OwerEquBean> offEquList) {
        // Builds row 0 from the server's master entry. Without a type 1 master that has a
        // communication id, the list is cleared instead.
        mRefreshRecyclerView.endPage();
        if (masterEqu == null) {
            mRefreshRecyclerView.endPage();
            mBaseAdapter.setData(null);
            mRefreshRecyclerView.showNoMore();
            return;
        }

        // Disables row actions until setListData delivers the slave list.
        isCanOpera = false;
        if (masterEqu != null && masterEqu.type == 1 && masterEqu.communication != null) {
            // Stores the master MAC and starts the device service before initMaster looks the
            // master device up.
            AccountUtil.getInstance().setMasterDeviceMac(DeviceUtil.identifyToMac(masterEqu.communication));
            AppPageDispatch.beginBleDeviceService(getContext());
            try {
                initMaster();
            } catch (Exception e) {

            }

            // -1 step and battery values hide those fields unless the live master device supplies
            // real ones.
            masterEqu.stepNum = -1;
            masterEqu.battery = -1;
            BleEquipDevice bleEquipDeviceMaster = BleEquipService.getBleEquipDeviceMaster();
            if (bleEquipDeviceMaster != null) {
                masterEqu.isConnected = bleEquipDeviceMaster.isConnect();
                masterEqu.stepNum = bleEquipDeviceMaster.stepNum;
                masterEqu.battery = bleEquipDeviceMaster.battery;
            }
        } else {
            mRefreshRecyclerView.endPage();
            mBaseAdapter.setData(null);
            mRefreshRecyclerView.showNoMore();
            return;
        }

        List<OwerEquBean> listData = new ArrayList<>();
        listData.add(masterEqu);
        // Entry 0 of the server list is the master, already added above; the remaining entries are
        // marked server-only with unknown steps.
        for (int i = 0; i < offEquList.size(); i++) {
            if (i == 0) {
                // 第一台主机设备，不需要处理
                continue;
            }
            OwerEquBean d = offEquList.get(i);
            d.fromService = true;
            d.stepNum = -1;
            listData.add(d);
        }

        mBaseAdapter.setData(listData);
        mRefreshRecyclerView.showNoMore();
    }

    /**
     * Unbinding starts only after the network check passes.
     */
    public void unbindDevice(final OwerEquBean ower) {
        appoint.checkNetCan(new OnCheckNetListener() {
            @Override
            public void OnCheck(boolean isCan) {
                if (isCan) {
                    unbindDevice1(ower);
                }
            }
        });
    }

    /**
     * Unbinds a slave over Bluetooth, then removes it locally and on the server. The transaction
     * starts once the slave is connected, either right away or from the connect listener set
     * below.
     */
    public void unbindDevice1(final OwerEquBean ower) {
        final BleEquipDevice slaveBleEquip =
                BleEquipService.getBleEquipDeviceById(ower.communication);
        if (slaveBleEquip == null) {
            showToast("未找到设备");
            return;
        }

        final ActionUnbindSlaveDevice actionUnbindSlaveDevice = new ActionUnbindSlaveDevice(slaveBleEquip, new OnTransactionListener() {
            @Override
            public void onResponse(int result, Object object) {
                // Removal order: drop from the service, release the device, then ask the server to
                // clear the row at ower.posi.
                BleEquipService.removeSlaveEquipDevice(ower.communication);
                slaveBleEquip.onDestroy();
                appoint.user_clearOwerEqu(ower.posi, ower.userEquId + "", ower.communication);
            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onError(String action, String error) {
                dismissProgress();
                showToast(error);
            }

            @Override
            public void onBegin() {
                showProgress();
            }
        });


        // Replaces the slave's connect listener so that a successful connection starts the unbind.
        slaveBleEquip.setOnConnectStateListener(new OnConnectStateListener() {
            @ Override
            public void onConnectState(final boolean isConnectedTemp) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connResult(isConnectedTemp);
                    }
                });
            }

            private void connResult(boolean isConnected) {
                dismissProgress();
                if (isConnected) {
                    actionUnbindSlaveDevice.start();
                }
            }

            @Override
            public void onConnectBegin() {

                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connBegin();
                    }
                });
            }

            private void connBegin() {
            }
        });


        // Starts immediately only when both the slave and the master are connected; otherwise the
        // slave connects first.
        if (slaveBleEquip.isConnect() && mMasterBleEquip.isConnect()) {
            actionUnbindSlaveDevice.start();
        } else {
            slaveBleEquip.startConnecting();
        }
    }


    /**
     * Text is set in the show listener because the dialog's views exist only once it is shown; the
     * click listener is optional here.
     */
    public void showAlertDialog(final String message, BaseDialog.OnClickListener onClickListener) {
        MessageOneAlertDialog messageOneAlertDialog = new MessageOneAlertDialog();
        messageOneAlertDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((TextView) Views.find((Dialog) dialog, R.id.tv_title)).setText(message);
            }
        });
        if (onClickListener != null)
            messageOneAlertDialog.setOnClickListener(onClickListener);
        messageOneAlertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Same as above, but also relabels the confirm button.
     */
    public void showAlertDialog(final String message, final String btnTitle, BaseDialog.OnClickListener onClickListener) {
        MessageOneAlertDialog messageOneAlertDialog = new MessageOneAlertDialog();
        messageOneAlertDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((TextView) Views.find((Dialog) dialog, R.id.tv_title)).setText(message);
                ((Button) Views.find((Dialog) dialog, R.id.ok_btn)).setText(btnTitle);
            }
        });
        messageOneAlertDialog.setOnClickListener(onClickListener);
        messageOneAlertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Asks the user to bring the device close, then opens the scan page for the MAC derived from
     * its communication id.
     */
    public void showSlaveLinkAlertDialog(final OwerEquBean ower) {
        showToast("正在搜索设备：" + ower.equNickname + "，请将设备靠近手机！");
        AppPageDispatch.beginScanSlaveBleDeviceActivity(
                getBaseActivity(), ower.equNickname, ower.equHead, DeviceUtil.identifyToMac(ower.communication));
    }

    public void showAlertDialog(final String message) {
        try {
            MessageOneAlertDialog messageOneAlertDialog = new MessageOneAlertDialog();
            messageOneAlertDialog.setOnShowListener(new BaseDialog.OnShowListener() {
                public void onShow(android.content.DialogInterface dialog) {
                    TextView tv_title = Views.find((Dialog) dialog, R.id.tv_title);
                    tv_title.setText(message);
                }
            });
            messageOneAlertDialog.setOnClickListener(new BaseDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View v, int posi) {
                    v.getId();
                }

            });
            messageOneAlertDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {

        }
    }

    /**
     * Confirming unbinds only slave beans (type 2); other types and null are ignored.
     */
    public void showUnbindAlertDialog(final OwerEquBean d) {
        MessageTwoAlertDialog messageTwoAlertDialog = new MessageTwoAlertDialog();
        messageTwoAlertDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            public void onShow(android.content.DialogInterface dialog) {
                TextView tv_title = Views.find((Dialog) dialog, R.id.tv_title);
                tv_title.setText("解绑前请同步数据，否则可能会丢失部分数据，确认解绑？");
            }
        });
        messageTwoAlertDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int posi) {
                int id = v.getId();
                if (id == R.id.ok_btn) {
                    if (d == null) {
                        return;
                    }

                    if (d.type == 2) {
                        // 解绑从机设备
                        unbindDevice(d);
                    }
                }
            }

        });
        messageTwoAlertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Redraws the changed row, passing the bean as the change payload.
     */
    public void respSafeDisance(OwerEquBean ower) {
        try {
            if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                return;
            }
            mBaseAdapter.notifyItemChanged(ower.posi, ower);
        } catch (Exception e) {

        }
    }

    /**
     * Syncs the master's distance reporting after a slave toggle. Turning one slave off keeps the
     * master on while any other slave is on; otherwise the master is switched off 5000 ms later.
     */
    public void respDisanceEnable(OwerEquBean ower) {
        if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
            return;
        }

        if (ower.isRealTime != 1) {
            // 关闭实时距离
            boolean isOpenMasterDis = false;
            // Example: with A and B both on, turning A off finds B still on, so the master stays
            // on. Turning B off then finds none and schedules the delayed switch-off.
            for (OwerEquBean data : (List<OwerEquBean>) mBaseAdapter.getData()) {
                if (data.type == 2) {
                    if (data.isRealTime == 1) {
                        isOpenMasterDis = true;
                        break;
                    }
                }
            }


            if (isOpenMasterDis) {
                // 存在其他设备实时报警，则不关闭
                setMasterDistanceEnable(true);
            } else {
                // 都不实时报警，则关闭
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // a slave may have been turned on in the meantime
                        for (OwerEquBean data : (List<OwerEquBean>) mBaseAdapter.getData()) {
                            if (data.type == 2 && data.isRealTime == 1) {
                                return;
                            }
                        }
                        setMasterDistanceEnable(false);
                    }
                }, 5000);
            }
        } else {
            // 打开实时距离
            setMasterDistanceEnable(true);
        }
        mBaseAdapter.notifyItemChanged(ower.posi, ower);
    }

    /**
     * 开启或关闭从机的实时距离
     */
    public void setSafeDistanceEnable(OwerEquBean d) {
        // Direction follows the current flag: 1 closes real-time distance, anything else opens it.
        if (d.isRealTime == 1) {
            final BleEquipDevice slaveBleEquip =
                    BleEquipService.getBleEquipDeviceById(d.communication);
            if (slaveBleEquip == null) {
                return;
            }
            new ActionCloseDistance(slaveBleEquip, new OnTransactionListener() {
                @Override
                public void onResponse(int result, Object object) {
                    // On success the server is told and the row is marked 2 (off);
                    // setUpdateReceive is called on the bean.
                    appoint.setDistanceEnable(d, false);
                    d.isRealTime = 2;
                    d.setUpdateReceive();
                }

                @Override
                public void onEnd() {
                    dismissProgress();
                    // respDisanceEnable then decides whether the master's distance reporting stays
                    // on.
                    respDisanceEnable(d);
                }

                @Override
                public void onError(String action, String error) {
                    // A failed close puts the flag back to 1.
                    d.isRealTime = 1;
                    showToast(error);
                }

                @Override
                public void onBegin() {
                }
            }).start();
        } else {
            // 开启实时距离
            final BleEquipDevice slaveBleEquip =
                    BleEquipService.getBleEquipDeviceById(d.communication);
            if (slaveBleEquip == null) {
                return;
            }

            new ActionOpenDistance(slaveBleEquip, new OnTransactionListener() {
                @Override
                public void onResponse(int result, Object object) {
                    appoint.setDistanceEnable(d, true);
                    d.isRealTime = 1;
                    d.setUpdateReceive();
                }

                @Override
                public void onEnd() {
                    dismissProgress();
                    respDisanceEnable(d);
                }

                @Override
                public void onError(String action, String error) {
                    // A failed open puts the flag back to 2.
                    d.isRealTime = 2;
                    showToast(error);
                }

                @Override
                public void onBegin() {
                }
            }).start();
        }
    }

    /**
     * Text-entry variant of the safe-distance setter. Empty input shows a prompt, values over 300
     * are refused, and a valid value is sent to the device after a network check.
     */
    public void showDisanceDialog(final OwerEquBean ower) {
        SecureDistanceEditTextDialog alertDialog = new SecureDistanceEditTextDialog();
        alertDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int posi) {
                if (v.getId() == R.id.ok_btn) {
                    String distance = ((EditText) Views.find((Dialog) dialog, R.id.et_distance)).getText().toString();
                    if (TextUtils.isEmpty(distance)) {
                        showToast("请输入和主机的安全距离");
                    } else {
                        if (Integer.parseInt(distance) > 300) {
                            showToast("您输入安全距离超过300M！");
                            return;
                        }
                        appoint.checkNetCan(new OnCheckNetListener() {
                            @Override
                            public void OnCheck(boolean isCan) {
                                if (isCan) {
                                    setSafeDis(Integer.parseInt(distance));
                                }
                            }
                        });
                    }
                }
            }

            public void setSafeDis(final int safeDis) {
                ActionSetSafeDistance actionSetSafeDistance = new ActionSetSafeDistance(ower.communication, new OnTransactionListener() {
                    @Override
                    public void onResponse(int result, Object object) {
                        // The server and the local bean are updated only after the device accepts
                        // the new distance.
                        appoint.setSafeDistance(ower, safeDis);
                        ower.safeDistance = safeDis;
                        try {
                            respSafeDisance(ower);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onEnd() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(String action, String error) {
                        showToast(error);
                    }

                    @Override
                    public void onBegin() {
                    }
                });
                actionSetSafeDistance.setSafeDistance(safeDis);
                actionSetSafeDistance.start();
            }
        });
        // The keyboard is hidden twice, 500 ms and 1500 ms after the dialog closes.
        alertDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftKeyboard();
                    }
                }, 500);
                mRefreshRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftKeyboard();
                    }
                }, 1500);
            }
        });
        alertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Wheel variant of the safe-distance setter. The wheel index is used directly as the distance
     * both ways: safe distance 30 preselects entry 30, and choosing entry 30 sends 30.
     */
    public void showDisanceDialog2(final OwerEquBean ower) {
        Wheel3DviewDialog alertDialog = new Wheel3DviewDialog();
        alertDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Wheel3DView wheel3d = Views.find((Dialog) dialog, R.id.wheel3d);

                wheel3d.setEntries(F.getDistanceAll());
                wheel3d.setCurrentIndex(ower.safeDistance);

            }
        });
        alertDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int posi) {

                final Wheel3DView wheelView = Views.find((Dialog) dialog, R.id.wheel3d);

                if (v.getId() == R.id.submit) {

                    // The selected index is read only once the network check passes.
                    appoint.checkNetCan(new OnCheckNetListener() {
                        @Override
                        public void OnCheck(boolean isCan) {
                            if (isCan) {
                                int distance = wheelView.getCurrentIndex();
                                setSafeDis(distance);
                            }
                        }
                    });

                }

            }

            public void setSafeDis(final int safeDis) {
                ActionSetSafeDistance actionSetSafeDistance = new ActionSetSafeDistance(ower.communication, new OnTransactionListener() {
                    @Override
                    public void onResponse(int result, Object object) {
                        appoint.setSafeDistance(ower, safeDis);
                        ower.safeDistance = safeDis;
                        try {
                            respSafeDisance(ower);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onEnd() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(String action, String error) {
                        showToast(error);
                    }

                    @Override
                    public void onBegin() {
                    }
                });
                actionSetSafeDistance.setSafeDistance(safeDis);
                actionSetSafeDistance.start();
            }
        });
        alertDialog.show(getChildFragmentManager(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviParentHome2Fragment event) {
        // Event types: refresh_data reloads, beginBleDeviceService opens the device scan and
        // closes this screen, slave_safe_distance updates one row, and notifyConnectState updates
        // one connection flag.
        if (event.getType().equals("refresh_data")) {
            loadData();
        } else if (event.getType().equals("beginBleDeviceService")) {
            AppPageDispatch.beginScanMineBleDeviceActivity(getBaseActivity());
            // Finishes the host activity after opening the scan page.
            getBaseActivity().finish();
        } else if (event.getType().equals("slave_safe_distance")) {
            OwerEquBean o = (OwerEquBean) event.getObject();
            try {
                if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                    return;
                }
                List<OwerEquBean> data = (List<OwerEquBean>) mBaseAdapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    OwerEquBean ower = data.get(i);
                    // The first row whose communication id matches, ignoring case, takes the new
                    // safe distance.
                    if (ower.communication.equalsIgnoreCase(o.communication)) {
                        ower.safeDistance = o.safeDistance;
                        mBaseAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } catch (Exception e) {

            }
        } else if (event.getType().equals("notifyConnectState")) {
            Object o = event.getObject();
            if (o == null) return;
            try {
                BleConnectStateBean bleConnectStateBean = (BleConnectStateBean) o;
                setConnectState(bleConnectStateBean.mac, bleConnectStateBean.isConnect);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Converts the MAC to a communication id to find the row, then redraws the whole list, because
     * slave backgrounds depend on the connection flags.
     */
    private void setConnectState(String mac, boolean isConnect) {
        if (mOwerEquListMap == null) {
            return;
        }

        OwerEquBean owerEquBean = mOwerEquListMap.get(DeviceUtil.macToIdentify(mac));
        owerEquBean.isConnected = isConnect;
        mBaseAdapter.notifyDataSetChanged();

    }

    /**
     * Binds one slave device to one row index. It wires connect and command listeners, then
     * connects or reads base info at once. posi is shifted by clearOwerEquSuccess when earlier
     * rows are removed.
     */
    public class SlaveDeviceMgr {
        public int posi;
        public BleEquipDevice bleEquipDevice;
        private ActionReadBaseInfo slaveAction;

        public SlaveDeviceMgr(int position, BleEquipDevice slaveBleEquip) {
            posi = position;
            bleEquipDevice = slaveBleEquip;
            initDevice();
        }

        public void initDevice() {
            if (bleEquipDevice == null) {
                return;
            }
            // 添加通知监听器
            bleEquipDevice.clearOnConnectStateListener();
            bleEquipDevice.setOnConnectStateHomeListener(new OnConnectStateListener() {

                private void connResult(boolean isConnected) {
                    dismissProgress();
                    if (isConnected) {
                        // Each successful connect rereads the slave's base info.
                        slaveAction.start();//send command
                    }

                    refreshUI(isConnected);
                }


                @ Override
                public void onConnectState(final boolean isConnectedTemp) {
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connResult(isConnectedTemp);
                        }
                    });
                }

                @Override
                public void onConnectBegin() {

                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connBegin();
                        }
                    });
                }

                private void connBegin() {
                }
            });

            // 从机 接收数据
            bleEquipDevice.clearOnCommandReceiveListener();
            bleEquipDevice.addOnCommandReceiveListener(new OnCommandReceiveListener() {
                @Override
                public void OnCommandReceive(String mac, String command) {
                    final CommandResp resp = new CommandResp(command);
                    String key = resp.key;
                    if (bleEquipDevice == null) {
                        return;
                    }

                    // Slave battery report: the level comes from the first list entry. A 3-byte
                    // content adds network and battery state as the 2nd and 3rd hex pairs, for
                    // example xx0100 gives network 1 and state 0, which sets real-time to 1.
                    if (key.equalsIgnoreCase("0F")) {
                        // 电池信息
                        List<String> batlist = Command15.parseBattery(command);
                        if (batlist == null) return;

                        if (batlist.size() == 0) return;

                        String bat_item = batlist.get(0);
                        if (bleEquipDevice == null) {
                            return;
                        }

                        int battery = Integer.parseInt(bat_item, 16);
                        try {
                            if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                                return;
                            }

                            OwerEquBean d = mOwerEquListMap.get(bleEquipDevice.communicationId.toLowerCase());

                            int netState = 0;
                            int batState = 0;
                            if (resp.lengthByteCon == 3) {
                                String content = resp.content;
                                String batStr = content.substring(0, 2);
                                String netStateStr = content.substring(2, 4);
                                String batStateStr = content.substring(4, 6);
                                // Any network byte other than 1 is folded to 2.
                                netState = Integer.parseInt(netStateStr, 16) == 1 ? 1 : 2;
                                batState = Integer.parseInt(batStateStr, 16);

                                if (batState == 0) {
                                    // A slave in normal battery state that is at -1 and not on
                                    // network 1 is sent the open-all command.
                                    if (d.distance == -1 && netState != 1) {
                                        // 距离为-1 从机断开 就要开启状态
                                        bleEquipDevice.sendCommand(Command12.getOpenAll());
                                    }
                                }

                                // A slave at -1 that is charging, full or low is closed on the
                                // master by its communication id, but only while the master is
                                // connected.
                                if (d.distance == -1 && (batState == 2 || batState == 3 || batState == 4)) {
                                    // 从机充电或电量低，主机关闭该从机
                                    if (mMasterBleEquip != null && mMasterBleEquip.isConnect()) {
                                        mMasterBleEquip.sendCommand(Command12.getCloseCommId(d.communication));
                                    }
                                }

                                d.batteryState = batState;

                                bleEquipDevice.batteryState = batState;

                                // 这里处理充电距离
                                if (batState == 0) {
                                    // Real-time is 1 only for normal battery on network 1; any
                                    // charging, full or low state forces 0.
                                    if (netState == 1) {
                                        d.isRealTime = 1;
                                    } else {
                                        d.isRealTime = 0;
                                    }
                                } else {
                                    // 距离关闭
                                    d.isRealTime = 0;
                                }
                            }
                            bleEquipDevice.battery = battery;
                            d.battery = battery;
                            // Row found through the map, but redrawn at its bean's posi with the
                            // bean as payload.
                            mBaseAdapter.notifyItemChanged(d.posi, d);
                        } catch (Exception e1) {

                        }

                    } else if (key.equalsIgnoreCase("11")) {
                        // 计步信息
                        int stepNum = Command17.parseStep(command);
                        if (stepNum == -1) return;

                        bleEquipDevice.stepNum = stepNum;
                        try {
                            if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                                return;
                            }
                            // Step reports use this manager's posi directly instead of the id map.
                            OwerEquBean d = (OwerEquBean) mBaseAdapter.getData(posi);
                            d.stepNum = stepNum;
                            mBaseAdapter.notifyItemChanged(posi);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            // 从机 读取信息
            slaveAction = new ActionReadBaseInfo(bleEquipDevice,
                    new OnTransactionListener() {

                        @Override
                        public void onResponse(int result, Object object) {
                            if (object != null && object instanceof ActionReadBaseInfo.BleDeviceInfo) {
                                // 从机信息
                                refreshUI((ActionReadBaseInfo.BleDeviceInfo) object);

                            }
                        }

                        @Override
                        public void onEnd() {
                            dismissProgress();
                        }

                        @Override
                        public void onError(String action, String error) {
                        }

                        @Override
                        public void onBegin() {
                        }
                    });

            if (!bleEquipDevice.isConnect()) {
                bleEquipDevice.startConnecting();
            } else {
                slaveAction.start();//send command
            }
        }


        /**
         * Stores the connection flag on this manager's row and redraws only that row.
         */
        public void refreshUI(boolean isConnect) {
            try {
                if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                    return;
                }

                OwerEquBean d = (OwerEquBean) mBaseAdapter.getData(posi);
                d.isConnected = isConnect;

                mBaseAdapter.notifyItemChanged(posi, d);
            } catch (Exception e) {

            }
        }

        /**
         * Copies battery, the authorized-id map and steps from slave base info onto both the
         * device and the row, then redraws the row.
         */
        public void refreshUI(ActionReadBaseInfo.BleDeviceInfo bleDeviceInfo) {
            try {
                if (mBaseAdapter.getData() == null || mBaseAdapter.getData().size() == 0) {
                    return;
                }

                OwerEquBean d = (OwerEquBean) mBaseAdapter.getData(posi);

                bleEquipDevice.battery = bleDeviceInfo.battery;
                bleEquipDevice.commIdAuthMap = bleDeviceInfo.commIdAuthMap;
                bleEquipDevice.stepNum = bleDeviceInfo.stepNum;
                d.stepNum = bleDeviceInfo.stepNum;
                d.battery = bleDeviceInfo.battery;
                mBaseAdapter.notifyItemChanged(posi);
            } catch (Exception e) {

            }
        }
    }
}
