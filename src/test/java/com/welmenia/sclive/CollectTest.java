/*
 * Drives the favourites feature through its screens under Robolectric: the collect button on a
 * news row and on the detail page, CollectActivity's edit mode with select-all and delete, and
 * opening a favourite's detail. Each test reads results back from the DataBaseCacheFactory cache
 * and from the drawable resource ids behind the views' backgrounds. The local news backend is
 * stopped after each test.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.NewsBackend;

import com.welmenia.sclive.activity.CollectActivity;
import com.welmenia.sclive.activity.NewsDetailsActivity;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.Collect;
import com.welmenia.sclive.model.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	private DataBaseCacheFactory factory;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		factory = DataBaseCacheFactory.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Runs after every test, including the ones that never started the backend.
		NewsBackend.stop();
	}

	/**
	 * Keys the favourite by the news id, as the app does; collectTime is left at 0.
	 */
	private void collect(News news) {
		Collect collect = new Collect();
		collect.setCollectId(news.getNewId());
		collect.setCollectNew(news);
		factory.insert(collect);
	}

	/**
	 * The resource id the view's background drawable was created from, which tells the checked and
	 * unchecked images apart.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowAndDetailCollectOnceAndWarnOnTheSecondPress() throws Exception {
		// Serves the news list the first screen loads; its row 0 is the item n101.
		NewsBackend.start(80, null);
		ListView list = TestSupport.newsList("c1", "四川新闻").findViewById(R.id.view_news_list_pl);
		TextView button = TestSupport.row(list, 0).findViewById(R.id.item_news_collect);
		assertEquals(R.drawable.v1_collect_no, background(button));
		// The first press stores the favourite, shows the confirmation and swaps the icon.
		button.performClick();
		assertEquals("已添加收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.v1_collect_have, background(button));
		assertEquals("成都地铁新线路今日开通运营", ((Collect) factory.getDataBaseTable("n101", Collect.class)).getCollectNew().getTitle());
		// A second press finds the existing row and only warns.
		button.performClick();
		assertEquals("请不要重复收藏", ShadowToast.getTextOfLatestToast());

		// The detail page's button writes to the same table, giving two favourites in all.
		NewsDetailsActivity detail = NewsDetailsActivityTest.open(NewsDetailsActivityTest.news("n102", "四川多地迎来今冬第一场雪")).get();
		detail.findViewById(R.id.item_news_collect).performClick();
		assertEquals("已添加收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.v1_collect_have, background(detail.findViewById(R.id.item_news_collect)));
		assertEquals(2, factory.getDataBaseTable(Collect.class).size());
	}

	@Test
	public void editSelectsAllOrSomeAndDeletesThem() {
		collect(DataBaseTest.news("n1", "第一条"));
		collect(DataBaseTest.news("n2", "第二条"));
		collect(DataBaseTest.news("n3", "第三条"));
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.collect_list);
		View bottom = (View) activity.findViewById(R.id.collect_left).getParent();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("第二条", ((TextView) row.findViewById(R.id.collect_title)).getText().toString());
		// The time column shows the news time from DataBaseTest.news, not collectTime.
		assertEquals("2015/01/02 10:00", ((TextView) row.findViewById(R.id.collect_size)).getText().toString());
		// The edit bar and the check boxes stay hidden until edit mode is entered.
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.collect_choose).getVisibility());

		TextView edit = activity.findViewById(R.id.title_right_tv);
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// The row is fetched again because the earlier one was built before the edit toggle.
		row = list.getAdapter().getView(1, null, list);
		ImageView check = row.findViewById(R.id.collect_choose);
		assertEquals(View.VISIBLE, check.getVisibility());

		// collect_left selects every row; pressing it again clears them all.
		activity.findViewById(R.id.collect_left).performClick();
		assertEquals(R.drawable.v1_cache_d_choose, background(list.getAdapter().getView(0, null, list).findViewById(R.id.collect_choose)));
		activity.findViewById(R.id.collect_left).performClick();
		assertEquals(R.drawable.v1_cache_d_normal, background(list.getAdapter().getView(0, null, list).findViewById(R.id.collect_choose)));

		// Selecting only row 1 (n2) and deleting removes it from both the list and the table,
		// leaving n1 and n3.
		check.performClick();
		assertEquals(R.drawable.v1_cache_d_choose, background(check));
		activity.findViewById(R.id.collect_right).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertNull(factory.getDataBaseTable("n2", Collect.class));
		assertEquals(2, factory.getDataBaseTable(Collect.class).size());

		// Leaving edit mode hides the bar and restores the button text.
		edit.performClick();
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals("编辑", edit.getText().toString());
	}

	@Test
	public void favouriteOpensItsDetailOnlyWithAKnownChannelAndAVideo() {
		// Only channel c1 is known; every helper news item belongs to c1 unless changed.
		factory.insert(TestSupport.channel("c1", "四川新闻"));
		collect(DataBaseTest.news("n1", "有频道"));
		News noChannel = DataBaseTest.news("n2", "无频道");
		noChannel.setChannelId("c9");
		collect(noChannel);
		News noVideo = DataBaseTest.news("n3", "无视频");
		noVideo.setVideo(null);
		collect(noVideo);
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.collect_list);

		list.getAdapter().getView(0, null, list).findViewById(R.id.collect_item_layout).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The detail page receives the News under the extra "news1".
		assertEquals("n1", ((News) intent.getSerializableExtra("news1")).getNewId());

		list.getAdapter().getView(1, null, list).findViewById(R.id.collect_item_layout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A favourite from an unknown channel opens nothing and shows an error toast.
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());

		list.getAdapter().getView(2, null, list).findViewById(R.id.collect_item_layout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The favourite without a video opens nothing either; the test counts two toasts in total
		// over the three taps.
		assertEquals(2, ShadowToast.shownToastCount());
	}

}
