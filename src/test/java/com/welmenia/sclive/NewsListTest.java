/*
 * Tests the single-channel news list screen against the backend: its title bar, rows and their
 * images, opening a row, and switching channel while offline. open builds the screen through
 * TestSupport.newsList and keeps its list view for the row helpers.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.NewsBackend;

import com.google.gson.Gson;
import com.welmenia.sclive.activity.CacheActivity;
import com.welmenia.sclive.activity.NewsDetailsActivity;
import com.welmenia.sclive.activity.NewsListActivity;
import com.welmenia.sclive.activity.SearchActivity;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.model.News;
import com.welmenia.sclive.util.ImageCacheUtil;
import com.welmenia.sclive.view.NewsListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	/**
	 * The screen and its news list, both set by open.
	 */
	private NewsListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		NewsBackend.start(80, null);
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	private void open(String id, String name) throws Exception {
		activity = TestSupport.newsList(id, name);
		list = activity.findViewById(R.id.view_news_list_pl);
	}

	@Test
	public void channelListHasItsTitleBarAndRows() throws Exception {
		open("c2", "国内新闻");
		assertEquals("国内新闻", ((TextView) activity.findViewById(R.id.title_mid_tv)).getText().toString());
		assertEquals(2, TestSupport.rows(list));
		activity.findViewById(R.id.title_right_iv2).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.title_right_iv1).performClick();
		assertEquals(CacheActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.title_left_iv).performClick();
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void rowImageIsFetchedOnceAndKeptOnStorageAndInMemory() throws Exception {
		// Mounted external storage lets the cache also save the image as a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open("c3", "国际新闻");
		String url = "http://localhost/image/n301.png";
		ImageView image = TestSupport.row(list, 0).findViewById(R.id.item_news_image);
		// The drawable and the in-memory copy can appear at different times, so both are awaited
		// before the disk file is checked.
		TestSupport.waitFor(() -> image.getDrawable() != null && ImageCacheUtil.getInstance().getBitmapForUrl(url) != null);
		assertNotNull(ImageCacheUtil.getFileForUrl(url));

		// A fresh view for the same row gets its image again without a second request, so the
		// backend counts one hit.
		ImageView again = TestSupport.row(list, 0).findViewById(R.id.item_news_image);
		TestSupport.waitFor(() -> again.getDrawable() != null);
		assertEquals(1, NewsBackend.hits("/image/n301.png"));
	}

	@Test
	public void rowWithAVideoOpensItsDetailAndOneWithoutSaysDataError() throws Exception {
		open("c1", "四川新闻");
		// Row 0 is news n101 and opens the detail screen with that news and channel c1 as extras.
		TestSupport.row(list, 0).findViewById(R.id.item_news_layout).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("n101", ((News) intent.getSerializableExtra("news1")).getNewId());
		assertEquals("c1", ((Channel) intent.getSerializableExtra("channel")).getChannelId());

		// Row 2 has no video, so no screen starts and a data-error toast is shown.
		TestSupport.row(list, 2).findViewById(R.id.item_news_layout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchingToAChannelWithCachedRowsShowsThemOffline() throws Exception {
		open("c1", "四川新闻");
		// With the backend stopped, the c2 row can only come from the database.
		NewsBackend.stop();
		// c1's rows are stored off the main thread; the table they create must exist first
		TestSupport.waitFor(() -> !DataBaseCacheFactory.getInstance(activity).getDataBaseTable(News.class).isEmpty());
		// n201 is stored under c2 by hand; setChannel then switches the same list to c2, whose
		// title row must become n201.
		DataBaseCacheFactory.getInstance(activity).insert(new Gson().fromJson(
				"{\"id\":\"n201\",\"title\":\"全国铁路元旦假期运送旅客创新高\",\"channelId\":\"c2\"}", News.class));
		((NewsListView) activity.findViewById(R.id.news_list_view)).setChannel(TestSupport.channel("c2", "国内新闻"));
		TestSupport.waitFor(() -> "全国铁路元旦假期运送旅客创新高".equals(
				((TextView) list.findViewById(R.id.item_news_title)).getText().toString()));
	}

}
