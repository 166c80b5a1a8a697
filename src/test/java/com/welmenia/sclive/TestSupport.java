package com.welmenia.sclive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welmenia.sclive.player.SysVideoPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: the app keeps its singletons in static fields, which outlive a Robolectric test;
 * reset() gives each test a new database, download manager and image cache.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void reset() throws Exception {
		set("com.welmenia.sclive.api.database.DataBaseDao", "dataBaseDao", null);
		set("com.welmenia.sclive.api.database.DataBaseCacheFactory", "cacheFactory", null);
		set("com.welmenia.sclive.api.database.DataBaseCacheFactory", "DB_NAME", "DataBaseCache");
		set("com.welmenia.sclive.api.database.DataBaseCacheFactory", "VERSION", 4);
		set("com.welmenia.sclive.util.DownloadManager", "manager", null);
		set("com.welmenia.sclive.util.ImageCacheUtil", "imageCacheUtil", null);
		SysVideoPlayer.release();
	}

	private static void set(String className, String fieldName, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

}
