/*
 * Checks how the splash screen gets its channel list before opening MainActivity. The list comes
 * from the local backend, from the channel cache when the request fails, or not at all. Each test
 * resets the app's singletons and stops the backend afterwards. Tests that do not start the
 * backend make the channel request fail. The screen's outcome is read through Robolectric: the
 * next started activity, the toast text and isFinishing().
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.welmenia.sclive.activity.MainActivity;
import com.welmenia.sclive.activity.WelcomeActivity;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.Channel;

import backend.NewsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	@Test
	public void channelsFromTheServerOpenMainAfterTheSplash() throws Exception {
		// Started with no data file, the backend answers with the three channels expected below.
		NewsBackend.start(80, null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		long start = System.currentTimeMillis();
		TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		// The main screen is started only after the splash has lasted at least 1900 ms.
		assertTrue(System.currentTimeMillis() - start >= 1900);

		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The channels reach MainActivity as a serializable extra, in the server's order.
		List<Channel> channels = (List<Channel>) intent.getSerializableExtra("channels");
		assertEquals(3, channels.size());
		assertEquals("四川新闻", channels.get(0).getChannelName());
		assertTrue(welcome.isFinishing());
		DataBaseCacheFactory factory = DataBaseCacheFactory.getInstance(welcome);
		// The database is written off the main thread, so the test polls until the three channels
		// are cached.
		TestSupport.waitFor(() -> factory.getDataBaseTable(Channel.class).size() == 3);
	}

	@Test
	public void failedRequestUsesTheCachedChannels() throws Exception {
		DataBaseCacheFactory factory = DataBaseCacheFactory.getInstance(RuntimeEnvironment.getApplication());
		// A channel cached before launch. With no backend running the request fails, and this
		// cached entry is sent to MainActivity instead.
		factory.insert(new Gson().fromJson("{\"channelId\":\"c9\",\"channelName\":\"缓存频道\"}", Channel.class));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		List<Channel> channels = (List<Channel>) shadowOf(welcome).getNextStartedActivity().getSerializableExtra("channels");
		assertEquals("缓存频道", channels.get(0).getChannelName());
	}

	@Test
	public void failedRequestWithNothingCachedSaysTheListIsEmpty() throws Exception {
		// No backend and an empty cache: the screen shows the toast and finishes without starting
		// MainActivity.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.waitFor(() -> welcome.isFinishing());
		assertEquals("频道列表为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(welcome).peekNextStartedActivity());
	}

	@Test
	public void aChannelListWithNoChannelIsRetriedFiveTimesThenGivenUp() throws Exception {
		// An empty data file gives a channel list with no channel. The wait allows 30 seconds for
		// the retries.
		NewsBackend.start(80, File.createTempFile("news", ".txt").getPath());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.waitFor(() -> welcome.isFinishing(), 30000);
		assertEquals("获取频道信息失败", ShadowToast.getTextOfLatestToast());
		// Six hits: the first request plus five retries, after which the screen gives up.
		assertEquals(6, NewsBackend.hits("/getChannel.json"));
	}

}
