/*
 * Shows one day of distance records for a chosen device as a line chart, with a week slider to
 * pick the date and a popup to pick the device. On each resume the appointer is asked for the
 * device list, which setDataOwerEquList turns into mOwerEquList and mDeviceNameArray; both are
 * indexed by deviceCheckedPos. Paging the slider asks which dates have data (answered through
 * respIsHaveData), and picking a date or a device calls selectDate, whose answer is handled by
 * respDistanceData. That answer becomes LineChartBean objects on a worker thread, and setChart
 * then draws them on the main thread and sizes the y range to the largest distance. An EventBus
 * "refresh_data" event hides the chart again through loadData.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.event.EventNaviParentDataSub1Fragment;
import com.telvivo.anxincircle.android.fragment.appointer.NaviParentDataSub1Appointer;
import com.telvivo.anxincircle.android.model.DisDataBean;
import com.telvivo.anxincircle.android.model.DistanceDataBean;
import com.telvivo.anxincircle.android.model.LineChartBean;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.PopupWindowUtils;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.SliderWorkweekView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 导航 家长端 距离数据 第1页
 */
public class NaviParentDataSub1Fragment extends BaseFragment {
    /**
     * Chart container; loadData hides it and setChart makes it visible once data has been drawn.
     */
    private FrameLayout fl_chart;
    private LineChartView chart;

    private TextView tv_date_time;
    private SliderWorkweekView swv_week_word;
    private RelativeLayout rl_device_select;
    private TextView tv_device_select;
    private TextView tv_distance_count;
    private TextView tv_distance_last;

    /**
     * Issues the device-list, has-data and distance-data requests made by this fragment.
     */
    private NaviParentDataSub1Appointer appointer = new NaviParentDataSub1Appointer(this);
    /**
     * Placeholder names for the device popup until setDataOwerEquList replaces them with one name
     * per entry of mOwerEquList, so index i here matches mOwerEquList.get(i).
     */
    public String[] mDeviceNameArray = {"全部", "子机1", "子机2", "子机3", "子机4", "子机5"};
    /**
     * Index into both mOwerEquList and mDeviceNameArray; 0 is the entry that setDataOwerEquList
     * puts at the front.
     */
    public int deviceCheckedPos = 0;

    private boolean isTeacher;// isTeacher==true 则为 教师端

    private LineChartData data;
    /**
     * numberOfLines and maxNumberOfLines are read only by the random sample chart (generateValues
     * and generateData).
     */
    private int numberOfLines = 2;
    private int maxNumberOfLines = 4;
    /**
     * 17 points give x positions 0 to 16; resetViewport sets the x range to exactly that, and the
     * axis labels cover the same positions.
     */
    private int numberOfPoints = 17;

    /**
     * Sample values for generateData, one row per possible line; it has maxNumberOfLines rows,
     * more than the numberOfLines rows that generateData reads.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
    /**
     * Top of the y range used by resetViewport; it starts at 100 and setChart replaces it with the
     * largest positive maxDis of the data it draws.
     */
    private float mChartMaxTop = 100f;

    /**
     * The teacher flag travels in the arguments Bundle, so it is still there when the fragment is
     * re-created and onCreate reads it back.
     */
    public static NaviParentDataSub1Fragment newInstance(boolean isTeacher) {
        NaviParentDataSub1Fragment fragment = new NaviParentDataSub1Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTeacher", isTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy, so events keep arriving while the fragment is
        // stopped but not yet destroyed.
        EventBus.getDefault().register(this);
        isTeacher = getArguments().getBoolean("isTeacher");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取设备列表
        appointer.user_findOwerEquList(1, 30);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the view is then handed to BaseFragment.onCreateView as its
        // container, and whatever that returns becomes the fragment's view.
        View view = inflater.inflate(R.layout.fragment_navi_parent_datasub1, container, false);
        view = super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
        return view;
    }

    @Override
    protected void initView(View v) {
        fl_chart = Views.find(v, R.id.fl_chart);
        tv_date_time = Views.find(v, R.id.tv_date_time);
        swv_week_word = Views.find(v, R.id.swv_week_word);
        // The slider writes its current date text into tv_date_time.
        swv_week_word.setTVtime(tv_date_time);
        // The plain arrows move the slider one page with prePage and nextPage; the "1" arrows call
        // the Four variants.
        Views.find(v, R.id.tv_date_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swv_week_word.prePage();
                    }
                });
        Views.find(v, R.id.tv_date_right).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swv_week_word.nextPage();
                    }
                });
        Views.find(v, R.id.tv_date_left1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swv_week_word.prePageFour();
                    }
                });
        Views.find(v, R.id.tv_date_right1).setOnClickListener(
                new View.OnClickListener() {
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

        chart = (LineChartView) v.findViewById(R.id.chart);
        tv_distance_count = Views.find(v, R.id.tv_distance_count);
        tv_distance_last = Views.find(v, R.id.tv_distance_last);

        // Paging asks whether the dates on the new page have data for the selected device;
        // choosing a date stores it and loads that day's distances.
        swv_week_word
                .setOnSlideWeekListener(new SliderWorkweekView.OnSlideWeekListener() {
                    @Override
                    public void OnChangePage(String date) {
                        // If the device list has not arrived yet (mOwerEquList is null) the
                        // exception is swallowed, so no request goes out and the slider keeps its
                        // old markers.
                        try {
                            OwerEquBean oeb = mOwerEquList.get(deviceCheckedPos);
                            appointer.user_getIsHaveData(oeb.communication, date);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnSelectDate(String date) {
                        // Stored before selectDate because selectDate reads the field, and kept so
                        // that a later device change reloads the same date.
                        mDateSelected = date;
                        selectDate();
                    }
                });
    }

    @Override
    public void loadData() {
        // The chart stays hidden until setChart shows it; calling this again, as the refresh event
        // does, hides the previous result.
        chart.setZoomEnabled(false);// 放大缩小
        fl_chart.setVisibility(View.GONE);

    }


    /**
     * Stays null until the first device list arrives; showSortFilter and selectDate depend on
     * that.
     */
    private List<OwerEquBean> mOwerEquList;

    /**
     * A null bean or a null list leaves the previous list and names unchanged.
     */
    public void setDataOwerEquList(OwerEquListBean owerEquList) {
        if (owerEquList == null) {
            return;
        }
        if (owerEquList.list == null) {
            return;
        }
        // The caller's list is kept and changed in place.
        mOwerEquList = owerEquList.list;

        // 首项替换为“全部”
        if (mOwerEquList.size() > 0)
            mOwerEquList.remove(0);
        // Example: [A, B, C] becomes [new, B, C], and an empty list becomes [new], so the list
        // always has at least one entry after this line.
        mOwerEquList.add(0, new OwerEquBean());

        if (mOwerEquList == null || mOwerEquList.size() <= 0)
            return;
        List<String> listString = new ArrayList<>();
        // Entries with type 0 are labelled "全部" and the others by their nickname, in the same
        // order as mOwerEquList so positions stay aligned.
        for (OwerEquBean oeb : mOwerEquList) {
            if (oeb.type == 0) {
                listString.add("全部");
            } else {
                listString.add(oeb.equNickname);
            }
        }
        String[] nameArray = new String[listString.size()];
        int len = listString.size();
        for (int i = 0; i < len; i++) {
            nameArray[i] = listString.get(i);
        }
        mDeviceNameArray = nameArray;
    }

    /**
     * Draws random sample data: fill the table, build the lines from it, then set the viewport.
     */
    private void initTextChart() {
        generateValues();
        generateData();
        resetViewport();
    }

    private void generateValues() {
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                // Values lie in [0, 100), which fits the initial mChartMaxTop of 100.
                randomNumbersTab[i][j] = (float) Math.random() * 100f;
            }
        }
    }

    private void generateData() {
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < numberOfLines; ++i) {
            List<PointValue> values = new ArrayList<>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j, randomNumbersTab[i][j]));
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

        data = new LineChartData(lines);

        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        List<AxisValue> axisValues = new ArrayList<>();
        // Position i is labelled getOneByteToDec(i + 5) plus ":00"; positions 0 and 16 get empty
        // labels, so only positions 1 to 15, built from 6 to 20, show text.
        for (int i = 0; i < numberOfPoints; i++) {
            String strHour = DeviceUtil.getOneByteToDec(i + 5);
            if (i == 0 || i == numberOfPoints - 1) {
                axisValues.add(new AxisValue(i).setLabel(""));
            } else {
                axisValues.add(new AxisValue(i).setLabel(strHour + ":00"));
            }
        }
        axisX.setAutoGenerated(false);
        axisX.setMaxLabelChars(0);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);

    }

    public void respIsHaveData(Map<String, String> data) {
        // Passes the answer for the paged dates on to the slider.
        swv_week_word.notifyData(data);
    }

    private void resetViewport() {
        // Reset viewport height range to (0, mChartMaxTop)
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = mChartMaxTop;
        // 显示指定的x轴的range
        v.left = 0;
        v.right = numberOfPoints - 1;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviParentDataSub1Fragment event) {
        // Only the "refresh_data" type is handled; other types are ignored.
        if (event.getType().equals("refresh_data")) {
            loadData();
        }
    }

    private void setChartData(String strDate, final List<DisDataBean> disDataList) {
        // LineChartBean objects are built off the main thread, and the result is posted back
        // through a main-looper Handler because setChart changes views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LineChartBean> lcList = new ArrayList<>();
                for (DisDataBean disDataBean : disDataList) {
                    // A bean that fails to build is skipped, so lcList can be shorter than
                    // disDataList.
                    try {
                        lcList.add(new LineChartBean(disDataBean));
                    } catch (Exception e) {
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setChart(strDate, lcList);
                    }
                });

            }
        }).start();
    }

    private void setChart(String strDate, final List<LineChartBean> lcList) {
        fl_chart.setVisibility(View.VISIBLE);

        List<Line> lines = new ArrayList<Line>();
        float maxTop = 0;
        // Line i gets colour ChartUtils.COLORS[i], each value is placed at x equal to its index in
        // getNumberPoint(), and maxTop tracks the largest maxDis.
        for (int i = 0; i < lcList.size(); i++) {
            LineChartBean bean = lcList.get(i);
            if (bean.maxDis > maxTop) {
                maxTop = bean.maxDis;
            }
            List<Float> numberPoint = bean.getNumberPoint();
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberPoint.size(); j++) {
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

        data = new LineChartData(lines);
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        List<AxisValue> axisValues = new ArrayList<>();
        for (int i = 0; i < numberOfPoints; i++) {
            String strHour = DeviceUtil.getOneByteToDec(i + 5);
            if (i == 0 || i == numberOfPoints - 1) {
                axisValues.add(new AxisValue(i).setLabel(""));
            } else {
                axisValues.add(new AxisValue(i).setLabel(strHour + ":00"));
            }
        }
        // The hour labels are attached to the bottom axis, and turning off auto generation makes
        // the chart show these labels instead of its own.
        axisX.setValues(axisValues);
        axisX.setAutoGenerated(false);
        axisX.setMaxLabelChars(0);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);
        // Only a positive maximum replaces mChartMaxTop: maxDis values 250 and 80 set the top to
        // 250, while an empty list or all-zero data keeps the previous top.
        if (maxTop > 0) {
            mChartMaxTop = maxTop;
        }
        resetViewport();

    }

    /**
     * Last date chosen on the slider; while it is null or empty, selectDate does nothing.
     */
    private String mDateSelected;

    public void selectDate() {
        try {
            if (TextUtils.isEmpty(mDateSelected)) {
                return;
            }
            // An exception here, such as a null mOwerEquList or a deviceCheckedPos out of range,
            // is swallowed, so no request goes out.
            OwerEquBean oeb = mOwerEquList.get(deviceCheckedPos);
            appointer.user_getDistanceData(oeb.communication, mDateSelected);
        } catch (Exception e) {
        }
    }

    public void respDistanceData(String date, DistanceDataBean distanceData) {
        // A null answer or a null list leaves the texts and the chart as they were.
        if (distanceData == null || distanceData.distanceList == null) return;
        tv_distance_count.setText("超出距离次数记录：" + distanceData.overTimes + "次");
        tv_distance_last.setText("超出最远距离：" + distanceData.overMaxDistance + "米");

        // One line for the day: each record's distance at the hour of its time
        // ("yyyy-MM-dd HH:mm:ss").
        DisDataBean disDataBean = new DisDataBean();
        disDataBean.dateList = new ArrayList<>();
        for (DistanceDataBean.DistanceListBean record : distanceData.distanceList) {
            DisDataBean.DataBean point = new DisDataBean.DataBean();
            // Rounded to the nearest whole number, so 12.5 becomes 13 and 12.4 becomes 12.
            point.distance = Math.round(record.distanceDouble);
            point.time = new DisDataBean.TimeBean();
            // Characters 11 and 12 hold the HH field, so an HH of "14" gives hours 14; a shorter
            // or non-numeric time throws here, and nothing in this method catches it.
            point.time.hours = Integer.parseInt(record.time.substring(11, 13));
            disDataBean.dateList.add(point);
        }
        List<DisDataBean> disDataList = new ArrayList<>();
        disDataList.add(disDataBean);
        // All records go into one DisDataBean, so the chart draws a single line for the day.
        setChartData(date, disDataList);
    }

    /**
     * 设备选择弹窗，
     */
    private void showSortFilter() {

        // The popup is not shown before the device list has arrived; a progress indicator appears,
        // the list is requested again, and the user must tap again once it has loaded.
        if (mOwerEquList == null || mDeviceNameArray == null) {
            showProgress();
            appointer.user_findOwerEquList(1, 30);
            return;
        }
        int screenWidth = DeviceUtil.getScreenWidth(getActivity());

        // Each name is shown in the R.id.ctv view of the pop_item_select layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.pop_item_select, R.id.ctv, mDeviceNameArray);
        // The popup is built around tv_device_select at screen width, with deviceCheckedPos passed
        // in as the currently chosen entry.
        ListPopupWindow lpw = PopupWindowUtils.showPopupWindow(getContext(), tv_device_select, adapter, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, deviceCheckedPos,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes mDeviceNameArray and mOwerEquList alike. deviceCheckedPos must
                        // be set before selectDate, which reads it.
                        tv_device_select.setText(mDeviceNameArray[position]);
                        deviceCheckedPos = position;
                        selectDate();
                    }
                });
        // The label stays in its selected state while the popup is open, and the dismiss listener
        // clears it.
        tv_device_select.setSelected(true);
        lpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_device_select.setSelected(false);
            }
        });
    }
}
