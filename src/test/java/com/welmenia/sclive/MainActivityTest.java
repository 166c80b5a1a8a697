/*
 * Exercises the main screen: the first channel's list with cached and fetched rows,
 * pull-to-refresh and paging, the title buttons, the back key and the sliding channel menu. setUp
 * only resets state, and each test starts the backend itself, which lets the first test show rows
 * from the database before any server exists. open passes TestSupport's channel list to
 * MainActivity and keeps its news list view, which swipeDown drives with synthetic touch events.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.NewsBackend;

import com.welmenia.sclive.activity.CacheActivity;
import com.welmenia.sclive.activity.CollectActivity;
import com.welmenia.sclive.activity.MainActivity;
import com.welmenia.sclive.activity.NewsListActivity;
import com.welmenia.sclive.activity.SearchActivity;
import com.welmenia.sclive.activity.SettingActivity;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Both fields are set by open, which every test calls before using them.
	 */
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("channels", TestSupport.channels());
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The same list id that NewsListActivity uses, here found inside the main screen.
		list = main.findViewById(R.id.view_news_list_pl);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger moved down the list from y to y + distance, 10 px a step. */
	private void swipeDown(int y, int distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int step = 10; step < distance; step += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE, 10, y + step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance, MotionEvent.ACTION_MOVE, 10, y + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 10, MotionEvent.ACTION_UP, 10, y + distance, 0));
	}

	@Test
	public void showsTheFirstChannelWithItsCachedRowsThenReloadsPageZeroOnPull() throws Exception {
		// A news row stored before the screen opens, with no backend running, is the only row
		// shown.
		DataBaseCacheFactory.getInstance(RuntimeEnvironment.getApplication()).insert(DataBaseTest.news("old", "缓存的新闻"));
		open();
		assertEquals("四川新闻", ((TextView) main.findViewById(R.id.title_mid_tv)).getText().toString());
		assertEquals(1, TestSupport.rows(list));
		assertEquals("缓存的新闻", text(TestSupport.row(list, 0), R.id.item_news_title));

		NewsBackend.start(80, null);
		// A 190 px pull from the top reloads page zero, and the backend's five rows replace the
		// cached one.
		swipeDown(10, 190);
		TestSupport.waitFor(() -> TestSupport.rows(list) == 5);
		View row = TestSupport.row(list, 0);
		assertEquals("成都地铁新线路今日开通运营", text(row, R.id.item_news_title));
		assertEquals("2015/01/02 10:00", text(row, R.id.item_news_date));
		assertEquals("四川新闻", text(row, R.id.item_news_category));
		ImageView image = row.findViewById(R.id.item_news_image);
		TestSupport.waitFor(() -> image.getDrawable() != null);
	}

	@Test
	public void footerLoadsTheNextPageAndGoesWhenNoneRemain() throws Exception {
		NewsBackend.start(80, null);
		open();
		TestSupport.waitFor(() -> TestSupport.rows(list) == 5);
		// The adapter's last view is the footer wrapper, and its first child is the load-more
		// control.
		View footer = ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		TestSupport.waitFor(() -> TestSupport.rows(list) == 7);
		// Page 1 is fetched from c1_1.json exactly once, and with nothing after it the footer
		// hides.
		assertEquals(1, NewsBackend.hits("/channel/c1_1.json"));
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void aSwipeThatScrollsBackToTheTopIsNoPull() throws Exception {
		NewsBackend.start(80, null);
		open();
		TestSupport.waitFor(() -> TestSupport.rows(list) == 5);
		((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		TestSupport.waitFor(() -> TestSupport.rows(list) == 7);
		// Scrolling 150 px first means the swipe starts away from the top of the list.
		list.scrollListBy(150);
		// the list moves once the finger passes the touch slop, then reaches its top 10 to 20 px before the end
		swipeDown(100, 180);
		assertEquals(0, list.getFirstVisiblePosition());
		// Waits a full second so that a refresh started by the swipe would have time to reach the
		// backend.
		long end = System.currentTimeMillis() + 1000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		// Only the initial page-zero request hit c1.json, and the seven rows stayed.
		assertEquals(1, NewsBackend.hits("/channel/c1.json"));
		assertEquals(7, TestSupport.rows(list));
	}

	@Test
	public void titleButtonsToggleTheMenuAndOpenSearchAndCache() {
		open();
		View menu = main.findViewById(R.id.fragment_menu_container);
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.title_left_iv).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		main.findViewById(R.id.title_left_iv).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		main.findViewById(R.id.title_right_iv2).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.title_right_iv1).performClick();
		assertEquals(CacheActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstBackAsksForASecond() {
		open();
		// The first key-up only shows the toast and does not finish the activity.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void menuListsTheChannelsWithTheirLogos() throws Exception {
		NewsBackend.start(80, null);
		open();
		ListView menu = main.findViewById(R.id.menu_list);
		// Three channels are listed; row 1 is c2, whose logo must be fetched exactly once.
		assertEquals(3, menu.getAdapter().getCount());
		View row = menu.getAdapter().getView(1, null, menu);
		assertEquals("国内新闻", text(row, R.id.item_menu_name));
		ImageView logo = row.findViewById(R.id.item_menu_img);
		TestSupport.waitFor(() -> logo.getDrawable() != null && NewsBackend.hits("/image/logo_c2.png") == 1);
	}

	@Test
	public void menuRowsOpenTheirChannelAndTheFirstClosesTheMenu() {
		open();
		ListView menu = main.findViewById(R.id.menu_list);
		main.getSlidingMenu().toggle();
		// Row 2 opens its channel c3 in its own NewsListActivity, while row 0, the channel this
		// screen already shows, only closes the menu.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("c3", ((Channel) intent.getSerializableExtra("channel")).getChannelId());

		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_menu_container).getVisibility());
	}

	@Test
	public void menuOpensSettingsForAResultWhoseExitClosesMain() {
		open();
		main.findViewById(R.id.menu_collect).performClick();
		assertEquals(CollectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.menu_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.menu_setting).performClick();
		// Settings is started for a result, and returning RESULT_OK to main makes it finish.
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), forResult.intent.getComponent().getClassName());
		shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
	}

}
