/*
 * Shows, for one device picked from the user's device list, a 24-column bar chart of distance per
 * hour on a chosen day, plus the over-distance count and the farthest over-distance. loadData
 * draws an empty placeholder chart and asks the appointer for the device list; setDataOwerEquList
 * then builds the name list and starts the first day-availability queries. Slider callbacks, the
 * device popup and EventBus events then send further queries through the appointer, and
 * respDistanceData draws the result. The methods share mOwerEquList, mDeviceNameArray,
 * deviceCheckedPos, the page date mTime7Date and the tapped day mDateSelected, so a device must be
 * loaded before any per-device query succeeds.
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
import com.telvivo.anxincircle.android.event.EventNaviParentDataSub12Fragment;
import com.telvivo.anxincircle.android.fragment.appointer.NaviParentDataSub12Appointer;
import com.telvivo.anxincircle.android.model.DistanceDataBean;
import com.telvivo.anxincircle.android.model.LineChartBean;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.utils.DateUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.PopupWindowUtils;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.SliderWorkweekView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：导航--家长端-孩子数据列表-距离数据
 */
public class NaviParentDataSub12Fragment extends BaseFragment {
    /**
     * Built with this fragment; every server request made here goes through this object.
     */
    private NaviParentDataSub12Appointer appointer = new NaviParentDataSub12Appointer(this);

    private ViewGroup ll_chart;
    private TextView tv_date_time;
    private SliderWorkweekView swv_week_word;

    private RelativeLayout rl_device_select;
    private TextView tv_device_select;
    /**
     * Null until setDataOwerEquList fills it with device nicknames, and again while the device list
     * is empty.
     */
    public String[] mDeviceNameArray = null;
    /**
     * This index selects the shown device in both mDeviceNameArray and mOwerEquList.
     */
    public int deviceCheckedPos = 0;

    private TextView tv_distance_count, tv_distance_last;


    private ColumnChartView chart;
    private ColumnChartData data;

    /**
     * numberOfLines and maxNumberOfLines only size or bound the line-chart helpers. numberOfPoints
     * (24) sets the viewport's right edge in resetViewport and the number of hour labels in
     * setChart.
     */
    private int numberOfLines = 2;
    private int maxNumberOfLines = 4;
    private int numberOfPoints = 24;
    /**
     * Top of the Y range that resetViewport applies. setChart replaces it with the largest maxDis
     * when that is positive; otherwise the previous top stays.
     */
    private float mChartMaxTop = 100;

    /**
     * A 4 by 24 table that only generateValues writes.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    private List<OwerEquBean> mOwerEquList;
    /**
     * Date of the week page the slider shows. It starts at today and is updated only after a
     * successful per-device query in OnChangePage.
     */
    private String mTime7Date = DateUtil.getCurrentDate();
    /**
     * Day the user tapped in the slider. It is null until then, and setChartTest sets it back to
     * null, so selectDate and selectDevices do nothing until a day is tapped again.
     */
    private String mDateSelected;
    private boolean isTeacher;

    /**
     * The flag goes into the arguments bundle so that onCreate can read it back, also after the
     * fragment is recreated.
     */
    public static NaviParentDataSub12Fragment newInstance(boolean isTeacher) {
        NaviParentDataSub12Fragment fragment = new NaviParentDataSub12Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTeacher", isTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate until the matching unregister in onDestroy.
        EventBus.getDefault().register(this);
        // getArguments() is null unless the fragment was built through newInstance, so any other
        // way of creating it fails here.
        isTeacher = getArguments().getBoolean("isTeacher");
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
        View view = inflater.inflate(R.layout.fragment_navi_parent_datasub12, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        ll_chart = Views.find(v, R.id.ll_chart);
        tv_date_time = Views.find(v, R.id.tv_date_time);
        swv_week_word = Views.find(v, R.id.swv_week_word);
        // The slider is given the date text view.
        swv_week_word.setTVtime(tv_date_time);

        // The two arrow pairs step the slider in different sizes: plain prePage/nextPage, and the
        // prePageFour/nextPageFour variants.
        Views.find(v, R.id.tv_date_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swv_week_word.prePage();
            }
        });
        Views.find(v, R.id.tv_date_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swv_week_word.nextPage();
            }
        });
        Views.find(v, R.id.tv_date_left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swv_week_word.prePageFour();
            }
        });
        Views.find(v, R.id.tv_date_right1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swv_week_word.nextPageFour();
            }
        });

        rl_device_select = Views.find(v, R.id.rl_device_select);
        tv_device_select = Views.find(v, R.id.tv_device_select);
        rl_device_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortFilter();
            }
        });

        chart = (ColumnChartView) v.findViewById(R.id.chart);

        tv_distance_count = Views.find(v, R.id.tv_distance_count);
        tv_distance_last = Views.find(v, R.id.tv_distance_last);


        //注册回调
        swv_week_word.setOnSlideWeekListener(new SliderWorkweekView.OnSlideWeekListener() {
            @Override
            public void OnChangePage(String date) {
                try {
                    // If the device list is not loaded yet, or the index is out of range, this get
                    // throws. The catch then skips the query and also the mTime7Date update below,
                    // so the page date only advances while a device is available.
                    OwerEquBean equipBean = mOwerEquList.get(deviceCheckedPos);
                    appointer.user_getIsHaveData(equipBean.communication, date);
                    mTime7Date = date;
                } catch (Exception e) {
                }
            }

            @Override
            public void OnSelectDate(String date) {
                // The date is stored first because selectDate reads it from the field.
                mDateSelected = date;
                selectDate();
            }
        });
    }


    @Override
    public void loadData() {
        //拖曳缩放关闭
        chart.setZoomEnabled(false);
        // This hide is undone right away, because setChartTest draws through setChart2, which
        // makes ll_chart visible again.
        ll_chart.setVisibility(View.GONE);

        initTextChart();

        setChartTest();

        // Requests page 1 with 30 entries. The answer is expected in setDataOwerEquList. The
        // "refresh_data" event runs this whole sequence again.
        appointer.user_findOwerEquList(1, 30);
    }

    //设置设备列表
    public void setDataOwerEquList(OwerEquListBean responData) {
        // On a null response or null list the previous device state is kept unchanged.
        if (responData == null) return;
        if (responData.list == null) return;

        mOwerEquList = responData.list;
        if (mOwerEquList.size() > 0) {
            // The server list's first entry is dropped, so from here on mDeviceNameArray, mOwerEquList
            // and deviceCheckedPos all use the same index for the same device.
            mOwerEquList.remove(0); // 去掉第一个
        }
        // Also covers a server list with a single entry. Example: a list of 1 becomes 0 after the
        // removal, so the names are cleared and no query is sent; a list of 3 leaves devices at
        // indices 0 and 1.
        if (mOwerEquList == null || mOwerEquList.size() <= 0) {
            mDeviceNameArray = null;
            return;
        }

        // The label shows the first device, but deviceCheckedPos is left as it was.
        tv_device_select.setText(mOwerEquList.get(0).equNickname);

        List<String> list = new ArrayList<>();
        for (OwerEquBean equBean : mOwerEquList) {
            list.add(equBean.equNickname);
        }
        String[] array = new String[list.size()];
        for (int i = 0, count = list.size(); i < count; i++) {
            array[i] = list.get(i);
        }
        mDeviceNameArray = array;


        // post() runs the two queries later on the UI thread, after the work already queued there.
        swv_week_word.post(new Runnable() {
            @Override
            public void run() {
                appointer.initHaveData(mOwerEquList.get(0).communication, mTime7Date);  // 自动查询一次
                appointer.user_getIsHaveData_single(mOwerEquList.get(0).communication, mTime7Date);
            }
        });
    }

    private void generateValues() {
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                // Math.random() is in [0, 1), so each cell gets a value in [0, 100).
                randomNumbersTab[i][j] = (float) Math.random() * 100f;
            }
        }
    }

    private void generateData() {
        ll_chart.setVisibility(View.VISIBLE);
        String[] axisValue = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        int numColumns = axisValue.length;

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        int i;
        for (i = 0; i < numColumns; i++) {
            values = new ArrayList<>();
            for (int m = 0; m < 1; m++) {
                // Random heights in [5, 2005). The inner loop runs once, so each hour gets a
                // single subcolumn.
                SubcolumnValue subcolumnValue = new SubcolumnValue((float) Math.random() * 2000 + 5, Color.parseColor("#5F92FF"));
                values.add(subcolumnValue);
            }

            // The axis positions 0 to 23 carry the labels "0" to "23" here. setChart2 instead
            // labels the same positions "1" to "24".
            axisValues.add(new AxisValue(i).setLabel(axisValue[i]));
            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(true);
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

    public void respIsHaveData(Map<String, String> responseSteps) {
        // The availability map goes straight to the slider, which decides how to mark the days.
        swv_week_word.notifyData(responseSteps);
    }

    private void resetViewport() {
        // Reset viewport height range to (0, mChartMaxTop)
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = mChartMaxTop;
        v.left = 1;
        v.right = numberOfPoints;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    /**
     * 设置图表数据
     */
    private void setChartData(String date, List<DistanceDataBean.DistanceListBean> distanceList) {
        // The date argument is passed on but setChart2 does not read it.
        setChart2(date, distanceList);
    }

    private void setChartTest() {
        mDateSelected = null;
        // The counters are reset to zero and the chart is drawn from 24 default-constructed beans,
        // so the chart area keeps its layout before any real data arrives.
        tv_distance_count.setText("超出距离次数记录：0次");
        tv_distance_last.setText("超出最远距离：0米");

        List<DistanceDataBean.DistanceListBean> steps = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            steps.add(new DistanceDataBean.DistanceListBean());
        }
        setChartData("2012-01-01", steps);
    }

    /**
     * 按小时显示距离的柱状图，需要24条数据
     */
    private void setChart2(String date, List<DistanceDataBean.DistanceListBean> distanceList) {
        // Needs exactly one entry per hour. Any other size, or null, leaves the current chart and
        // its visibility as they are.
        if (distanceList == null || distanceList.size() != 24) return;

        ll_chart.setVisibility(View.VISIBLE);
        String[] axisValue = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
        int numColumns = axisValue.length;

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        int i;
        for (i = 0; i < numColumns; i++) {
            values = new ArrayList<>();
            for (int m = 0; m < 1; m++) {
                // Each hour's distanceDouble becomes the height of its one column. Column i is
                // labelled axisValue[i], so column 0 reads "1" and column 23 reads "24".
                SubcolumnValue subcolumnValue = new SubcolumnValue(distanceList.get(i).distanceDouble, Color.parseColor("#5F92FF"));
                values.add(subcolumnValue);
            }

            axisValues.add(new AxisValue(i).setLabel(axisValue[i]));
            Column column = new Column(values);
            // Value labels are drawn on every column, not only on the selected one as in
            // generateData.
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
     * Writes its axes into the existing data field, so setChart2 or generateData must have built
     * data first. ChartUtils.COLORS is indexed by the bean position, so the list cannot be longer
     * than that array.
     */
    private void setChart(String date, List<LineChartBean> list) {
        ll_chart.setVisibility(View.VISIBLE);
        List<Line> lines = new ArrayList<Line>();
        float maxValue = 0;
        for (int i = 0; i < list.size(); i++) {
            LineChartBean bean = list.get(i);
            if (bean.maxDis > maxValue) {
                maxValue = bean.maxDis;
            }

            List<Float> numberPoint = bean.getNumberPoint();

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberPoint.size(); ++j) {
                values.add(new PointValue(j, numberPoint.get(j)));
            }

            Line line = new Line(values);
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(true);
            line.setFilled(false);
            line.setHasLabels(true);
            line.setHasLabelsOnlyForSelected(false);
            line.setHasLines(true);
            line.setHasPoints(false);

            lines.add(line);
        }

        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);

        List<AxisValue> axisValues = new ArrayList<>();
        for (int i = 0; i < numberOfPoints; i++) {
            // Hour labels start at 5. Example: i = 1 formats 6 with DeviceUtil.getOneByteToDec and
            // appends ":00". The first and last positions get empty labels.
            String str_hour = DeviceUtil.getOneByteToDec(5 + i);
            if (i == 0 || i == numberOfPoints - 1) {
                axisValues.add(new AxisValue(i).setLabel(""));
            } else {
                axisValues.add(new AxisValue(i).setLabel(str_hour + ":00"));
            }
        }
        axisX.setValues(axisValues);
        axisX.setAutoGenerated(false);
        axisX.setMaxLabelChars(0);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        // A base value of negative infinity lets the chart's baseline follow the data instead of a
        // fixed zero.
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        // Example: if all maxDis values are 0, maxValue stays 0 and the old top, 100 at first, is
        // kept.
        mChartMaxTop = maxValue > 0 ? maxValue : mChartMaxTop;

        resetViewport();
    }

    public void selectDate() {
        try {
            // With no tapped day nothing is requested. A missing list or bad index throws inside
            // the try and is swallowed, so the call then does nothing.
            if (TextUtils.isEmpty(mDateSelected)) return;

            OwerEquBean equipBean = mOwerEquList.get(deviceCheckedPos);
            appointer.user_getDistanceData(equipBean.communication, mDateSelected);
        } catch (Exception e) {
        }
    }

    //切换设备后重置图表并重新查询有数据的日期
    public void selectDevices() {
        try {
            // Returns early when no day is tapped, so then the slider, chart and counters are not
            // reset either.
            if (TextUtils.isEmpty(mDateSelected)) return;

            final OwerEquBean equipBean = mOwerEquList.get(deviceCheckedPos);
            // Clears the slider's remembered tapped day before the availability query for the new
            // device runs.
            swv_week_word.clickDate = "";
            swv_week_word.post(new Runnable() {
                @Override
                public void run() {
                    appointer.initHaveData(equipBean.communication, mTime7Date);  // 自动查询一次
                }
            });

            ll_chart.setVisibility(View.GONE);
            // Replaces the chart with the empty placeholder and sets mDateSelected to null, so the
            // old day's data is not shown for the new device.
            setChartTest();
        } catch (Exception e) {
        }
    }

    public void respIsHaveDataSingle(boolean isHaveHd) {
        // Only a positive answer moves the slider's selection to the current page date; a negative
        // one leaves the selection as it is.
        if (!isHaveHd) return;

        swv_week_word.setSelectDate(mTime7Date);
    }

    public void respDistanceData(String date, DistanceDataBean responData) {
        if (responData == null) return;
        // Same 24-entry rule as setChart2. An invalid response changes neither the counters nor
        // the chart.
        if (responData.distanceList == null || responData.distanceList.size() != 24) return;

        tv_distance_count.setText("超出距离次数记录：" + responData.overTimes + "次");
        // overTimes and overMaxDistance are shown as they arrive, in times and meters.
        tv_distance_last.setText("超出最远距离：" + responData.overMaxDistance + "米");

        setChartData(date, responData.distanceList);
    }

    private void initTextChart() {

    }

    private void showSortFilter() {
        // While the device list is still missing, a tap shows progress and asks for the list again
        // instead of opening the popup.
        if (mOwerEquList == null || mDeviceNameArray == null) {
            showProgress();
            appointer.user_findOwerEquList(1, 30);
            return;
        }

        int displayWith = DeviceUtil.getScreenWidth(getActivity());
        //适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), R.layout.pop_item_select, R.id.ctv, mDeviceNameArray);
        // The popup is as wide as the screen and starts on the current device. A pick updates this
        // fragment first and then broadcasts the chosen index through DispatchEventBusUtils.
        ListPopupWindow popupWindow = PopupWindowUtils.showPopupWindow(getContext(), tv_device_select, adapter, displayWith, ViewGroup.LayoutParams.WRAP_CONTENT, deviceCheckedPos, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                changeDevice(pos);
                DispatchEventBusUtils.sendSycnStepDataChangeDevice(pos);
            }
        });
        // The selected state of the label lasts while the popup is open; the dismiss listener
        // clears it.
        tv_device_select.setSelected(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_device_select.setSelected(false);
            }
        });
    }

    public void changeDevice(int pos) {
        if (mDeviceNameArray == null) return;

        // pos must be within mDeviceNameArray. After loading, that array matches mOwerEquList index for
        // index.
        String nick = mDeviceNameArray[pos];
        tv_device_select.setText(nick);
        // The index is stored before selectDevices so that its query uses the new device. Then the
        // same single-day check as at startup runs, but for today's date.
        deviceCheckedPos = pos;
        selectDevices();
        appointer.user_getIsHaveData_single(mOwerEquList.get(pos).communication, DateUtil.getCurrentDate());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviParentDataSub12Fragment event) {
        if (event.getType().equals("refresh_data")) {
            loadData();
        } else if (event.getType().equals("sycn_success")) {
            // A sync refreshes the view only when the synced communication id matches the shown
            // device, ignoring case. In that case the day markers are queried again, and so is the
            // tapped day's data if a day is tapped.
            String communication = event.getObject().toString();
            if (communication != null) {
                try {
                    OwerEquBean equipBean = mOwerEquList.get(deviceCheckedPos);
                    if (equipBean.communication.equalsIgnoreCase(communication)) {
                        appointer.initHaveData(equipBean.communication, mTime7Date);  // 自动查询一次
                        if (!TextUtils.isEmpty(mDateSelected)) {
                            selectDate();
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else if (event.getType().equals("change_device")) {
            // The event carries a 1-based device number. Example: "2" becomes changeDevice(1), the
            // second device once the first server entry is removed.
            Integer id = DateUtil.parseInteger(event.getObject().toString());
            changeDevice(id - 1);
        }
    }
}
