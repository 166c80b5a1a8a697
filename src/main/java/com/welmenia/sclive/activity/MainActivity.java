/*
 * Main screen: a sliding left menu fragment beside a ViewPager of news-list pages, with title-bar
 * buttons for the menu, search and cache screens. The channel list arrives as an intent extra. The
 * menu fragment receives it, and its first channel sets the title and the list's content.
 * onCreate's order matters: display metrics come before the menu is sized, channels before
 * initMenuFragment injects them, and setContentView before initView's view lookups. The back key
 * must be pressed twice within two seconds to exit.
 */
package com.welmenia.sclive.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welmenia.sclive.R;
import com.welmenia.sclive.activity.application.SCTVApplication;
import com.welmenia.sclive.fragment.MenuFragment;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.view.NewsListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * Title: MainActivity.java
 * </p>
 * <p>
 * Description:主界面
 * </p>
 */

public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener{
	private MenuFragment menufragment;
	private ImageView left_iv;
	private TextView left_tv;
	private ImageView mid_iv;
	private TextView mid_tv;
	private ImageView right_iv2;
	private ImageView right_iv1;
	private TextView right_tv;

	private TextView tab_left;
	private TextView tab_right;

	private List<Channel> channels;
	private NewsListView newsListView;
	
	private List<View> views;
	private ViewPager main_viewpage;

	private Channel channel;

	private DisplayMetrics dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read first because initMenuFragment sizes the menu from the screen width.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Intent intent = getIntent();
		// Must be present and non-empty: initMenuFragment passes it on and initView reads its
		// first element.
		channels = (List<Channel>) intent.getSerializableExtra("channels");
		
		initMenuFragment(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initMenuFragment(Bundle savedInstanceState) {
		/************** begin 配置MenuFragment **************/
		setBehindContentView(R.layout.fragment_menu_container); // 标记容器
		// On first creation a new fragment is attached. On recreation the fragment manager has
		// already restored one, so it is found by container id instead of adding a duplicate. The
		// channels and activity are injected in both cases.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menufragment = new MenuFragment(); // 创建MenuFragment
			t.replace(R.id.fragment_menu_container, menufragment);// 将该Fragment绑定在标记容器FrameLayout上
			t.commit();
		} else {
			menufragment = (MenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_container);
		}
		// 注入数据
		menufragment.setChannels(channels);
		menufragment.setActivity(this);

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT); // 设置菜单左或右
		sm.setTouchModeAbove(2); // 禁止滑动打开菜单
		sm.setBehindScrollScale(0.5f);
		sm.setShadowWidth(30);
		sm.setShadowDrawable(R.drawable.v1_shadow_left);
		// The menu takes five sevenths of the screen width; for example 1080 px gives 771 px after
		// truncation.
		sm.setBehindWidth((int) (dm.widthPixels * (5.0f / 7))); // 设置BehindView的宽度
		sm.setFadeDegree(0.35f);
	}
	private void initView(){
		left_iv = (ImageView) findViewById(R.id.title_left_iv);
		left_tv = (TextView) findViewById(R.id.title_left_tv);
		
		mid_iv = (ImageView) findViewById(R.id.title_mid_iv);
		mid_tv = (TextView) findViewById(R.id.title_mid_tv);
		
		right_iv2 = (ImageView) findViewById(R.id.title_right_iv2);
		right_iv1 = (ImageView) findViewById(R.id.title_right_iv1);
		right_tv = (TextView) findViewById(R.id.title_right_tv);
		
		left_iv.setVisibility(View.VISIBLE);
		left_tv.setVisibility(View.GONE);
		mid_iv.setVisibility(View.GONE);
		mid_tv.setVisibility(View.VISIBLE);
		right_iv2.setVisibility(View.VISIBLE);
		right_iv1.setVisibility(View.VISIBLE);
		right_tv.setVisibility(View.GONE);
		
		left_iv.setImageResource(R.drawable.v1_title_left_menu);
		left_iv.setOnClickListener(this);

		right_iv2.setOnClickListener(this);
		right_iv2.setBackgroundColor(Color.TRANSPARENT);
		right_iv2.setImageResource(R.drawable.ic_search_white);
		
		right_iv1.setOnClickListener(this);
		right_iv1.setBackgroundColor(Color.TRANSPARENT);
		right_iv1.setImageResource(R.drawable.bg_cache);

		tab_left = (TextView) findViewById(R.id.main_tab_left);
		tab_right = (TextView) findViewById(R.id.main_tab_right);

		main_viewpage = (ViewPager) findViewById(R.id.main_viewpager);
		
		tab_left.setOnClickListener(this);
		tab_right.setOnClickListener(this);
		
		views = new ArrayList<View>();
		// The only page; its reference is kept so the channel and width can be set below.
		views.add(newsListView = new NewsListView(this));
		
		main_viewpage.setAdapter(new MyPagerAdapter());
		main_viewpage.setCurrentItem(0);
		main_viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
		
		newsListView.setScreenWidth(dm.widthPixels);
		// The first channel is the one shown at start.
		channel = channels.get(0);
		mid_tv.setText(channel.getChannelName());
		newsListView.setChannel(channel);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		((SCTVApplication) getApplication()).setActivity(this);
		
		// Each page is cast to NewsListView, which holds because only such views are added; each
		// refreshes on return to this screen.
		for(View v : views){
			NewsListView view = (NewsListView) v;
			view.notifyDataSetChanged();
		}

		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of RESULT_OK from a started activity closes this screen as well.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.main_tab_left:
				main_viewpage.setCurrentItem(0);
				break;
			case R.id.main_tab_right:
				main_viewpage.setCurrentItem(1);
				break;
			case R.id.title_left_iv:
				if (getSlidingMenu() != null)
					getSlidingMenu().toggle();
				break;
			case R.id.title_right_iv2:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			case R.id.title_right_iv1:
				startActivity(new Intent(this, CacheActivity.class));
				break;
		}

	}
	private Toast toast;

	public void showToast(final String msg) {

		// The previous toast is cancelled so a new message replaces it and does not queue behind
		// it.
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setText(msg);
		toast.show();

	}
	/**
	 * True during the two-second window after the first back press; the timer task resets it.
	 */
	boolean isExit = false;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed on key up and true is returned, so the default back handling
		// never runs for it.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				showToast("再按一次退出程序");
				// A one-shot timer that cancels itself inside its task so its thread ends after
				// the reset.
				final Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
						tExit.cancel();
					}
				}, 2000);
			}
			else{
				// A second press inside the window finishes the activity and ends the process.
				finish();
				System.exit(0);
			}
		}
		else{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The selected tab gets the highlight drawable and the other a plain white background.
			if (position == 0) {
				tab_left.setBackgroundResource(R.drawable.v1_main_tab_btn_bg);
				tab_right.setBackgroundColor(Color.WHITE);
			} else {
				tab_right.setBackgroundResource(R.drawable.v1_main_tab_btn_bg);
				tab_left.setBackgroundColor(Color.WHITE);
			}
		}
	}

	/**
	 * instantiateItem adds the page view to the pager and returns that same view as its key, so
	 * the identity check in isViewFromObject matches it.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

}
