/*
 * Supplies a 48dp square menu action view that holds an icon and a badge label. Callers can show
 * the badge as a bare mark or with a number, or hide it. The view and its badge exist only after
 * onCreateActionView has run, and every badge setter dereferences mTvBadge, so none of them may be
 * called before that. A click listener or new-message flag set beforehand is stored and then
 * applied when the view is built.
 */
package com.telvivo.anxincircle.android.menu;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.utils.MessageUtil;

public class BadgeActionProvider extends ActionProvider {
    private ImageView mIvIcon;
    private TextView mTvBadge;
    private View.OnClickListener mlistener;
    private View viewItem;
    /**
     * This flag is read only in onCreateActionView, so changing it later does not update a badge
     * that already exists.
     */
    private boolean isNewMsg;

    public void setNewMsg(boolean newMsg) {
        isNewMsg = newMsg;
    }

    public BadgeActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.height_48dp);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_badge_provider, null, false);
        view.setLayoutParams(layoutParams);
        mIvIcon = (ImageView) view.findViewById(R.id.iv_icon);
        mTvBadge = (TextView) view.findViewById(R.id.tv_badge);
        viewItem = view;
        if (mlistener != null) {
            viewItem.setOnClickListener(mlistener);
        }
        // The badge starts visible if MessageUtil reports a pending message or if setNewMsg(true)
        // was called before the view was built.
        if(MessageUtil.getInstance().checkMsgLocation() || isNewMsg){
            setBadgeRed();
        } else {
            setBadgeCancle();
        }
        return view;
    }

    public void setBadgeRed(final int count) {
        // Updates are posted to the badge view, so they run on its UI thread even when the setter
        // is called from another thread.
        mTvBadge.post(new Runnable() {
            @Override
            public void run() {
                mTvBadge.setVisibility(View.VISIBLE);
                mTvBadge.setText("" + count);
            }
        });
    }

    public void setBadgeRed() {
        mTvBadge.post(new Runnable() {
            @Override
            public void run() {
                mTvBadge.setVisibility(View.VISIBLE);
                // With empty text the badge is visible but shows no number.
                mTvBadge.setText("");
            }
        });
    }

    public void setBadgeCancle() {
        mTvBadge.post(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE rather than GONE, so the hidden badge still keeps its space in the
                // layout.
                mTvBadge.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mlistener = listener;
        if (mlistener != null) {
            // If the view is not built yet, the listener stays in mlistener and onCreateActionView
            // attaches it.
            if (viewItem != null) {
                viewItem.setOnClickListener(mlistener);
            }
        }
    }
}
