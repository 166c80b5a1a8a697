/*
 * Shows the news list of the Channel passed as an intent extra by handing that channel and the
 * screen width to NewsListView. It also fills the title bar with back, search and cache-screen
 * buttons.
 */
package com.welmenia.sclive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import com.welmenia.sclive.R;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.view.NewsListView;

public class NewsListActivity extends BaseActivity {
	private NewsListView news_list_view;
	private DisplayMetrics dm;
	private Channel channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		getWindowManager().getDefaultDisplay().getMetrics(
				dm = new DisplayMetrics());
		channel = (Channel) getIntent().getSerializableExtra("channel");
		// Without a channel the list view is never looked up and stays null, so onResume skips its
		// refresh.
		if (channel != null) {
			news_list_view = (NewsListView) findViewById(R.id.news_list_view);
			news_list_view.setChannel(channel);
			news_list_view.setScreenWidth(dm.widthPixels);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list each time the screen returns to the front.
		if (news_list_view != null)
			news_list_view.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();

		setBaseTitle(channel != null ? channel.getChannelName() : "新闻列表",
				-1);
		setBaseLeft(null, R.drawable.v1_title_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setBaseRight(null, R.drawable.ic_search_white, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsListActivity.this,
						SearchActivity.class);
				NewsListActivity.this.startActivity(intent);
			}
		});
		// A second right-hand title icon, hidden by default, is made visible and opens
		// CacheActivity.
		findViewById(R.id.title_right_iv1).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_iv1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsListActivity.this,CacheActivity.class));
			}
		});
	}

}
