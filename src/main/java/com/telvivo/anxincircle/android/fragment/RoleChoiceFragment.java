/*
 * Acts as a pass-through to parent role choice. As soon as its view is set up, it hides the choice
 * block, titles the page "准备中...", opens the parent role choice page and finishes its own
 * activity. The teacher and parent views still get listeners, which open teacher info input or
 * parent role choice. It also finishes its activity on an EventBus "close" event, and it is
 * registered for these from onCreate to onDestroy.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.event.EventRoleChoiceFragment;
import com.telvivo.anxincircle.android.utils.Views;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoleChoiceFragment extends BaseFragment {

    private TextView tv_teacher;
    private TextView tv_parent;

    public static RoleChoiceFragment newInstance() {
        return new RoleChoiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the bus does not keep calling this fragment
        // after it is destroyed.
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
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.fragment_role_choice, container, false);
        return super.onCreateView(inflater, group, savedInstanceState);
    }

    @Override
    protected void initView(View v) {

        Views.find(v, R.id.ll_choice).setVisibility(View.GONE);
        getBaseActivity().setToolBarTitle("准备中...");
        AppPageDispatch.beginParentRoleChoice(getContext());
        // finish() only schedules the end of the activity, so the rest of initView still runs and
        // the listeners below are attached.
        getActivity().finish();


        tv_teacher = Views.find(v, R.id.tv_teacher);
        tv_parent = Views.find(v, R.id.tv_parent);

        tv_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPageDispatch.beginTeacherInforInput(getContext());
            }
        });

        tv_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPageDispatch.beginParentRoleChoice(getContext());

            }
        });

    }

    /**
     * Nothing to load here; this page does its work in initView.
     */
    @Override
    public void loadData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventRoleChoiceFragment event) {
        // Any event type other than "close" is ignored.
        if (event.getType().equals("close")) {
            getActivity().finish();
        }
    }
}
