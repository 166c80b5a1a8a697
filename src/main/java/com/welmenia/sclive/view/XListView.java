/*
 * Tracks pull gestures in dispatchTouchEvent and scroll position in onScroll to drive a header and
 * a footer added once in init. The flags pullRefreshing and pullLoading block a second onRefresh
 * or onLoadMore until the owner calls stopRefresh or stopLoadMore, so each request must be ended
 * before the next can fire. enablePullRefresh and enablePullLoad start off false and gate both
 * actions.
 */
package com.welmenia.sclive.view;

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
 * ListView with a pull-to-refresh header and a load-more footer, both rows of the list. Pulling
 * down at the top calls onRefresh; the footer calls onLoadMore when tapped or scrolled to.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉超过这个距离(px)松开即刷新
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener listener;
	private TextView headerText, headerTime, footerText;
	private boolean enablePullRefresh, enablePullLoad;
	private boolean pullRefreshing, pullLoading;
	/**
	 * Raw screen Y of the current press; -1 means no press is tracked, which blocks any refresh
	 * until the next ACTION_DOWN.
	 */
	private float downY = -1;
	private int scrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerTime = new TextView(context);
		header.addView(headerText);
		header.addView(headerTime);
		headerText.setVisibility(GONE);
		headerTime.setVisibility(GONE);
		// The header and footer are rows of the list, added as unselectable, so they count in the
		// positions and totalItemCount that onScroll sees.
		addHeaderView(header, null, false);

		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, 20, 0, 20);
		footerText.setText("查看更多");
		footerText.setVisibility(GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.addView(footerText);
		addFooterView(footer, null, false);
		// The list listens to its own scroll; a later setOnScrollListener would replace this
		// listener and stop scroll-triggered loading.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Only the footer text is hidden; the footer row itself stays in the list.
		footerText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
	}

	public void stopRefresh() {
		// Called by the owner when its refresh ends; until then every new pull is ignored.
		pullRefreshing = false;
		headerText.setVisibility(GONE);
		headerTime.setVisibility(GONE);
	}

	public void stopLoadMore() {
		pullLoading = false;
		footerText.setText("查看更多");
	}

	private void startLoadMore() {
		// Ignores taps and scrolls while a load is pending, so onLoadMore fires once per
		// stopLoadMore.
		if (enablePullLoad && !pullLoading) {
			pullLoading = true;
			footerText.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	// 所有触摸事件都经过这里, 包括被行内按钮接下的按下
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && getFirstVisiblePosition() != 0) {
				// 列表还没滚到顶, 下拉距离从到顶的地方算起
				downY = ev.getRawY();
			} else if (enablePullRefresh && !pullRefreshing && downY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getRawY() > downY) {
				headerText.setVisibility(VISIBLE);
				headerTime.setVisibility(VISIBLE);
				// With a press at y=500, dragging to 570 is 70 px, past 60, and shows the release
				// prompt; at 540 it is 40 px and shows the pull prompt.
				headerText.setText(ev.getRawY() - downY > PULL_DISTANCE ? "松开刷新数据" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing at 570 from that press starts a refresh; releasing at 540 hides the header
			// again through stopRefresh, unless a refresh is already running.
			if (enablePullRefresh && !pullRefreshing && downY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getRawY() - downY > PULL_DISTANCE) {
				pullRefreshing = true;
				headerText.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!pullRefreshing) {
				stopRefresh();
			}
			downY = -1;
			break;
		}
		// Always passes the event on, so rows and scrolling still receive every touch.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滚动到最后一行(footer)时加载更多
		if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

}
