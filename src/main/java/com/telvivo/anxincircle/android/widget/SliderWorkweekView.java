/*
 * Shows an endless, swipeable strip of weeks. Each page holds seven day cells, and their dates
 * come from WorkweekUtil using currentDate and the page's offset from firstPage. A day whose date
 * is a key in workDayMap gets a marker and is clickable. Tapping it, or calling setSelectDate,
 * stores clickDate, notifies the listener and rebuilds every live page for three seconds so the
 * highlight moves. On each page change, currentPage is recorded. refreshDate then reads the
 * seventh-day date stored for that page in workDateMap, updates the month label and reports the
 * date through OnChangePage.
 */
package com.telvivo.anxincircle.android.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.model.WorkdateBean;
import com.telvivo.anxincircle.android.utils.DateUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.utils.WorkweekUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SliderWorkweekView extends FrameLayout {

    private BannerAdapter mAdapter;
    private ViewPager viewPager;
    private int currentPage;
    private TextView mTvTime;
    /**
     * Integer.MAX_VALUE / 2 = 1073741823 is the starting page, so the user can swipe about a
     * billion pages either way. Page offsets are measured from it.
     */
    private int firstPage = Integer.MAX_VALUE / 2;
    private OnSlideWeekListener onSlideWeekListener;
    /**
     * While true, getItemPosition reports every page as changed, so notifyDataSetChanged rebuilds
     * all live pages. A date selection sets it, and a runnable posted for 3 seconds later clears
     * it.
     */
    private boolean mRefreshAll;

    public void setOnSlideWeekListener(OnSlideWeekListener onSlideWeekListener) {
        this.onSlideWeekListener = onSlideWeekListener;
    }

    private MyOnclickListener onclickListener = new MyOnclickListener();

    /**
     * Compared against each day's dateTime, which refreshDate parses as "yyyy-MM-dd". The initial
     * empty string matches no day, so nothing starts out selected.
     */
    public String clickDate = "";


    private Date currentDate = new Date();// 当前日期
    /**
     * Only the keys are read here: a day whose date is a key counts as a work day and becomes
     * clickable. The values are never used in this view.
     */
    private Map<String, String> workDayMap = new HashMap<>();
    /**
     * Maps a page position to the date of that page's seventh day. instantiateItem writes it and
     * refreshDate reads it.
     */
    private Map<Integer, String> workDateMap = new HashMap<>();
    /**
     * Computed once, at construction, and compared with each cell's date to show the "today"
     * marker.
     */
    private String currentDateStr = DateUtil.DateToStr(new Date(), "yyyy-MM-dd");

    public SliderWorkweekView(Context context) {
        this(context, null);

    }

    public SliderWorkweekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }


    public SliderWorkweekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View convertView = inflate(context, R.layout.widget_workweek_silder_view, this);
        viewPager = (ViewPager) convertView.findViewById(R.id.bannersliderview_viewpager);
        initData();
    }

    public void initData() {
        List<String> dataList = new ArrayList<String>();
        dataList.add("1");
        dataList.add("2");
        dataList.add("3");
        loadBannerData();
    }

    /**
     * Call this before setSelectDate or any swipe onto a built page, because refreshDate and
     * setSelectDate use mTvTime without a null check. The label shows the current month at once.
     */
    public void setTVtime(TextView tvTime) {
        this.mTvTime = tvTime;
        mTvTime.setText(getDateTime(currentDate));
    }

    /**
     * Two-digit month, then 月, then four-digit year. A new SimpleDateFormat is made on each call
     * and uses the default locale.
     */
    public static String getDateTime(Date currentDate) {
        SimpleDateFormat dtFormat = new SimpleDateFormat("MM月yyyy");
        return dtFormat.format(currentDate);
    }


    /**
     * 设置广告条的高度，宽:高 = 5:3
     *
     * @param activity
     */
    public void setBannerHeight(Activity activity) {
        // The cast only works if the pager's parent in the inflated layout is a RelativeLayout.
        // Integer division runs first: a 1080-pixel screen gives 1080 / 5 = 216, times 3 = 648.
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) viewPager.getLayoutParams());
        params.height = DeviceUtil.getScreenWidth(activity) / 5 * 3;
        viewPager.setLayoutParams(params);
    }


    /**
     * dp转px
     *
     * @param px
     * @return
     */
    public int dp2px(Context context, int px) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 at density
        // 2.75 gives 27.5 + 0.5, which truncates to 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5);
    }


    /**
     * 加载广告条数据
     */
    public void loadBannerData() {
        mAdapter = new BannerAdapter();
        viewPager.setAdapter(mAdapter);

        // Keeps four pages on each side alive, so the targets of prePageFour and nextPageFour
        // normally already exist when the jump starts.
        viewPager.setOffscreenPageLimit(4);

        // The adapter is also the page-change listener, so a swipe reaches onPageSelected, which
        // updates currentPage and the label.
        viewPager.addOnPageChangeListener(mAdapter);
        // Any onPageSelected this triggers finds workDateMap empty, because no page has been built
        // yet, so refreshDate does nothing.
        viewPager.setCurrentItem(firstPage);

    }


    /**
     * Only attached to day cells whose date is in workDayMap. The cell's tag is its WorkdateBean,
     * so other tags are ignored.
     */
    public class MyOnclickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (null == o) {
                return;
            }
            if (o instanceof WorkdateBean) {
                WorkdateBean bean = (WorkdateBean) o;
                clickDate = bean.dateTime;
                if (onSlideWeekListener != null) {
                    onSlideWeekListener.OnSelectDate(clickDate);
                }
                // The full refresh window makes every live page recompute selection from
                // clickDate. This also clears the highlight on a previously chosen day on a
                // neighbouring page.
                mRefreshAll = true;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshAll = false;
                    }
                }, 3 * 1000);
                // Gives immediate feedback. The rebuild below recomputes selection anyway.
                if (v instanceof TextView) {
                    ((TextView) v).setSelected(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * These four methods move relative to currentPage, which is only updated in onPageSelected.
     */
    public void prePage() {
        viewPager.setCurrentItem(currentPage - 1);
    }

    public void nextPage() {
        viewPager.setCurrentItem(currentPage + 1);
    }

    public void prePageFour() {
        viewPager.setCurrentItem(currentPage - 4);
    }

    public void nextPageFour() {
        viewPager.setCurrentItem(currentPage + 4);
    }


    /**
     * Acts only after the selected page has been built and recorded its seventh-day date. The
     * label then shows that date's month and year, and the listener receives the raw string.
     */
    public void refreshDate() {

        if (workDateMap.containsKey(currentPage)) {
            String str = workDateMap.get(currentPage);
            mTvTime.setText(getDateTime(DateUtil.StrToDate(str, "yyyy-MM-dd")));
            if (onSlideWeekListener != null) {
                onSlideWeekListener.OnChangePage(str);
            }
        }

    }


    public interface OnSlideWeekListener {
        /**
         * 选择哪一天的工作日
         */
        public void OnSelectDate(String dateStr);


        /**
         * 切换页面时，回调该页最后一天的日期
         */
        public void OnChangePage(String dateStr);
    }


    /**
     * Reports Integer.MAX_VALUE pages and builds each one from scratch. A page's tag is its
     * Integer position, which getItemPosition reads back.
     */
    private class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public BannerAdapter() {
        }


        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = View.inflate(getContext(), R.layout.item_week_work_process, null);
            view.setTag(position);

            TextView tvWeek1 = (TextView) view.findViewById(R.id.tv_week_one);
            TextView tvDay1 = (TextView) view.findViewById(R.id.tv_day_one);
            TextView tvHour1 = (TextView) view.findViewById(R.id.tv_hour_one);
            TextView tvHourToday1 = (TextView) view.findViewById(R.id.tv_day_one_today);

            TextView tvWeek2 = (TextView) view.findViewById(R.id.tv_week_two);
            TextView tvDay2 = (TextView) view.findViewById(R.id.tv_day_two);
            TextView tvHour2 = (TextView) view.findViewById(R.id.tv_hour_two);
            TextView tvHourToday2 = (TextView) view.findViewById(R.id.tv_day_two_today);


            TextView tvWeek3 = (TextView) view.findViewById(R.id.tv_week_three);
            TextView tvDay3 = (TextView) view.findViewById(R.id.tv_day_three);
            TextView tvHour3 = (TextView) view.findViewById(R.id.tv_hour_three);
            TextView tvHourToday3 = (TextView) view.findViewById(R.id.tv_day_three_today);

            TextView tvWeek4 = (TextView) view.findViewById(R.id.tv_week_four);
            TextView tvDay4 = (TextView) view.findViewById(R.id.tv_day_four);
            TextView tvHour4 = (TextView) view.findViewById(R.id.tv_hour_four);
            TextView tvHourToday4 = (TextView) view.findViewById(R.id.tv_day_four_today);

            TextView tvWeek5 = (TextView) view.findViewById(R.id.tv_week_five);
            TextView tvDay5 = (TextView) view.findViewById(R.id.tv_day_five);
            TextView tvHour5 = (TextView) view.findViewById(R.id.tv_hour_five);
            TextView tvHourToday5 = (TextView) view.findViewById(R.id.tv_day_five_today);

            TextView tvWeek6 = (TextView) view.findViewById(R.id.tv_week_sex);
            TextView tvDay6 = (TextView) view.findViewById(R.id.tv_day_sex);
            TextView tvHour6 = (TextView) view.findViewById(R.id.tv_hour_sex);
            TextView tvHourToday6 = (TextView) view.findViewById(R.id.tv_day_sex_today);

            TextView tvWeek7 = (TextView) view.findViewById(R.id.tv_week_seven);
            TextView tvDay7 = (TextView) view.findViewById(R.id.tv_day_seven);
            TextView tvHour7 = (TextView) view.findViewById(R.id.tv_hour_seven);
            TextView tvHourToday7 = (TextView) view.findViewById(R.id.tv_day_seven_today);

            WorkweekUtil util = new WorkweekUtil();
            // Every position at or below 100 shows offset 0. Any other position uses position -
            // firstPage: for example, 1073741825 gives 2 and firstPage itself gives 0. What an
            // offset means is up to WorkweekUtil.
            if (position <= 100) {
                util.setData(currentDate, 0);
            } else {
                int p = position - firstPage;
                util.setData(currentDate, p);
            }

            tvWeek1.setText(util.bean1.week);
            tvDay1.setText("" + util.bean1.dayMonth);
            // The same block is repeated for all seven days. The marker shows only for dates in
            // workDayMap. The cell is selected when its date equals clickDate. It gets the click
            // listener only while its marker is visible, and the today marker shows when its date
            // equals currentDateStr.
            tvHour1.setVisibility(workDayMap.containsKey(util.bean1.dateTime) ? View.VISIBLE : View.INVISIBLE);
            if (clickDate != null && clickDate.equals(util.bean1.dateTime)) {
                tvDay1.setSelected(true);
            } else {
                tvDay1.setSelected(false);
            }
            tvDay1.setTag(util.bean1);
            if (tvHour1.getVisibility() == View.VISIBLE) {
                tvDay1.setOnClickListener(onclickListener);
            } else {
                tvDay1.setOnClickListener(null);
            }
            // dateTime must be non-null for this equals call.
            tvHourToday1.setVisibility(util.bean1.dateTime.equals(currentDateStr) ? View.VISIBLE : View.INVISIBLE);
            tvWeek2.setText(util.bean2.week);
            tvDay2.setText("" + util.bean2.dayMonth);
            tvHour2.setVisibility(workDayMap.containsKey(util.bean2.dateTime) ? View.VISIBLE : View.INVISIBLE);
            if (clickDate != null && clickDate.equals(util.bean2.dateTime)) {
                tvDay2.setSelected(true);
            } else {
                tvDay2.setSelected(false);
            }
            tvDay2.setTag(util.bean2);
            if (tvHour2.getVisibility() == View.VISIBLE) {
                tvDay2.setOnClickListener(onclickListener);
            } else {
                tvDay2.setOnClickListener(null);
            }
            tvHourToday2.setVisibility(util.bean2.dateTime.equals(currentDateStr) ? View.VISIBLE : View.INVISIBLE);


            tvWeek3.setText(util.bean3.week);
            tvDay3.setText("" + util.bean3.dayMonth);
            tvHour3.setVisibility(workDayMap.containsKey(util.bean3.dateTime) ? View.VISIBLE : View.INVISIBLE);
            if (clickDate != null && clickDate.equals(util.bean3.dateTime)) {
                tvDay3.setSelected(true);
            } else {
                tvDay3.setSelected(false);
            }
            tvDay3.setTag(util.bean3);
            if (tvHour3.getVisibility() == View.VISIBLE) {
                tvDay3.setOnClickListener(onclickListener);
            } else {
                tvDay3.setOnClickListener(null);
            }
            tvHourToday3.setVisibility(util.bean3.dateTime.equals(currentDateStr) ? View.VISIBLE : View.INVISIBLE);


            tvWeek4.setText(util.bean4.week);
            tvDay4.setText("" + util.bean4.dayMonth);
            tvHour4.setVisibility(workDayMap.containsKey(util.bean4.dateTime) ? View.VISIBLE : View.INVISIBLE);
            if (clickDate != null && clickDate.equals(util.bean4.dateTime)) {
                tvDay4.setSelected(true);
            } else {
                tvDay4.setSelected(false);
            }
            tvDay4.setTag(util.bean4);
            if (tvHour4.getVisibility() == View.VISIBLE) {
                tvDay4.setOnClickListener(onclickListener);
            } else {
                tvDay4.setOnClickListener(null);
            }
            tvHourToday4.setVisibility(util.bean4.dateTime.equals(currentDateStr) ? View.VISIBLE : View.INVISIBLE);

            tvWeek5.setText(util.bean5.week);
            tvDay5.setText("" + util.bean5.dayMonth);
            tvHour5.setVisibility(workDayMap.containsKey(util.bean5.dateTime) ? View.VISIBLE : View.INVISIBLE);
            if (clickDate != null && clickDate.equals(util.bean5.dateTime)) {
                tvDay5.setSelected(true);
            } else {
                tvDay5.setSelected(false);
            }
            tvDay5.setTag(util.bean5);
            if (tvHour5.getVisibility() == View.VISIBLE) {
                tvDay5.setOnClickListener(onclickListener);
            } else {
                tvDay5.setOnClickListener(null);
            }
            tvHourToday5.setVisibility(util.bean5.dateTime.equals(currentDateStr) ? View.VISIBLE : View.INVISIBLE);


            tvWeek6.setText(util.bean6.week);
            tvDay6.setText("" + util.bean6.dayMonth);
            tvHour6.setVisibility(workDayMap.containsKey(util.bean6.dateTime) ? View.VISIBLE : View.INVISIBLE);
            if (clickDate != null && clickDate.equals(util.bean6.dateTime)) {
                tvDay6.setSelected(true);
            } else {
                tvDay6.setSelected(false);
            }
            tvDay6.setTag(util.bean6);
            if (tvHour6.getVisibility() == View.VISIBLE) {
                tvDay6.setOnClickListener(onclickListener);
            } else {
                tvDay6.setOnClickListener(null);
            }
            tvHourToday6.setVisibility(util.bean6.dateTime.equals(currentDateStr) ? View.VISIBLE : View.INVISIBLE);

            tvWeek7.setText(util.bean7.week);
            tvDay7.setText("" + util.bean7.dayMonth);
            tvHour7.setVisibility(workDayMap.containsKey(util.bean7.dateTime) ? View.VISIBLE : View.INVISIBLE);
            if (clickDate != null && clickDate.equals(util.bean7.dateTime)) {
                tvDay7.setSelected(true);
            } else {
                tvDay7.setSelected(false);
            }
            tvDay7.setTag(util.bean7);
            if (tvHour7.getVisibility() == View.VISIBLE) {
                tvDay7.setOnClickListener(onclickListener);
            } else {
                tvDay7.setOnClickListener(null);
            }
            tvHourToday7.setVisibility(util.bean7.dateTime.equals(currentDateStr) ? View.VISIBLE : View.INVISIBLE);

            // The seventh day's date is what refreshDate reports. The entry stays after
            // destroyItem, so it can still be read later.
            workDateMap.put(position, util.bean7.dateTime);

            container.addView(view);

            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.LogD("destroyItem--" + position);

            // Only the view is removed. The page's workDateMap entry is kept.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            LogUtil.LogD("getItemPosition");
            // Inside the three-second window, every page returns POSITION_NONE, so ViewPager
            // destroys and rebuilds them all. Otherwise only the page at currentPage is rebuilt
            // and the neighbours keep their old cells. The cast relies on each page's tag being
            // the Integer set in instantiateItem.
            if (mRefreshAll) {
                return POSITION_NONE;
            } else {
                if (object instanceof View && ((Integer) ((View) object).getTag()).intValue() == currentPage) {
                    return POSITION_NONE;
                }
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // currentPage must be set before refreshDate reads it.
            currentPage = position;
            refreshDate();
            LogUtil.LogD("onPageSelected--" + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Copies the entries into the view's own map, so later changes to dataMap don't appear.
     * Outside the refresh window only the current page is rebuilt, and neighbours pick up new
     * markers when they are next built.
     */
    public void notifyData(Map<String, String> dataMap) {
        workDayMap.clear();
        workDayMap.putAll(dataMap);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Has the same effect as tapping a day, but the date doesn't have to be a work day or on a
     * visible page. It also fires OnSelectDate and needs setTVtime to have run, because it posts
     * through mTvTime.
     */
    public void setSelectDate(String str) {
        this.clickDate = str;
        if (onSlideWeekListener != null) {
            onSlideWeekListener.OnSelectDate(clickDate);
        }
        mRefreshAll = true;
        mTvTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshAll = false;
            }
        }, 3 * 1000);
        mAdapter.notifyDataSetChanged();

    }

}
