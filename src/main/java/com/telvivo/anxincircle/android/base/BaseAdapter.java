/*
 * Keeps the rows in its own list and reports each change to the RecyclerView with the matching
 * notify call. Subclasses create the holders, and binding passes each holder its item. addData
 * posts to the main looper so background callers can add rows. The other edits run on the caller's
 * thread, so they must be called on the main thread.
 */
package com.telvivo.anxincircle.android.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T; rows come from getViewHolder and are bound through
 * BaseViewHolder.bind.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public enum AddType {
        /**
         * FIRST inserts at position 0; LASE, and any other value, appends.
         */
        FIRST, LASE
    }

    protected Context mContext;
    private List<T> mData = new ArrayList<>();
    /**
     * Tied to the main looper, so posted changes run on the thread the RecyclerView uses.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public abstract BaseViewHolder getViewHolder(ViewGroup parent, int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Passes the item at this position; holders built without Callbacks2 ignore it.
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Offsets come from getItemOffsets, which subclasses may override.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                BaseAdapter.this.getItemOffsets(outRect, view, parent, state);
            }
        };
    }

    protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    }

    public List<T> getData() {
        return mData;
    }

    public T getData(int position) {
        return mData.get(position);
    }

    public void setData(List<T> data) {
        // Copying into a new list keeps later changes to the caller's list out of the adapter;
        // null gives an empty list.
        mData = new ArrayList<>();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        int start = mData.size();
        mData.addAll(items);
        // Example: with 3 rows, adding 2 reports an inserted range starting at 3 with a count of
        // 2.
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * May be called from any thread (BLE scan callbacks): the change is made on the main thread.
     */
    public void addData(final AddType type, final T item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The insert and its notify run together in the posted task, so the list size and
                // the reported position always agree.
                if (type == AddType.FIRST) {
                    mData.add(0, item);
                    notifyItemInserted(0);
                } else {
                    mData.add(item);
                    notifyItemInserted(mData.size() - 1);
                }
            }
        });
    }

    public void removeData(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one move up, so they are rebound; example: removing position
        // 2 of 5 leaves 4 rows and rebinds positions 2 and 3 (4 - 2 = 2).
        notifyItemRangeChanged(position, mData.size() - position);
    }

    public void removeAllData() {
        mData.clear();
        notifyDataSetChanged();
    }
}
