/*
 * Shows a paged list of delegated entries for one equipment id read from the host activity's
 * intent, and lets the user cancel an entry after a confirmation dialog. The refresh and load-more
 * actions of the RefreshRecyclerView both store the requested page in mPage and ask the appointer
 * for that page of mPageSize rows. setListData then replaces or appends rows based on mPage, so
 * mPage must still hold the page the reply belongs to. A cancel goes from the row button through
 * the dialog to the appointer, and userClearEntrustSuccess removes the row at the position
 * captured when the dialog opened.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.dialog.MessageTwoAlertDialog;
import com.telvivo.anxincircle.android.fragment.appointer.ParentEntrustMotherListAppointer;
import com.telvivo.anxincircle.android.model.MotherEquListBean;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

public class ParentEntrustMotherListFragment extends BaseFragment {
	private ParentEntrustMotherListAppointer appoint = new ParentEntrustMotherListAppointer(this);

	public static ParentEntrustMotherListFragment newInstance() {
		ParentEntrustMotherListFragment fragment = new ParentEntrustMotherListFragment();
		return fragment;
	}
	
	private RefreshRecyclerView mRefreshRecyclerView;
	private RecyclerView mRecyclerView;
	private BaseAdapter mBaseAdapter;
	
	/**
	 * Page last requested. setListData reads it to choose between replacing the rows (page 1) and
	 * appending them (any later page).
	 */
	private int mPage;
	/**
	 * Rows asked for per request. A reply with any other count is treated as the last page.
	 */
	private int mPageSize = 10;

	private String mEquID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the activity's intent, not from fragment arguments. It is null when the extra
		// is missing and is passed on unchanged to every request.
		mEquID = getActivity().getIntent().getStringExtra("key_equ_id");
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_refreshrecyclerview,container,false);
		// The inflated root is handed to the base implementation as its ViewGroup argument, so the
		// layout root must be a ViewGroup or this cast throws.
		return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
	}

	@Override
	protected void initView(View view) {
		mRefreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.rrv_refresh_recycleview);
		mRecyclerView = mRefreshRecyclerView.getRecyclerView();
		// Top padding with clipToPadding off gives the first row an 8dp gap that scrolls away with
		// the content.
		mRecyclerView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.height_8dp), 0, 0);
		mRecyclerView.setClipToPadding(false);

		// Pull-to-refresh and load-more send the same request. Only the pager value supplied by
		// the view decides which page is fetched.
		mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
			@Override
			public void onAction(int pager) {
				mPage = pager;
				appoint.user_findMotherEquList(mEquID,mPage,mPageSize);
			}
		});

		mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
			@Override
			public void onAction(int pager) {
				mPage = pager;
				appoint.user_findMotherEquList(mEquID,mPage,mPageSize);
			}
		});

		// Must run before the next two lines, because setAdapter and getItemDecoration both use
		// mBaseAdapter, which stays null until initAdapter assigns it.
		initAdapter();
		mRecyclerView.setAdapter(mBaseAdapter);
		mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
	}
	
	public void initAdapter(){
		mBaseAdapter = new BaseAdapter(getActivity()) {
	
			@Override
			public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
				
				BaseViewHolder viewHolder = new BaseViewHolder(LayoutInflater.from(ParentEntrustMotherListFragment.this.getActivity()).inflate(R.layout.item_equ_friend_list_common,parent,false), new BaseViewHolder.Callbacks2() {

					@Override
					public void onItemClick(BaseViewHolder holder, View v, int position) {
						// The adapter position indexes straight into the adapter's data list, and
						// each element is expected to be a MotherEquBean.
						MotherEquListBean.MotherEquBean bean = (MotherEquListBean.MotherEquBean) getData().get(position);
						int viewId = v.getId();
						// tv_limit is the only child view registered for clicks below, so it is
						// the only id this branch can act on.
						if (viewId == R.id.tv_limit){
							//清除委托
							showClearEntrustAlertDialog(position, "" + bean.userEquId);
						}
					}

					@Override
					public void bind(BaseViewHolder holder, Object data) {
						MotherEquListBean.MotherEquBean bean = (MotherEquListBean.MotherEquBean) data;
						holder.setNetImage(R.id.img_logo, bean.headimg);
						holder.setText(R.id.tv_content, bean.tel);
						holder.setText(R.id.tv_limit, "取消委托");
						holder.getView(R.id.tv_all).setVisibility(View.GONE);
						TextView textView = (TextView) holder.getView(R.id.tv_title);
						textView.setText(bean.realname);
						// An authorizeType of 1 gets one trailing icon, and every other value,
						// including 0, gets the other. The leading icon is the same for all rows.
						if (bean.authorizeType == 1) {
							textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mingcheng2xx, 0, R.drawable.weituo_22x, 0);
						}else{
							textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mingcheng2xx, 0, R.drawable.weituo_12x, 0);
						}

					}
				});
				viewHolder.setItemChildViewClickListener(R.id.tv_limit);
				return viewHolder;
			}
	
			@Override
			protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Each row gets an 8dp bottom gap. Together with the list's top padding, rows are
				// spaced evenly from the first row to the last.
				outRect.set(0,0,0,ParentEntrustMotherListFragment.this.getContext().getResources().getDimensionPixelSize(R.dimen.height_8dp));
			}
	
			@Override
			public int getItemViewType(int position) {
				return position;
			}
		};
	}

	@Override
	public void loadData() {
		// Only shows the swipe-refresh indicator. No request is sent from this method directly.
		mRefreshRecyclerView.showSwipeRefresh();
	}

	public void setListData(MotherEquListBean dataList) {
		// endPage is called before the null check, so it runs for every reply, including a null or
		// empty one.
		mRefreshRecyclerView.endPage();
		if (dataList != null && dataList.list != null ) {
			if (mPage == 1){
				mBaseAdapter.setData(dataList.list);
			}else {
				mBaseAdapter.addItems(dataList.list);
			}

			// A full page of 10 rows keeps load-more open for the next page. A reply of 7 rows, or
			// of 0, marks the list as finished.
			if (dataList.list.size() != mPageSize){
				mRefreshRecyclerView.showNoMore();
			}else
				mRefreshRecyclerView.showNextMore(mPage);
		}
	}

	public void userClearEntrustSuccess(int position){
		// The position is the one captured when the cancel dialog was opened for that row.
		mBaseAdapter.removeData(position);
	}

	public void showClearEntrustAlertDialog(final int position, final String userEquID) {

		MessageTwoAlertDialog dialog = new MessageTwoAlertDialog();
		dialog.setOnShowListener(new BaseDialog.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				TextView view = Views.find((Dialog) dialog,R.id.tv_title);
				view.setText("确定解除委托！");
			}
		});

		dialog.setOnClickListener(new BaseDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, View v, int which) {
				if (v.getId() == R.id.ok_btn) {
					// position and userEquID come from the row that opened this dialog. Clicks on
					// any other button send nothing.
					appoint.user_clearEntrust(position,userEquID);
				}
			}
		});
		// Shown with the child fragment manager and no tag.
		dialog.show(getChildFragmentManager(),null);

	}

}
