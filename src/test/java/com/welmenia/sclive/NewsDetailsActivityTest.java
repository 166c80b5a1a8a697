/*
 * Covers the news detail screen: playing a news video, related news, a detail opened from a pushed
 * url, fullscreen and the back key, and failed or videoless requests. Its static helpers are also
 * used by other tests. news builds a News from JSON for the backend's ids, video registers that
 * video with the shadow media player, open starts the screen with a news and channel c1, and
 * waitForPlaying polls until the current player plays a given source.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.NewsBackend;

import com.google.gson.Gson;
import com.welmenia.sclive.activity.NewsDetailsActivity;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		NewsBackend.start(80, null);
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	/**
	 * The shadow player prepares only registered sources, so each video url gets media info, 10000
	 * ms long with no preparation delay, before a screen can play it.
	 */
	static String video(String id) {
		String url = "http://localhost/video/" + id + ".mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		return url;
	}

	/**
	 * Gson fills the News from JSON keys such as id, video and url; building the JSON calls
	 * video(id), so every news made here can be played.
	 */
	static News news(String id, String title) {
		return new Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"time\":\"2015/01/02 10:00\","
				+ "\"channelId\":\"c1\",\"url\":\"http://localhost/news/" + id + ".json\",\"video\":\"" + video(id) + "\"}",
				News.class);
	}

	static ActivityController<NewsDetailsActivity> open(News news) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class);
		// news1 and channel are the extras the detail screen reads; channel c1 supplies the
		// category text that the tests check.
		intent.putExtra("news1", news);
		intent.putExtra("channel", TestSupport.channel("c1", "四川新闻"));
		return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
	}

	static void waitForPlaying(String source) throws Exception {
		TestSupport.waitFor(() -> {
			MediaPlayer player = TestSupport.player();
			// Both checks are needed: a player can exist before it plays, and the source tells
			// which video it is.
			return player != null && player.isPlaying()
					&& shadowOf(player).getDataSource().equals(DataSource.toDataSource(source));
		});
	}

	private static String text(NewsDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void newsItemPlaysItsVideoAndShowsItsRelatedNews() throws Exception {
		NewsDetailsActivity activity = open(news("n101", "成都地铁新线路今日开通运营")).get();
		assertEquals("成都地铁新线路今日开通运营", text(activity, R.id.item_news_title));
		assertEquals("2015/01/02 10:00", text(activity, R.id.item_news_date));
		assertEquals("四川新闻", text(activity, R.id.item_news_category));
		waitForPlaying("http://localhost/video/n101.mp4");

		ViewGroup related = activity.findViewById(R.id.related_news_layout);
		// Six related rows arrive from the backend; clicking the first one opens n102 in a new
		// detail screen and finishes this one.
		TestSupport.waitFor(() -> related.getChildCount() == 6);
		assertEquals("四川多地迎来今冬第一场雪", ((TextView) related.getChildAt(0).findViewById(R.id.relate_title)).getText());
		related.getChildAt(0).findViewById(R.id.collect_item_layout).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("n102", ((News) next.getSerializableExtra("news1")).getNewId());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushedUrlAsksForTheDetailAndPlaysItsVideo() throws Exception {
		String video = video("n202");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class);
		// Only a url is given, so the title and the video come from the backend's answer for n202.
		intent.putExtra("url", "http://localhost/news/n202.json");
		NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		waitForPlaying(video);
		assertEquals("北京新年首场雪景", text(activity, R.id.item_news_title));
		assertEquals("推送详情", text(activity, R.id.title_mid_tv));
	}

	@Test
	public void fullscreenTurnsToThePlayerAloneAndBackExitsOnTheSecondPress() throws Exception {
		ActivityController<NewsDetailsActivity> controller = open(news("n101", "成都地铁新线路今日开通运营"));
		controller.get().findViewById(R.id.player_button_ratio).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());

		// Robolectric does not rotate by itself; the landscape qualifier and a configuration
		// change apply the orientation the button requested.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		NewsDetailsActivity landscape = controller.get();
		// The landscape layout holds the player without the news text.
		assertNull(landscape.findViewById(R.id.item_news_title));
		assertTrue(landscape.findViewById(R.id.player) != null);
		// Back in landscape asks for portrait instead of leaving.
		landscape.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, landscape.getRequestedOrientation());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		NewsDetailsActivity portrait = controller.get();
		assertEquals("成都地铁新线路今日开通运营", text(portrait, R.id.item_news_title));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// In portrait the first back only shows a toast; the second finishes the screen and leaves
		// no player.
		portrait.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
		portrait.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(portrait.isFinishing());
		assertNull(TestSupport.player());
	}

	@Test
	public void failedDetailRequestShowsItsError() throws Exception {
		// zz is not an id the backend knows, so the detail request fails with an error toast.
		News unknown = new Gson().fromJson("{\"id\":\"zz\",\"title\":\"x\",\"url\":\"http://localhost/news/zz.json\",\"video\":\""
				+ video("n101") + "\"}", News.class);
		open(unknown);
		TestSupport.waitFor(() -> "新闻不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewsWithoutVideoClosesAndItsLateDetailIsCached() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class);
		intent.putExtra("news1", new Gson().fromJson("{\"id\":\"n103\",\"url\":\"http://localhost/news/n103.json\"}", News.class));
		// Only create is run; the screen finishes during it because the news has no video, yet the
		// detail request it sent still stores n103 in the database afterwards.
		NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> DataBaseCacheFactory.getInstance(activity).getDataBaseTable("n103", News.class) != null);
	}

}
