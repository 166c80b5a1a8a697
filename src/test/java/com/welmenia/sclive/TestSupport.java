package com.welmenia.sclive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welmenia.sclive.activity.NewsListActivity;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.player.SysVideoPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Test helper: the app keeps its singletons in static fields, which outlive a Robolectric test;
 * reset() gives each test a new database, download manager and image cache.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Clears each cached singleton, and restores the database name and version, so no test sees
	 * another's state.
	 */
	public static void reset() throws Exception {
		set("com.welmenia.sclive.api.database.DataBaseDao", "dataBaseDao", null);
		set("com.welmenia.sclive.api.database.DataBaseCacheFactory", "cacheFactory", null);
		set("com.welmenia.sclive.api.database.DataBaseCacheFactory", "DB_NAME", "DataBaseCache");
		set("com.welmenia.sclive.api.database.DataBaseCacheFactory", "VERSION", 4);
		set("com.welmenia.sclive.util.DownloadManager", "manager", null);
		set("com.welmenia.sclive.util.ImageCacheUtil", "imageCacheUtil", null);
		// Also drops the media player that SysVideoPlayer shares across tests.
		SysVideoPlayer.release();
	}

	/** A channel as the backend's stand-in (on this machine) lists it. */
	public static Channel channel(String id, String name) {
		// The JSON is built by concatenation, so id and name must not contain quotes or
		// backslashes.
		return new Gson().fromJson("{\"channelId\":\"" + id + "\",\"channelName\":\"" + name
				+ "\",\"channelUrl\":\"http://localhost/channel/" + id + ".json\",\"channelLogo\":\"http://localhost/image/logo_"
				+ id + ".png\"}", Channel.class);
	}

	public static ArrayList<Channel> channels() {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		channels.add(channel("c1", "四川新闻"));
		channels.add(channel("c2", "国内新闻"));
		channels.add(channel("c3", "国际新闻"));
		return channels;
	}

	/** A channel's news list, once its first page is shown. */
	public static NewsListActivity newsList(String id, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class);
		intent.putExtra("channel", channel(id, name));
		NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.view_news_list_pl);
		// Returns only once the first page has rows.
		waitFor(() -> rows(list) > 0);
		return activity;
	}

	/** The number of data rows of a list with headers and footers. */
	public static int rows(ListView list) {
		// For example, 17 adapter items with 1 header and 1 footer give 15 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A new view of a data row, bound with the adapter's listeners and tags. */
	public static View row(ListView list, int index) {
		// index counts data rows only; the header views are added to get the adapter position.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** The player that SysVideoPlayer shares, or null. */
	public static MediaPlayer player() throws Exception {
		Field field = SysVideoPlayer.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		// A static field, read with a null receiver. It is null while no player exists.
		return (MediaPlayer) field.get(null);
	}

	private static void set(String className, String fieldName, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		// The fields are static, so the receiver is null.
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 10000);
	}

	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Each pass runs the main-thread tasks that are due, while background threads keep
			// working.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that becomes true on
			// the last pass still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Pauses 20 ms between checks.
			Thread.sleep(20);
		}
	}

}
