/*
 * Tests video downloads against a local news backend: starting them from the detail screen and
 * from list rows, resuming a paused one, and the cache screen that lists running and finished
 * items. Each test starts from TestSupport.reset with external storage mounted, so files land
 * under SCTVnews/down on the shadow external storage. Results are read both from disk through file
 * and from the DownLoad rows in the database through stored. Background work is awaited with
 * TestSupport.waitFor, for example until a row's status becomes STATUS_SUCCESSFUL. pausedDownload
 * seeds the state several tests share: a partly written file and a paused database row that
 * matches it.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.NewsBackend;

import com.welmenia.sclive.activity.CacheActivity;
import com.welmenia.sclive.activity.NewsDetailsActivity;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.DownLoad;
import com.welmenia.sclive.model.News;
import com.welmenia.sclive.util.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Database cache of the application, taken after TestSupport.reset; used to seed DownLoad rows
	 * and to read them back.
	 */
	private DataBaseCacheFactory factory;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		factory = DataBaseCacheFactory.getInstance(RuntimeEnvironment.getApplication());
		NewsBackend.start(80, null);
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	/**
	 * Fetches the video bytes straight from the backend, giving the exact content a finished
	 * download must equal.
	 */
	private static byte[] video(String id) throws Exception {
		try (InputStream in = new URL("http://localhost/video/" + id + ".mp4").openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Where a download with the given title is written: the SCTVnews/down folder that
	 * pausedDownload records as its path, with the title plus .mp4 as the file name.
	 */
	private static File file(String title) {
		return new File(Environment.getExternalStorageDirectory(), "SCTVnews/down/" + title + ".mp4");
	}

	/**
	 * waitFor calls this repeatedly to see the status and sizes change while the download runs in
	 * the background.
	 */
	private DownLoad stored(String id) {
		return (DownLoad) factory.getDataBaseTable(id, DownLoad.class);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A download of n101 paused after 30000 bytes, which the file holds as zeros. */
	private byte[] pausedDownload() throws Exception {
		byte[] whole = video("n101");
		File file = file("成都地铁");
		file.getParentFile().mkdirs();
		// The first 30000 bytes are zeros, not real video, so a later check can tell that a resume
		// kept them and only appended the rest.
		Files.write(file.toPath(), new byte[30000]);
		DownLoad downLoad = new DownLoad();
		downLoad.setDownId("n101");
		downLoad.setDownUrl("http://localhost/video/n101.mp4");
		downLoad.setPath("SCTVnews/down");
		downLoad.setFileName("成都地铁.mp4");
		downLoad.setSource(DataBaseTest.news("n101", "成都地铁"));
		downLoad.setStatus(DownloadManager.STATUS_PAUSED_MANUAL);
		// The saved size equals the file length, which is where a resume is expected to continue;
		// the full size is the real video length.
		downLoad.setDownSize(30000);
		downLoad.setDownAllSize(whole.length);
		factory.insert(downLoad);
		return whole;
	}

	@Test
	public void detailDownloadQueuesTheVideoWritesItAndMarksItFinished() throws Exception {
		News news = NewsDetailsActivityTest.news("n104", "新年第一天大熊猫基地游客爆满");
		NewsDetailsActivity detail = NewsDetailsActivityTest.open(news).get();
		// A first click queues the download and swaps the button background; a second click on the
		// same news is refused with a different toast.
		detail.findViewById(R.id.item_news_down).performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.v1_download_have, shadowOf(detail.findViewById(R.id.item_news_down).getBackground()).getCreatedFromResId());
		detail.findViewById(R.id.item_news_down).performClick();
		assertEquals("请不要重复下载", ShadowToast.getTextOfLatestToast());

		// File and sizes are compared only after the status reaches STATUS_SUCCESSFUL, because the
		// download runs off the main thread.
		TestSupport.waitFor(() -> stored("n104").getStatus() == DownloadManager.STATUS_SUCCESSFUL);
		assertArrayEquals(video("n104"), Files.readAllBytes(file("新年第一天大熊猫基地游客爆满").toPath()));
		assertEquals(video("n104").length, stored("n104").getDownSize());
		assertEquals(video("n104").length, stored("n104").getDownAllSize());

		// The same news with no video and a new id is passed straight to downFile, whose result
		// code for that case is 2.
		news.setVideo(null);
		news.setNewId("n105");
		assertEquals(2, DownloadManager.getInstance(detail).downFile("SCTVnews/down", "x.mp4", news));
	}

	@Test
	public void rowDownloadQueuesAVideoAndSaysWhenThereIsNone() throws Exception {
		// In channel c1, row 1 has a video and row 2 has none, so the two clicks get different
		// toasts.
		ListView list = TestSupport.newsList("c1", "四川新闻").findViewById(R.id.view_news_list_pl);
		View button = TestSupport.row(list, 1).findViewById(R.id.item_news_down);
		button.performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.v1_download_have, shadowOf(button.getBackground()).getCreatedFromResId());
		TestSupport.row(list, 2).findViewById(R.id.item_news_down).performClick();
		assertEquals("没有找到下载地址", ShadowToast.getTextOfLatestToast());
		// The row's download counts as done once its file reaches the length of the n102 video
		// from the backend.
		TestSupport.waitFor(() -> file("四川多地迎来今冬第一场雪").length() == video("n102").length);
	}

	@Test
	public void pausedDownloadResumesFromItsSavedSize() throws Exception {
		byte[] whole = pausedDownload();
		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		cache.findViewById(R.id.cache_left).performClick();
		TestSupport.waitFor(() -> stored("n101").getStatus() == DownloadManager.STATUS_SUCCESSFUL);
		byte[] written = Files.readAllBytes(file("成都地铁").toPath());
		// The zeros in the first 30000 bytes survive, and the rest equals the video from byte
		// 30000 on, so the download resumed at its saved size instead of starting over.
		assertArrayEquals(new byte[30000], Arrays.copyOf(written, 30000));
		assertArrayEquals(Arrays.copyOfRange(whole, 30000, whole.length), Arrays.copyOfRange(written, 30000, written.length));
	}

	@Test
	public void cacheScreenShowsItsSectionsAndEmptyRows() {
		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		ListView list = cache.findViewById(R.id.cache_list);
		// With no downloads the adapter still has two rows, one per section, each showing its own
		// empty text.
		assertEquals(2, list.getAdapter().getCount());
		View running = list.getAdapter().getView(0, null, list);
		assertEquals("正在下载", text(running, R.id.cache_head));
		assertEquals("当前没有正在下载的内容", text(running, R.id.cache_none));
		assertEquals("当前没有已完成的内容", text(list.getAdapter().getView(1, null, list), R.id.cache_none));
	}

	/**
	 * Counts live threads that are inside a method named detection; this is used as the mark of
	 * the cache screen's reload thread.
	 */
	private static long reloadThreads() {
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("detection"))).count();
	}

	@Test
	public void closedCacheScreenStopsItsReloadThread() throws Exception {
		// The count is taken first, so the test measures only the thread this screen adds and then
		// removes.
		long before = reloadThreads();
		ActivityController<CacheActivity> cache = Robolectric.buildActivity(CacheActivity.class).setup();
		TestSupport.waitFor(() -> reloadThreads() == before + 1);
		cache.destroy();
		TestSupport.waitFor(() -> reloadThreads() == before);
	}

	@Test
	public void rowButtonResumesAPausedItemWhichMovesToFinished() throws Exception {
		pausedDownload();
		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		ListView list = cache.findViewById(R.id.cache_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// 30000 bytes is 30000 / 1024 = 29.30 KB, and the whole video shows as 64.00 KB; 30000 of
		// about 65536 bytes is 45.8 percent, which the progress bar shows as 45.
		assertEquals("29.30 KB / 64.00 KB", text(row, R.id.cache_size));
		assertEquals(45, ((ProgressBar) row.findViewById(R.id.cache_progress)).getProgress());
		assertEquals(R.drawable.v1_down_stop, shadowOf(row.findViewById(R.id.cache_operate).getBackground()).getCreatedFromResId());

		// The row's operate button resumes the download; once it finishes, the item leaves section
		// 0, which then shows its empty text, and section 1 shows the finished size.
		row.findViewById(R.id.cache_operate).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2
				&& "大小：64.00 KB".equals(text(list.getAdapter().getView(1, null, list), R.id.cache_size)));
		assertEquals("当前没有正在下载的内容", text(list.getAdapter().getView(0, null, list), R.id.cache_none));
	}

	@Test
	public void editModeDeletesTheChosenEntriesAndTheirFiles() throws Exception {
		pausedDownload();
		// A copy of the paused row under id n102 with another file name gives the screen two
		// entries, and only the first of them owns the file that file() finds for the n101 title.
		DownLoad other = stored("n101");
		other.setDownId("n102");
		other.setFileName("四川多地.mp4");
		factory.insert(other);
		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		ListView list = cache.findViewById(R.id.cache_list);
		cache.findViewById(R.id.title_right_tv).performClick();
		assertEquals("取消", ((TextView) cache.findViewById(R.id.title_right_tv)).getText().toString());
		// Runs the main-looper tasks due within the next 700 ms, so the bottom buttons show their
		// edit-mode labels before they are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("全部选中", ((TextView) cache.findViewById(R.id.cache_left)).getText().toString());
		assertEquals("全部删除", ((TextView) cache.findViewById(R.id.cache_right)).getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.cache_choose).getVisibility());
		// Choosing row 0 and pressing cache_right deletes that entry's file and its database row,
		// leaving only the n102 copy.
		row.findViewById(R.id.cache_choose).performClick();
		cache.findViewById(R.id.cache_right).performClick();
		assertFalse(file("成都地铁").exists());
		assertEquals(1, factory.getDataBaseTable(DownLoad.class).size());
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// In edit mode cache_left selects every remaining row, which shows the chosen background
		// on row 0.
		cache.findViewById(R.id.cache_left).performClick();
		assertEquals(R.drawable.v1_cache_d_choose,
				shadowOf(list.getAdapter().getView(0, null, list).findViewById(R.id.cache_choose).getBackground()).getCreatedFromResId());
	}

	@Test
	public void finishedItemOpensItsDetailWhichPlaysTheFile() throws Exception {
		factory.insert(TestSupport.channel("c1", "四川新闻"));
		pausedDownload();
		// reDownFile finishes the paused n101 download without going through the cache screen, so
		// the screen opens with the item already in section 1.
		DownloadManager.getInstance(RuntimeEnvironment.getApplication()).reDownFile("n101");
		TestSupport.waitFor(() -> stored("n101").getStatus() == DownloadManager.STATUS_SUCCESSFUL);
		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		ListView list = cache.findViewById(R.id.cache_list);
		list.getAdapter().getView(1, null, list).findViewById(R.id.cache_item_layout).performClick();
		Intent intent = shadowOf(cache).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());

		String path = file("成都地铁").getPath();
		// The shadow media player plays only sources registered with media info; here that is the
		// downloaded file's path, 1000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
		NewsDetailsActivityTest.waitForPlaying(path);
		assertTrue(TestSupport.player().isPlaying());
	}

}
