/*
 * Passes row binding and clicks to a Callbacks2 given at construction. The two-argument
 * constructor makes the whole row clickable, and setItemChildViewClickListener adds chosen child
 * views. Every click reports the view and the row's current adapter position. With the
 * one-argument constructor, bind and clicks do nothing.
 */
package com.telvivo.anxincircle.android.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;

/**
 * Row holder: binding and clicks (the row itself and the child views named in
 * setItemChildViewClickListener) go to its Callbacks2.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface Callbacks2 {
        void bind(BaseViewHolder holder, Object data);

        void onItemClick(BaseViewHolder holder, View view, int position);
    }

    private Callbacks2 mCallbacks;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(View itemView, Callbacks2 callbacks) {
        super(itemView);
        mCallbacks = callbacks;
        // Row clicks and child-view clicks share onClick; the callback tells them apart by the
        // view it receives.
        itemView.setOnClickListener(this);
    }

    public void bind(T data) {
        if (mCallbacks != null) {
            mCallbacks.bind(this, data);
        }
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setNetImage(int id, String url) {
        ImageDisplayUtil.displayImage(url, (ImageView) getView(id));
    }

    /**
     * Ids that the row does not hold are skipped.
     */
    public void setItemChildViewClickListener(int... ids) {
        for (int id : ids) {
            View view = getView(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // NO_POSITION means the row was just removed or the adapter is waiting for layout, so such
        // clicks are dropped.
        if (mCallbacks != null && position != RecyclerView.NO_POSITION) {
            mCallbacks.onItemClick(this, v, position);
        }
    }
}
