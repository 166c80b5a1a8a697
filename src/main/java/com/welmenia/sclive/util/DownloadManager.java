/*
 * Keeps one process-wide list of video downloads, backed by a database table, and runs each
 * download on a background executor that resumes from the bytes already saved. Public calls start,
 * resume, pause or delete an entry by its id. The worker writes its progress to the shared
 * DownLoad objects and persists them after every chunk. Pausing only changes the status field,
 * which the worker loop reads. The downLoadRuns list marks entries that have a job queued or
 * running, so an entry gets only one job at a time.
 */
package com.welmenia.sclive.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.api.thread.ThreadExecutorMethodCallBack;
import com.welmenia.sclive.api.thread.ThreadExecutorUtil;
import com.welmenia.sclive.model.DownLoad;
import com.welmenia.sclive.model.News;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager {

	public final static int STATUS_PENDING = 1;

	public final static int STATUS_RUNNING = 2;
	
	public final static int STATUS_PAUSED_MANUAL = 3;

	public final static int STATUS_PAUSED_ERROR = 4;
	
	public final static int STATUS_SUCCESSFUL = 5;

	/**
	 * The download failed and wouldn't succeed if retried in the same way.
	 */
	public final static int STATUS_FAILED = 6;

	private static DownloadManager manager;
	private List<DownLoad> downLoads;
	private List<DownLoad> downLoadRuns = new ArrayList<DownLoad>();
	private DataBaseCacheFactory factory;

	/**
	 * Entries that were RUNNING when loaded are changed to PAUSED_ERROR in memory, so they show up
	 * as interrupted rather than active.
	 */
	private DownloadManager(Context context) {
		factory = DataBaseCacheFactory.getInstance(context);
		downLoads = (List<DownLoad>) (List) factory.getDataBaseTable(DownLoad.class);
		for (DownLoad downLoad : downLoads) {
			if (downLoad.getStatus() == STATUS_RUNNING) {
				downLoad.setStatus(STATUS_PAUSED_ERROR);
			}
		}
	}

	/**
	 * The first caller's context is used to open the database. Later calls return the same
	 * instance whatever context they pass.
	 */
	public static DownloadManager getInstance(Context context) {
		if (manager == null) {
			manager = new DownloadManager(context);
		}
		return manager;
	}

	/**
	 * Returns 0 when a new download is created and started. Returns 1 when an entry with this news
	 * id already exists, in which case a resume is attempted. Returns 2 when the news is null or its
	 * video URL is null or empty.
	 */
	public int downFile(String path, String fileName, News news) {
		int code = 1;
		if (news != null && !TextUtils.isEmpty(news.getVideo())) {
			DownLoad downLoad = getDownLoad(news.getNewId());
			if (downLoad != null) {
				// For an existing entry, the return value stays 1 even when reDownFile starts
				// nothing, for example when the entry is already SUCCESSFUL.
				reDownFile(downLoad.getDownId());
			} else {
				downLoad = new DownLoad();
				downLoad.setDownId(news.getNewId());
				downLoad.setDownUrl(news.getVideo());
				downLoad.setPath(path);
				downLoad.setFileName(fileName);
				downLoad.setSource(news);
				downLoad.setStatus(STATUS_PENDING);
				// The row is inserted before the job starts, so the worker's later updates have a
				// stored entry to change.
				factory.insert(downLoad);
				downLoads.add(downLoad);
				downFile(downLoad);
				code = 0;
			}
		} else {
			code = 2;
		}
		return code;
	}

	/**
	 * 重新下载
	 * 
	 * @param downId
	 */
	public void reDownFile(String downId) {
		DownLoad downLoad = getDownLoad(downId);
		// This gate blocks finished and failed entries and any entry whose job is still queued or
		// running. Paused and PAUSED_ERROR entries can be resumed.
		if (downLoad != null && downLoad.getStatus() != STATUS_SUCCESSFUL && !downLoadRuns.contains(downLoad)
				&& downLoad.getStatus() !=STATUS_FAILED) {
			downFile(downLoad);
		}
	}

	/**
	 * 暂停下载
	 * 
	 * @param downId
	 */
	public void pausedDown(String downId) {
		DownLoad downLoad = getDownLoad(downId);
		if (downLoad != null && downLoad.getStatus() == STATUS_RUNNING) {
			// The worker notices this status only after it has written the next chunk, so up to
			// one 10 KB buffer may still be saved.
			downLoad.setStatus(STATUS_PAUSED_MANUAL);
		}
	}

	/**
	 * 删除下载
	 * 
	 * @param downId
	 */
	public void deleteDown(String downId) {
		DownLoad downLoad = getDownLoad(downId);
		if (downLoad != null) {
			factory.delete(downLoad);
			downLoads.remove(downLoad);
			// The file is located the same way downFileAsync builds it: external storage, then
			// path, then fileName.
			File file = new File(Environment.getExternalStorageDirectory(), downLoad.getPath() + "/" + downLoad.getFileName());
			if (file.exists()) {
				file.delete();
			}
		}
	}
	

	private DownLoad getDownLoad(String downId) {
		if (downId != null) {
			for (DownLoad downLoad : downLoads) {
				if (downId.equals(downLoad.getDownId())) {
					return downLoad;
				}
			}
		}
		return null;
	}
	private DownLoad getDownLoadUrl(String downUrl) {
		if (downUrl != null) {
			for (DownLoad downLoad : downLoads) {
				if (downUrl.equals(downLoad.getDownUrl())) {
					return downLoad;
				}
			}
		}
		return null;
	}
	public List<DownLoad> getDownLoads() {
		return downLoads;
	}

	private void downFile(final DownLoad downLoad) {
		// The entry is marked as busy before the job is submitted, and the callback unmarks it
		// when the method returns. This is what prevents reDownFile from starting a second job for
		// it.
		downLoadRuns.add(downLoad);
		ThreadExecutorUtil.getInstance().executorMethod(
				new ThreadExecutorMethodCallBack() {

					@Override
					public void callBack(String methodName, Object result) {
						downLoadRuns.remove(downLoad);
					}
				}, DownloadManager.this, "downFileAsync", downLoad);
	}

	// Invoked by name from the thread executor; resumes from the stored download size.
	protected void downFileAsync(DownLoad downLoad) {
		if (downLoad != null) {
			InputStream ins = null;
			RandomAccessFile rf = null;
			BufferedInputStream bw = null;
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					HttpURLConnection conn = (HttpURLConnection) new URL(downLoad.getDownUrl()).openConnection();
					// The Range header asks only for the bytes after those already saved. With
					// downSize 4096 the request asks for bytes=4096-.
					conn.setRequestProperty("range", "bytes=" + downLoad.getDownSize() + "-");
					conn.setConnectTimeout(10000);
					if(downLoad.getDownAllSize()==0){
						// The total size is set only on the first attempt. If the server reports
						// 10000 remaining bytes after 4096 saved, the total becomes 14096.
						downLoad.setDownAllSize(downLoad.getDownSize()+conn.getContentLength());
					}
					ins = conn.getInputStream();
					File filePath = new File(Environment.getExternalStorageDirectory(), downLoad.getPath());
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					File file = new File(Environment.getExternalStorageDirectory(), downLoad.getPath() + "/" + downLoad.getFileName());
					if (!file.exists()) {
						file.createNewFile();
					}
					rf = new RandomAccessFile(file, "rw");
					bw = new BufferedInputStream(ins);
					// Seeking to the saved size appends new bytes after the existing data instead
					// of overwriting it.
					rf.seek(downLoad.getDownSize());
					byte[] buffer = new byte[1024 * 10];
					int len = 0;
					downLoad.setStatus(STATUS_RUNNING);
					factory.update(downLoad);
					while ((len = bw.read(buffer)) != -1) {
						rf.write(buffer, 0, len);
						downLoad.setDownSize(downLoad.getDownSize() + len);
						// Progress is stored after every chunk, so an interrupted download can
						// resume from the last saved byte count.
						factory.update(downLoad);
						if (downLoad.getStatus() == STATUS_PAUSED_MANUAL) {
							break;
						}
					}
					// Only a loop that reached the end of the stream while still RUNNING counts as
					// finished. A manual pause keeps its status.
					if (downLoad.getStatus() == STATUS_RUNNING) {
						downLoad.setStatus(STATUS_SUCCESSFUL);
					}
					factory.update(downLoad);
				} else {
					downLoad.setStatus(STATUS_PAUSED_ERROR);
					factory.update(downLoad);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception leaves the entry as PAUSED_ERROR, which reDownFile will retry from
				// the saved offset.
				downLoad.setStatus(STATUS_PAUSED_ERROR);
				factory.update(downLoad);
			}finally{
				try {
					if(rf!=null){
						rf.close();
					}
					if(bw!=null){
						bw.close();
					}
					if(ins!=null){
						ins.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
