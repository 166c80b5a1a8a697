/*
 * Tests DataBaseCacheFactory's reflective mapping under Robolectric: bound News copies that
 * outlive the News table, list inserts through the asynchronous path, boxed and list field types,
 * and autoincrement keys. News and Channel objects are built by Gson from inline JSON, as the
 * app's responses would be. Note is a table class that exists only in these tests.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.api.database.DataBaseDaoAsyncCallBack;
import com.welmenia.sclive.api.database.DataBaseTable;
import com.welmenia.sclive.api.database.DataBaseTableColumn;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.model.Collect;
import com.welmenia.sclive.model.DownLoad;
import com.welmenia.sclive.model.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

	private DataBaseCacheFactory factory;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		factory = DataBaseCacheFactory.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * id and title are put into the JSON text unescaped, so they must hold no quotes or
	 * backslashes; every item gets channel c1, a video URL and the time 2015/01/02 10:00.
	 */
	static News news(String id, String title) {
		News news = new Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"" + title
				+ "\",\"video\":\"http://localhost/video/" + id + ".mp4\",\"channelId\":\"c1\",\"time\":\"2015/01/02 10:00\"}",
				News.class);
		return news;
	}

	@Test
	public void collectAndDownloadKeepTheirNewsWhenTheNewsTableIsCleared() {
		// This News row goes into the News table; the copy bound to the favourite is stored apart
		// from it.
		factory.insert(news("n1", "头条"));
		Collect collect = new Collect();
		collect.setCollectId("n1");
		collect.setCollectNew(news("n1", "头条"));
		collect.setCollectTime(1420164000000L);
		factory.insert(collect);
		DownLoad downLoad = new DownLoad();
		downLoad.setDownId("n2");
		downLoad.setSource(news("n2", "要闻"));
		downLoad.setStatus(5);
		downLoad.setDownAllSize(12345L);
		factory.insert(downLoad);

		// Only the News table is cleared; the bound copies held for Collect and DownLoad must
		// still load.
		factory.deleteAll(News.class);

		assertNull(factory.getDataBaseTable("n1", News.class));
		Collect readCollect = (Collect) factory.getDataBaseTable("n1", Collect.class);
		assertEquals("头条", readCollect.getCollectNew().getTitle());
		DownLoad readDown = (DownLoad) factory.getDataBaseTable("n2", DownLoad.class);
		assertEquals("要闻", readDown.getSource().getTitle());
		assertEquals(5, readDown.getStatus());
		assertEquals(12345L, readDown.getDownAllSize());
	}

	@Test
	public void insertAsyncOfAListStoresEveryChannel() throws Exception {
		List<Channel> channels = new ArrayList<Channel>();
		for (int i = 1; i <= 3; i++) {
			channels.add(new Gson().fromJson("{\"channelId\":\"c" + i + "\",\"channelName\":\"频道" + i + "\"}", Channel.class));
		}
		// The casts select the overload taking a callback and one Object, and the list is stored
		// as one row per channel. With a null callback there is no notice, so the test polls for
		// the three rows.
		factory.insertAsync((DataBaseDaoAsyncCallBack) null, (Object) channels);
		TestSupport.waitFor(() -> factory.getDataBaseTable(Channel.class).size() == 3);
		assertEquals("频道2", ((Channel) factory.getDataBaseTable("c2", Channel.class)).getChannelName());
	}

	/** A table with the field types that the app's own tables do not use. */
	@DataBaseTable
	public static class Note {
		/**
		 * noteId stays 0 in each new Note; the database assigns the key.
		 */
		@DataBaseTableColumn(PrimaryKey = true, PrimaryKeyAutoincrement = true)
		private int noteId;
		private Integer count;
		private Character mark;
		private Long stamp;
		private List<String> tags;
	}

	@Test
	public void boxedFieldsAndAStringListReadBackAsSaved() {
		Note note = new Note();
		note.count = 7;
		note.mark = 'x';
		note.tags = Arrays.asList("成都", "熊猫");
		factory.insert(note);
		List<Object> notes = factory.getDataBaseTable(Note.class);
		assertEquals(1, notes.size());
		Note read = (Note) notes.get(0);
		assertEquals(Integer.valueOf(7), read.count);
		assertEquals(Character.valueOf('x'), read.mark);
		// A null wrapper field reads back as null, not 0.
		assertNull(read.stamp);
		// A list of strings comes back with its items in their original order.
		assertEquals(Arrays.asList("成都", "熊猫"), read.tags);
	}

	@Test
	public void newRowsWithAnAutoincrementKeyEachGetTheirOwn() {
		for (int i = 1; i <= 2; i++) {
			Note note = new Note();
			note.count = i;
			note.stamp = 1420164000000L;
			factory.insert(note);
		}
		List<Object> notes = factory.getDataBaseTable(Note.class);
		assertEquals(2, notes.size());
		// Two inserts with key 0 both stay as rows with distinct ids, rather than the second
		// replacing the first.
		assertTrue(((Note) notes.get(0)).noteId != ((Note) notes.get(1)).noteId);
	}

}
