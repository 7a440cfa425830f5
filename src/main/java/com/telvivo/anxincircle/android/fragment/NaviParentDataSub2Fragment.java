/*
 * Shows one device's hourly step counts for a chosen day as a 24-column bar chart, with a device
 * picker and a week slider for picking the date. loadData first draws an all-zero chart and asks
 * the appointer for the device list. setDataOwerEquList then fills the picker and asks which dates
 * have data, and respIsHaveData passes that answer to the slider. When the slider reports a
 * selected day, selectDate requests that day's steps and respNearStepData draws them through
 * setChartData. deviceCheckedPos, mDateSelected and mTime7Date tie these paths together, so a
 * device change clears the chosen day and re-queries the current week.
 */
package com.telvivo.anxincircle.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventNaviParentDataSub2Fragment;
import com.telvivo.anxincircle.android.fragment.appointer.NaviParentDataSub2Appointer;
import com.telvivo.anxincircle.android.model.NearStepDataBean;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.utils.DateUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.PopupWindowUtils;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.utils.WorkweekUtil;
import com.telvivo.anxincircle.android.widget.SliderWorkweekView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 数据界面
 */
public class NaviParentDataSub2Fragment extends BaseFragment {

    /**
     * Sends the requests for the device list, for the dates that have data, and for a day's hourly
     * steps. It is constructed with this fragment.
     */
    private final NaviParentDataSub2Appointer appointer = new NaviParentDataSub2Appointer(this);
    private ColumnChartView chart;
    /**
     * Replaced with a new ColumnChartData on every draw and then handed to chart.
     */
    private ColumnChartData data;

    private SliderWorkweekView swv_week_word;
    private TextView tv_date_time;
    private TextView tv_device_select;
    private TextView tv_distance_count;
    private TextView tv_danwei;


    private ViewGroup ll_chart;
    private RelativeLayout rl_device_select;
    /**
     * Set by setDataOwerEquList and read through deviceCheckedPos. It stays null until the first
     * device-list response arrives, and while it is null the picker asks for the list again
     * instead of opening.
     */
    private List<OwerEquBean> mOwerEquList;
    /**
     * Index into both mOwerEquList and mDeviceNameArray for the selected device. It is static, so all
     * instances of this fragment share one selection.
     */
    public static int deviceCheckedPos = 0;
    /**
     * Null until setDataOwerEquList replaces it with the device nicknames.
     */
    public String[] mDeviceNameArray = null;
    /**
     * Holds the day the slider last reported as selected. setChartTest resets it to null, which
     * makes selectDate and selectDevice return early until the user selects a day again.
     */
    private String mDateSelected;//选中的日期
    /**
     * Holds the date the slider last paged to, starting at today. The has-data requests for the
     * current week are built from it.
     */
    private String mTime7Date = DateUtil.getCurrentDate();

    /**
     * Stores isTeacher in the arguments bundle, so it survives the fragment being recreated by the
     * framework.
     */
    public static NaviParentDataSub2Fragment newInstance(boolean isTeacher) {
        NaviParentDataSub2Fragment fragment = new NaviParentDataSub2Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTeacher", isTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps onEventBusListener subscribed for
        // the fragment's whole lifetime, not only while it is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_navi_parent_datasub2, container, false);
        return super.onCreateView(inflater, (ViewGroup) fragmentView, savedInstanceState);
    }


    @Override
    protected void initView(View rootView) {

        ll_chart = Views.find(rootView, R.id.ll_chart);

        tv_date_time = Views.find(rootView, R.id.tv_date_time);
        swv_week_word = Views.find(rootView, R.id.swv_week_word);
        swv_week_word.setTVtime(tv_date_time);
        Views.find(rootView, R.id.tv_date_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swv_week_word.prePage();
            }
        });
        Views.find(rootView, R.id.tv_date_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swv_week_word.nextPage();
            }
        });

        Views.find(rootView, R.id.tv_date_left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swv_week_word.prePageFour();
            }
        });
        Views.find(rootView, R.id.tv_date_right1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swv_week_word.nextPageFour();
            }
        });

        rl_device_select = Views.find(rootView, R.id.rl_device_select);
        tv_device_select = Views.find(rootView, R.id.tv_device_select);
        tv_distance_count = Views.find(rootView, R.id.tv_distance_count);
        tv_danwei = Views.find(rootView, R.id.tv_danwei);

        rl_device_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortFilter();
            }
        });


        chart = (ColumnChartView) rootView.findViewById(R.id.chart);

        // Paging asks which days in the new range have data for the current device. Selecting a
        // day records it and loads that day's hourly steps.
        swv_week_word.setOnSlideWeekListener(new SliderWorkweekView.OnSlideWeekListener() {
            @Override
            public void OnChangePage(String dateStr) {
                // If the device list has not arrived yet, or the index is out of range, the
                // exception is swallowed. Because mTime7Date is assigned after the request, it
                // keeps its old value in that case.
                try {
                    OwerEquBean equipBean = mOwerEquList.get(deviceCheckedPos);
                    appointer.user_getIsHaveData(equipBean.communication, dateStr);
                    mTime7Date = dateStr;
                } catch (Exception e) {
                }
            }

            @Override
            public void OnSelectDate(String selectDate) {
                mDateSelected = selectDate;
                selectDate();
            }
        });
    }

    /**
     * Requests the hourly steps of mDateSelected for the device at deviceCheckedPos. It does
     * nothing while no day is selected, and it swallows exceptions such as a missing device list.
     */
    public void selectDate() {
        try {
            if (TextUtils.isEmpty(mDateSelected)) {
                return;
            }
            OwerEquBean equipBean = mOwerEquList.get(deviceCheckedPos);
            appointer.user_getNearStepData(equipBean.communication, mDateSelected);
        } catch (Exception e) {
        }
    }

    /**
     * Runs after deviceCheckedPos has changed and only when a day was selected. It clears the
     * slider's clicked date, queues a has-data query for mTime7Date on the new device, and shows
     * the zero chart. setChartTest also nulls mDateSelected, so a second call returns early until
     * a day is picked again.
     */
    public void selectDevice() {
        try {
            if (TextUtils.isEmpty(mDateSelected)) {
                return;
            }
            final OwerEquBean equipBean = mOwerEquList.get(deviceCheckedPos);
            swv_week_word.clickDate = "";
            // The request is posted to the slider's message queue, so it runs on the UI thread
            // after clickDate has been cleared and the chart has been reset.
            swv_week_word.post(new Runnable() {
                @Override
                public void run() {
                    appointer.user_getIsHaveData(equipBean.communication, mTime7Date);
                }
            });
            ll_chart.setVisibility(View.GONE);
            setChartTest();
        } catch (Exception e) {
        }
    }

    /**
     * Handles the device-list response. It keeps the list and builds mDeviceNameArray from the
     * nicknames in the same order, so one index addresses both. With at least two devices it
     * preselects index 1, otherwise index 0. For example, three devices select index 1 and one
     * device selects index 0. An empty list is stored, but mDeviceNameArray and deviceCheckedPos
     * keep their previous values.
     */
    public void setDataOwerEquList(OwerEquListBean datas) {
        if (datas == null) {
            return;
        }
        if (datas.list == null) {
            return;
        }
        mOwerEquList = datas.list;

        if (mOwerEquList != null && mOwerEquList.size() > 0) {

            List<String> strings = new ArrayList<>();
            for (OwerEquBean owerEquBean : mOwerEquList) {
                strings.add(owerEquBean.equNickname);
            }
            String[] strArray = new String[strings.size()];
            int len = strings.size();
            for (int i = 0; i < len; i++) {
                strArray[i] = strings.get(i);
            }
            mDeviceNameArray = strArray;
            if (mDeviceNameArray.length >= 2) {
                tv_device_select.setText(strArray[1]);
                deviceCheckedPos = 1;
            } else {
                tv_device_select.setText(strArray[0]);
                deviceCheckedPos = 0;
            }

            // Queued on the slider so both the week's has-data query and the single has-data check
            // for the preselected device run on the next UI pass. The index used here repeats the
            // rule that set deviceCheckedPos above.
            swv_week_word.post(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceNameArray.length >= 2) {
                        appointer.user_getIsHaveData(mOwerEquList.get(1).communication, mTime7Date);
                        appointer.user_getIsHaveData_single(mOwerEquList.get(1).communication, mTime7Date);
                    } else {
                        appointer.user_getIsHaveData(mOwerEquList.get(0).communication, mTime7Date);
                        appointer.user_getIsHaveData_single(mOwerEquList.get(0).communication, mTime7Date);
                    }
                }
            });

        }
    }

    @Override
    public void loadData() {
        chart.setZoomEnabled(false);
        ll_chart.setVisibility(View.GONE);
        setChartTest();
        appointer.user_findOwerEquList(1, 30);
    }

    /**
     * Keeps the axes drawn while no real data is loaded by plotting 24 zero-step hours and a total
     * of 0. It also clears the selected day.
     */
    private void setChartTest() {
        mDateSelected = null;
        tv_distance_count.setText("0");

        List<NearStepDataBean.StepNumBean> tests = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            tests.add(new NearStepDataBean.StepNumBean());
        }

        setChartData("2012-01-01", tests, 0);
    }

    /**
     * Draws one bar per hour from datas, which needs at least 24 entries because indexes 0 to 23
     * are read. distanceCount is shown only as the total text. If any hour exceeds 10000 steps,
     * every bar is divided by 100 and the unit label switches to hundreds of steps. For example, a
     * peak of 12500 plots as 125 and an hour of 800 plots as 8. A peak of exactly 10000 stays in
     * plain steps.
     */
    private void setChartData(String date, List<NearStepDataBean.StepNumBean> datas, int distanceCount) {
        ll_chart.setVisibility(View.VISIBLE);
        tv_distance_count.setText(distanceCount + "");

        int maxStepNum = 0;
        for (NearStepDataBean.StepNumBean stepNumBean : datas) {
            if (stepNumBean.stepNum > maxStepNum) {
                maxStepNum = stepNumBean.stepNum;
            }
        }

        if (maxStepNum > 10000) {
            tv_danwei.setText("（单位：百步）");
        } else {
            tv_danwei.setText("（单位：步）");
        }

        String[] axisData = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"
                , "17", "18", "19", "20", "21", "22", "23"};
        int numSubcolumns = axisData.length;

        // The outer loop creates one column per hour label, and this inner loop gives each column
        // a single value.
        int numColumns = 1;

        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        for (int i = 0; i < numSubcolumns; ++i) {

            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numColumns; ++j) {

                float stepValue = datas.get(i).stepNum;
                if (maxStepNum > 10000) {
                    stepValue = stepValue / 100f;
                }
                // The divide-by-100 check here must use the same threshold as the unit label
                // above, or the bar heights and the label would disagree.
                values.add(new SubcolumnValue(stepValue, Color.parseColor("#5F92FF")));
            }

            axisValues.add(new AxisValue(i).setLabel(axisData[i]));

            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        // Both axes size their labels for two characters, which fits the widest hour label, 23.
        Axis axisX = new Axis(axisValues).setMaxLabelChars(2);
        Axis axisY = new Axis().setHasLines(true).setMaxLabelChars(2);

        axisX.setName("（小时）");
        axisY.setName(" ");

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);



        chart.setColumnChartData(data);

    }

    /**
     * Generates columns with random data.
     */
    private void generateDefaultData() {

        ll_chart.setVisibility(View.VISIBLE);


        int numSubcolumns = 1;
        int numColumns = 24;

        // These labels run from 1 to 24, one higher than the 0 to 23 hour labels used by
        // setChartData.
        String[] axisData = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"
                , "17", "18", "19", "20", "21", "22", "23", "24"};

        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                // Each bar gets a random height from 5 up to just under 55.
                values.add(new SubcolumnValue((float) Math.random() * 50f + 5, Color.parseColor("#5F92FF")));
            }

            axisValues.add(new AxisValue(i).setLabel(axisData[i]));

            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        Axis axisX = new Axis(axisValues).setMaxLabelChars(2);
        Axis axisY = new Axis().setHasLines(true).setMaxLabelChars(2);

        axisX.setName("（小时）");
        axisY.setName(" ");

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);


        chart.setColumnChartData(data);

    }


    /**
     * Passes the map of dates to the slider, which interprets it to mark the days that have data.
     */
    public void respIsHaveData(Map<String, String> strings) {
        swv_week_word.notifyData(strings);
    }

    /**
     * Draws the chart only when exactly 24 hourly entries arrive. A null bean, a null list or any
     * other count leaves the current chart unchanged.
     */
    public void respNearStepData(String dateStr, NearStepDataBean nearStepDataBean) {
        if (nearStepDataBean == null) {
            return;
        }
        List<NearStepDataBean.StepNumBean> stepNum = nearStepDataBean.stepNum;
        if (stepNum != null && stepNum.size() == 24) {
            WorkweekUtil workweekUtil = new WorkweekUtil();
            Date date = DateUtil.StrToDate(dateStr, "yyyy-MM-dd");
            workweekUtil.setData(date, 0);
            try {
                // The response's maxStepNum is passed as the total, so that value is what appears
                // in tv_distance_count. Exceptions thrown while drawing are printed, not
                // propagated.
                setChartData(dateStr, stepNum, nearStepDataBean.maxStepNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts a yyyy-MM-dd string to MM/dd text using the default locale.
     */
    public String getDateFormat(String dateStr) {
        Date date = DateUtil.StrToDate(dateStr, "yyyy-MM-dd");
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        return format.format(date);
    }

    /**
     * If the device list or the name array is still missing, it shows progress and requests the
     * list instead of opening the picker. Otherwise it opens a screen-wide list of nicknames for
     * tv_device_select, with deviceCheckedPos marked. tv_device_select stays in the selected state
     * until the popup is dismissed.
     */
    private void showSortFilter() {
        if (mOwerEquList == null || mDeviceNameArray == null) {
            showProgress();
            appointer.user_findOwerEquList(1, 30);
            return;
        }
        int popWidth = DeviceUtil.getScreenWidth(getActivity());

        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.pop_item_select, R.id.ctv, mDeviceNameArray);
        ListPopupWindow listPopupWindow = PopupWindowUtils.showPopupWindow(getContext(), tv_device_select, adapter, popWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, deviceCheckedPos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        changeDevice(position);
                        // Any choice other than index 0 also broadcasts the chosen position
                        // through DispatchEventBusUtils.
                        if (position != 0) {
                            DispatchEventBusUtils.sendSycnDistanceDataChangeDevice(position);
                        }


                    }
                });
        tv_device_select.setSelected(true);
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_device_select.setSelected(false);

            }
        });
    }

    /**
     * pos must be a valid index into both mDeviceNameArray and mOwerEquList.
     */
    public void changeDevice(int pos) {
        // This check covers only the name array. Calling with an index outside the array still
        // throws.
        if (mDeviceNameArray == null) {
            return;
        }
        String name = mDeviceNameArray[pos];
        tv_device_select.setText(name);
        deviceCheckedPos = pos;
        // selectDevice reloads the week for the new device. The single has-data check below uses
        // today's date rather than mTime7Date.
        selectDevice();
        appointer.user_getIsHaveData_single(mOwerEquList.get(pos).communication, DateUtil.getCurrentDate());
    }

    /**
     * When the device reports data, the slider is asked to select mTime7Date.
     */
    public void respIsHaveDataSingle(boolean isHave) {
        if (isHave) {
            swv_week_word.setSelectDate(mTime7Date);
        }
    }

    /**
     * Runs on the main thread. refresh_data reloads everything. sycn_success carries a device
     * communication id and refreshes the selected day only if it matches the current device,
     * ignoring case. change_device carries a position that is shifted by one before use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviParentDataSub2Fragment messageEvent) {
        if (messageEvent.getType().equals("refresh_data")) {
            loadData();
        } else if (messageEvent.getType().equals("sycn_success")) {
            String owerEquStr = messageEvent.getObject().toString();
            if (owerEquStr == null) {
                return;
            }

            try {
                // Only the device currently shown is refreshed. Exceptions, such as those from a
                // missing list, are swallowed.
                OwerEquBean equipBean = mOwerEquList.get(deviceCheckedPos);
                if (equipBean.communication.equalsIgnoreCase(owerEquStr)) {
                    appointer.user_getNearStepData(equipBean.communication, mDateSelected);
                    if (!TextUtils.isEmpty(mDateSelected)) {
                        selectDate();
                    }


                }
            } catch (Exception e) {
            }
        } else if (messageEvent.getType().equals("change_device")) {
            // The value is offset by one, so an event value of 0 selects device index 1 and a
            // value of 1 selects index 2.
            changeDevice(DateUtil.parseInteger(messageEvent.getObject().toString()) + 1);
        }
    }
}
