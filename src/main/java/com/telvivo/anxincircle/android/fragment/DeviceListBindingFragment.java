/*
 * Shows the user's bound devices in a pull-to-refresh list and starts adding a sub-device through
 * a Bluetooth scan. The refresh and load-more actions both store the page they are given and ask
 * DeviceListBindingAppointer for that page; results come back through setDataOwerEquList into the
 * adapter. The add menu item, or an 'addSlave' intent extra at load time, opens the scan screen
 * with request code 110. onActivityResult then hands the picked ScanBleDevice to addDevice. An
 * EventBus subscription, registered in onCreate and dropped in onDestroy, lets other screens ask
 * this list to refresh.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.event.EventBlueToothDeviceResponse;
import com.telvivo.anxincircle.android.event.EventDeviceListBindingFragment;
import com.telvivo.anxincircle.android.fragment.appointer.DeviceListBindingAppointer;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.model.ScanBleDevice;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListBindingFragment extends BaseFragment {
    private DeviceListBindingAppointer appointer = new DeviceListBindingAppointer(this);
    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    /**
     * Page number last handed over by the refresh or load-more action; both overwrite it before
     * requesting.
     */
    private int mPage;
    private BaseAdapter mBaseAdapter;
    /**
     * Items asked for in each request, 100 for every page.
     */
    private int mPageSize = 100;

    public static DeviceListBindingFragment newInstance() {
        return new DeviceListBindingFragment();
    }

    /**
     * Read from the activity's 'addSlave' extra in onCreate; when true, loadData opens the scanner
     * straight away.
     */
    private boolean isAddSlave;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy bound the time in which both subscriber
        // methods receive events, so a destroyed fragment is not called.
        EventBus.getDefault().register(this);

        // Without this, onCreateOptionsMenu is not called and the add-device item never appears.
        setHasOptionsMenu(true);

        isAddSlave = getBaseActivity().getIntent().getBooleanExtra("addSlave", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_refreshrecyclerview, container, false);

         // The inflated layout is handed to BaseFragment in the container argument; initView looks
         // up the refresh widget inside the view it receives.
         return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        visibleLoading();
        mRefreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.rrv_refresh_recycleview);
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();

        // Refresh and load-more do the same work: record the page the widget supplies and request
        // mPageSize items for it, so page numbers come from RefreshRecyclerView rather than from
        // this class.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                appointer.user_findOwerEquList(mPage, mPageSize);
            }});

        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                appointer.user_findOwerEquList(mPage, mPageSize);
            }});

        // The adapter must exist before setAdapter and getItemDecoration use it.
        initAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void initAdapter() {
        // Rows are bound as OwerEquBean; the casts in bind and onItemClick fail if anything else
        // is put into the data list.
        mBaseAdapter = new BaseAdapter<Object>(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, final int viewType) {
                BaseViewHolder baseViewHolder = new BaseViewHolder(LayoutInflater.from(DeviceListBindingFragment.this.getActivity()).inflate(R.layout.item_binding_device_list, parent, false), new BaseViewHolder.Callbacks2() {
                    @Override
                    public void bind(BaseViewHolder holder, Object o) {
                        OwerEquBean bean = (OwerEquBean) o;

                        View vw_space = holder.getView(R.id.vw_space);
                        ImageView img_logo = (ImageView) holder.getView(R.id.img_logo);
                        TextView tv_device_type = (TextView) holder.getView(R.id.tv_device_type);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        TextView tv_phone = (TextView) holder.getView(R.id.tv_phone);

                        ImageDisplayUtil.displayImage(bean.equHead,img_logo);
                        tv_name.setText(bean.equNickname);
                        // viewType equals the row position (see getItemViewType), so only the row
                        // at position 0 gets the spacer, phone number and red label; rows 1 onward
                        // hide both and use the accent-coloured label.
                        if (viewType == 0){
                            vw_space.setVisibility(View.VISIBLE);
                            tv_phone.setVisibility(View.VISIBLE);
                            tv_phone.setText(bean.tel);
                            tv_device_type.setText("主机");
                            tv_device_type.setTextColor(DeviceListBindingFragment.this.getContext().getResources().getColor(R.color.red_200));
                        }else{
                            vw_space.setVisibility(View.GONE);
                            tv_phone.setVisibility(View.GONE);
                            tv_device_type.setText("子机");
                            tv_device_type.setTextColor(DeviceListBindingFragment.this.getContext().getResources().getColor(R.color.colorAccent));
                        }
                    }

                    @Override
                    public void onItemClick(BaseViewHolder holder, View itemView, int position) {
                        // Takes the bean from the adapter data at the clicked position and opens
                        // the device information page for it.
                        OwerEquBean bean = (OwerEquBean) getData().get(position);
                        AppPageDispatch.beginDeviceInformation(DeviceListBindingFragment.this.getContext(), bean);
                    }
                });
                // Registers the row's binding button for child-view clicks through BaseViewHolder.
                baseViewHolder.setItemChildViewClickListener(R.id.btn_binding);
                return baseViewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the position gives every row its own view type, so a holder is reused
                // only for the same position and the viewType captured in getViewHolder stays
                // right for that row.
                return position;
            }
        };
    }

    @Override
    public void loadData() {
        // With the 'addSlave' extra, the scan screen opens at once, alongside the list refresh.
        if (isAddSlave){
            scanDevice(false);
        }
        // Shows the refreshing state; list data arrives later through setDataOwerEquList.
        mRefreshRecyclerView.showSwipeRefresh();
    }

    public void setDataOwerEquList(OwerEquListBean bean) {
        // The loading state ends before the checks. A null result still stops the indicator and
        // leaves whatever the adapter already holds; an empty list empties it.
        mRefreshRecyclerView.showNoMore();
        if (bean == null || bean.list == null) {
            return;
        }
        // Goes through the RecyclerView's adapter, which initView set to mBaseAdapter.
        BaseAdapter baseAdapter = (BaseAdapter) mRecyclerView.getAdapter();
        baseAdapter.setData(bean.list);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_device, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            scanDevice(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the scan started in scanDevice, under request code 110, is
        // handled; a cancelled scan or any other request does nothing.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK){
            String macAddress, devName;
            Bundle extras = data.getExtras();
            // Without extras no device was delivered, so nothing is added.
            if (extras == null) {
                return;
            }
            // The scan screen returns the picked device as a Serializable under 'key_bean'.
            ScanBleDevice bleDevice = (ScanBleDevice) extras.getSerializable("key_bean");
            macAddress = bleDevice.mac;
            devName = bleDevice.name;

            addDevice(bleDevice);

        }
    }

    public void addDevice(ScanBleDevice bleDevice){
        // Only devices whose type is 1 may be bound here; any other type shows an alert and stops,
        // so a scanned device of type 2 never reaches the add screen.
        if (bleDevice.type != 1){
            showAlertDialog("请绑定类型为子机的设备！");
            return;
        }

        // The add screen receives only the device's MAC address.
        AppPageDispatch.beginAddBleDeviceSlaveActivity(getContext(), bleDevice.mac);
    }

    public void scanDevice(boolean appBind){
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with request code 110.
        AppPageDispatch.beginScanSlaverBleDevices(this, 110);
    }

    /**
     * Shows a one-button alert; the message goes into the title view from the show listener, where
     * the dialog's views can be found.
     */
    public void showAlertDialog(final String msg) {
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((TextView)Views.find((Dialog)dialog, R.id.tv_title)).setText(msg);
            }
        });
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int position) {
                v.getId();
            }
        });
        // The child fragment manager ties the dialog to this fragment.
        dialog.show(getChildFragmentManager(), null);
    }



    /**
     * Delivered on the main thread, so it may touch the refresh widget; only the 'refresh_data'
     * type reacts and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventDeviceListBindingFragment event) {
        String type = event.getType();
        if (type.equals("refresh_data")){
            mRefreshRecyclerView.showSwipeRefresh();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventBlueToothDeviceResponse event) {
    }


}
