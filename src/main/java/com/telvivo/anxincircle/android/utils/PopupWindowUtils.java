/*
 * Shows a modal ListPopupWindow under an anchor view and then styles its inner ListView, which
 * exists only once the popup is showing. showPopupWindow styles the list at once when show()
 * already reports showing; otherwise it hands the popup to PopupWinThread, which waits off the
 * main thread and posts setUpListView back to it. Item clicks pass through Callback, which
 * forwards them to the caller's listener and then closes the popup.
 */
package com.telvivo.anxincircle.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.telvivo.anxincircle.android.R;

public class PopupWindowUtils {

    public static String TAG = "PopupWindowUtils";

    /**
     * The context is cast to Activity here and in PopupWinThread, so it must be an Activity. A
     * defaultSelect of -1 leaves every row unchecked. The returned popup lets the caller dismiss
     * it later.
     */
    public static ListPopupWindow showPopupWindow(Context context, View anchor, ListAdapter adapter, int width, int heigh, final int defaultSelect, AdapterView.OnItemClickListener listener){
        final ListPopupWindow mPopupWindow = new ListPopupWindow(context);
        // The width argument, set two lines below, replaces this value, so only that argument
        // sizes the popup.
        mPopupWindow.setWidth(DeviceUtil.getScreenWidth((Activity) context));
        mPopupWindow.setHeight(heigh);
        mPopupWindow.setWidth(width);
        mPopupWindow.setAnchorView(anchor);
        mPopupWindow.setModal(true);
        mPopupWindow.setAdapter(adapter);
        if (listener!=null) {
            // The listener is wrapped only when one is given, so without one a tap neither
            // notifies anyone nor closes the popup.
            mPopupWindow.setOnItemClickListener(new Callback(listener,mPopupWindow));
        }
        mPopupWindow.show();

        // A ListPopupWindow builds its ListView in show(), so styling waits until isShowing() is
        // true.
        if(mPopupWindow.isShowing()){
            LogUtil.LogD("showing#1");
            setUpListView(context,mPopupWindow,defaultSelect);
        }else{
            new PopupWinThread(context,mPopupWindow,defaultSelect).start();
        }

        return mPopupWindow;
    }

    private static void setUpListView(Context context,ListPopupWindow mPopupWindow,int defaultSelect){
        // getListView() is null before the popup has shown, and in that case nothing is styled.
        ListView view = mPopupWindow.getListView();
        if(view!=null){
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
            // Single choice mode is what lets setItemChecked below mark exactly one row.
            view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            view.setDivider(new ColorDrawable(context.getResources().getColor(R.color.colorDividerLight)));
            view.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.height_0_5dp));
            if(defaultSelect != -1){
                view.setItemChecked(defaultSelect,true);
            }
        }
    }


   static class Callback implements AdapterView.OnItemClickListener{

        private AdapterView.OnItemClickListener outerListener;
        private ListPopupWindow mPopupWindow;

        public Callback(AdapterView.OnItemClickListener outerListener, ListPopupWindow mPopupWindow) {
            this.outerListener = outerListener;
            this.mPopupWindow = mPopupWindow;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The listener runs before dismiss, so it still sees the popup open. showPopupWindow
            // only builds a Callback with a non-null listener, so a click there always closes the
            // popup.
            if (outerListener!=null){
                outerListener.onItemClick(parent, view, position, id);
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Polls isShowing() in a tight loop, logging each pass, and after the first true styles the
     * list with the saved position on the main thread.
     */
    private static class PopupWinThread extends  Thread{

        ListPopupWindow mPopupWindow;
        Context mContext;
        int mCheckedPos;

        public PopupWinThread(Context mContext,ListPopupWindow mPopupWindow,int checkedPos) {
            this.mPopupWindow = mPopupWindow;
            this.mContext = mContext;
            mCheckedPos = checkedPos;
        }

        @Override
        public void run() {

            // 等待弹窗显示后再设置列表
            while (true){
                if(mPopupWindow.isShowing()){
                    LogUtil.LogI(TAG,"Showing");
                    break;
                }else{
                    LogUtil.LogI(TAG,"not Showing");
                }
            }
            // The list view may only be touched on the main thread.
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loop has seen the popup showing, so getListView() is expected to be
                    // non-null here, and setUpListView still checks it.
                    setUpListView(mContext,mPopupWindow,mCheckedPos);
                }
            });
        }
    }
}
