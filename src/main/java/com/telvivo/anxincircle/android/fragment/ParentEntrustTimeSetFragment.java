/*
 * Lets the user choose a start and end date-time for an entrust period and passes them on. Two
 * Calendars hold the chosen instants, and four labels show them. A tap on a label opens a date or
 * time picker that writes into the matching Calendar and label. The menu's sure action checks that
 * the end is after the start, writes the label text into F.mMsgInfoBean.startTime and endTime,
 * opens the parent friend search page and finishes the activity.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.utils.Views;

import java.util.Calendar;

/**
 * desc:
 *   委托时间设置
 */

public class ParentEntrustTimeSetFragment extends BaseFragment {
    private MyOnclickListener onclickListener = new MyOnclickListener();
    private TextView tv_date_one;
    private TextView tv_time_one;
    private TextView tv_date_two;
    private TextView tv_time_two;
    /**
     * Both Calendars start at the moment the fragment is created. The pickers change only the
     * fields they set, so the seconds and milliseconds from creation remain and take part in the
     * end-after-start check.
     */
    private Calendar calendarStart = Calendar.getInstance();
    private Calendar calendarEnd = Calendar.getInstance();

    public static ParentEntrustTimeSetFragment newInstance() {
        ParentEntrustTimeSetFragment fragment = new ParentEntrustTimeSetFragment();
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for the fragment and the sure
        // action never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_parent_entrust_time_set, container,false);
        return super.onCreateView(inflater, inflate, savedInstanceState);
    }


    @Override
    protected void initView(View rootView) {
        tv_date_one = Views.find(rootView, R.id.tv_date_one);
        tv_date_one.setOnClickListener(onclickListener);
        tv_time_one = Views.find(rootView, R.id.tv_time_one);
        tv_time_one.setOnClickListener(onclickListener);
        tv_date_two = Views.find(rootView, R.id.tv_date_two);
        tv_date_two.setOnClickListener(onclickListener);
        tv_time_two = Views.find(rootView, R.id.tv_time_two);
        tv_time_two.setOnClickListener(onclickListener);
    }

    @Override
    public void loadData() {
        // Calendar.MONTH counts from zero, hence the +1. No field is zero-padded, so month index 2
        // and day 5 show as "-3-5" and 9:05 shows as "9:5". This unpadded label text is exactly
        // what gets submitted.
        tv_date_one.setText(calendarStart.get(Calendar.YEAR)+"-"+(calendarStart.get(Calendar.MONTH)+1)+"-"+calendarStart.get(Calendar.DAY_OF_MONTH));
        tv_time_one.setText(calendarStart.get(Calendar.HOUR_OF_DAY)+":"+calendarStart.get(Calendar.MINUTE));

        // The default end is one week after the start. Because add changes calendarEnd in place,
        // each further call to loadData moves it another seven days.
        calendarEnd.add(Calendar.DAY_OF_YEAR,7);
        tv_date_two.setText(calendarEnd.get(Calendar.YEAR)+"-"+(calendarEnd.get(Calendar.MONTH)+1)+"-"+calendarEnd.get(Calendar.DAY_OF_MONTH));
        tv_time_two.setText(calendarEnd.get(Calendar.HOUR_OF_DAY)+":"+calendarEnd.get(Calendar.MINUTE));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sure,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The check compares the Calendars, not the labels, and equal times are rejected with
            // the toast. If F.mMsgInfoBean is null, the activity simply closes without saving
            // anything.
            case R.id.action_sure:
                //提交
                if(calendarEnd.getTimeInMillis()>calendarStart.getTimeInMillis()) {
                    //设置时间  开始页面
                    if(F.mMsgInfoBean==null){getActivity().finish(); break;}
                    // Each stored value is the date label, a space, then the time label, in the
                    // same unpadded form the labels show.
                    F.mMsgInfoBean.startTime = tv_date_one.getText().toString()+" "+tv_time_one.getText().toString();
                    F.mMsgInfoBean.endTime = tv_date_two.getText().toString()+" "+tv_time_two.getText().toString();
                    AppPageDispatch.beginSearchParentFriendList(getContext());
                    getActivity().finish();
                }else{
                    showToast("委托时间设置有误，结束时间小于或等于开始时间");
                }
                break;
        }
        // Every branch, including the one that finishes the activity, still returns the base
        // handler's result.
        return super.onOptionsItemSelected(item);
    }

    public class MyOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Each label is paired with the Calendar it edits: the "one" labels with calendarStart
            // and the "two" labels with calendarEnd.
            switch (v.getId()) {
                case R.id.tv_date_one:
                    showDateDialog(tv_date_one,calendarStart);
                    break;
                case R.id.tv_time_one:
                    showTimeDialog(tv_time_one,calendarStart);
                    break;
                case R.id.tv_date_two:
                    showDateDialog(tv_date_two,calendarEnd);
                    break;
                case R.id.tv_time_two:
                    showTimeDialog(tv_time_two,calendarEnd);
                    break;
            }
        }
    }

    /**
     * The dialog opens on the Calendar's current date. On confirm, year, month and day are written
     * into the same Calendar object the caller passed, so the field used by onOptionsItemSelected
     * changes directly. Hour and minute are left untouched, and the label is rewritten unpadded.
     */
    public void showDateDialog(final TextView tv,final Calendar calendar){
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH,monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                tv.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),onDateSetListener,
                calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * The picker is in 24-hour mode and seeded from the Calendar. On confirm, only hour and minute
     * change, and the label shows them without padding, so 9:05 becomes "9:5".
     */
    public void showTimeDialog(final TextView tv,final Calendar calendar){
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                tv.setText(hourOfDay+":"+minute);
            }
        };
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),onTimeSetListener,calendar.get(Calendar.HOUR_OF_DAY)
                ,calendar.get(Calendar.MINUTE),true);

        timePickerDialog.show();
    }

}
