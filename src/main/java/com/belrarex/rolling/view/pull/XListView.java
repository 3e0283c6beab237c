/*
 * A ListView with a non-selectable text header that reacts to pulling down, and a text footer that
 * triggers loading more. Touch handling records the finger's y on ACTION_DOWN. Releasing more than
 * PULL_DISTANCE pixels lower while the first row is visible calls onRefresh. A footer click, or
 * scrolling coming to rest on the last row, calls onLoadMore. mRefreshing and mLoadingMore block
 * repeated callbacks until the owner calls stopRefresh or stopLoadMore. Loading more also needs
 * setPullLoadEnable(true).
 */
package com.belrarex.rolling.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。第一行是下拉刷新的头部(所以条目的position要减1),最后是加载更多的底部。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉超过这个距离(px)松开就刷新 */
	private static final int PULL_DISTANCE = 120;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final TextView mHeader;
	private final TextView mFooter;
	private boolean mPullLoadEnable, mRefreshing, mLoadingMore;
	/**
	 * -1 means no gesture is in progress. ACTION_UP resets it, so a MOVE or UP without a DOWN seen
	 * by this view changes nothing.
	 */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = row(context, "下拉刷新");
		addHeaderView(mHeader, null, false);
		LinearLayout footerLayout = new LinearLayout(context);
		mFooter = row(context, "加载更多");
		footerLayout.addView(mFooter);
		// The footer text sits inside a LinearLayout. The adapter's footer view is therefore the
		// layout, and the clickable text is its first child.
		addFooterView(footerLayout, null, false);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setOnScrollListener(this);
		// The footer starts hidden and loading more stays disabled until the owner enables it.
		setPullLoadEnable(false);
	}

	private static TextView row(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 30, 0, 30);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setText(text);
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否可以加载更多;不可以时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mLoadingMore = false;
		mFooter.setText("加载更多");
	}

	private void startLoadMore() {
		// Stops a second onLoadMore while one is pending, including when the scroll path and the
		// click path both fire.
		if (mPullLoadEnable && !mLoadingMore && mListener != null) {
			mLoadingMore = true;
			mFooter.setText("正在加载…");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the header label changes here. Nothing starts until the finger lifts, and
			// position 0 means the header row is on screen.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && mDownY >= 0) {
				mHeader.setText(ev.getY() - mDownY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y=10 and up at y=300 gives 290 > 120, so a refresh starts. Up at
			// y=100 gives 90, and nothing happens.
			boolean pulled = mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE;
			mDownY = -1;
			if (pulled && !mRefreshing && getFirstVisiblePosition() == 0 && mListener != null) {
				mRefreshing = true;
				mHeader.setText("正在刷新…");
				mListener.onRefresh();
			}
			break;
		}
		// The event is always passed on, so normal scrolling and item clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
