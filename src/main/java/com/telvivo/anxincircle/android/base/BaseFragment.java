/*
 * Wraps each page's layout in a FrameLayout that also holds a centred progress spinner and a
 * no-data text, both hidden at first. Pages inflate their own layout and pass it to the
 * three-argument onCreateView. The frame then goes to initView and is returned as the fragment's
 * view, and onViewCreated calls loadData. visibleLoading, inVisibleLoading and visibleNoData
 * switch the overlay between its three states, and most other helpers return early when the page
 * is not attached.
 */
package com.telvivo.anxincircle.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.dialog.CProgressDialogUtils;

/**
 * Page base. Subclasses inflate their layout and hand it to onCreateView in place of the
 * container; it is put in a frame with a loading / no-data overlay, passed to initView, and
 * loadData runs once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    private ProgressBar mLoadingView;
    private TextView mNoDataView;
    /**
     * The host from onAttach, kept after detach: BLE listeners set by a page outlive it and still
     * post to its activity's UI thread.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is non-null here, after super.onAttach, and the field is never cleared, so
        // getBaseActivity keeps returning the host after detach.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateView(inflater, (View) container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, View root, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout frame = new FrameLayout(context);
        // Added first, so the spinner and text added later are drawn on top of the page.
        frame.addView(root);
        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(View.GONE);
        frame.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mNoDataView = new TextView(context);
        mNoDataView.setText("暂无数据");
        // Uses getResources, so this needs the fragment attached.
        mNoDataView.setTextColor(getResources().getColor(R.color.colorTextGray));
        mNoDataView.setVisibility(View.GONE);
        frame.addView(mNoDataView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // initView gets the frame, not the page layout, but findViewById on the frame still finds
        // the page's views.
        initView(frame);
        return frame;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a page that comes back from the back stack loads again.
        loadData();
    }

    protected abstract void initView(View view);

    public abstract void loadData();

    public BaseActivity getBaseActivity() {
        // The cast holds only when the host is a BaseActivity; any other host gives a
        // ClassCastException.
        return (BaseActivity) mActivity;
    }

    public void showToast(String msg) {
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        if (getActivity() == null) return;
        CProgressDialogUtils.showProgressDialog(getActivity());
    }

    public void dismissProgress() {
        CProgressDialogUtils.cancelProgressDialog();
    }

    public void visibleLoading() {
        // Each state call sets both views, so the spinner and the text are never visible together.
        mNoDataView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void inVisibleLoading() {
        mLoadingView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
    }

    public void visibleNoData() {
        mLoadingView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
    }

    public void hideSoftKeyboard() {
        if (getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token stands for the whole window, so the keyboard is hidden whichever
        // view has focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
}
