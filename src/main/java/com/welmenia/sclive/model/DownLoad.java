/*
 * Records one downloaded news item: where its file comes from and where it is saved, the News it
 * belongs to, and its progress. Every field is picked, so status, downSize and downAllSize are
 * stored even without a column annotation. The bound News is kept apart from the News table, so
 * clearing that table leaves it readable.
 */
package com.welmenia.sclive.model;

import com.welmenia.sclive.api.database.DataBaseTable;
import com.welmenia.sclive.api.database.DataBaseTableColumn;

/**
 * 下载: keyed by the news id; the News lives in its own table (News_DownLoad). status holds one
 * of DownloadManager's STATUS_* values.
 */
@DataBaseTable(ColumnPick = DataBaseTable.ColumnPick_All)
public class DownLoad {
	// 下载Id, 即新闻Id
	@DataBaseTableColumn(Length = 40, PrimaryKey = true)
	private String downId;
	// 下载地址
	@DataBaseTableColumn(Length = 500)
	private String downUrl;
	// 保存路径, 相对于外部存储
	@DataBaseTableColumn(Length = 200)
	private String path;
	// 文件名
	@DataBaseTableColumn(Length = 200)
	private String fileName;
	// 下载的新闻
	@DataBaseTableColumn(Binding = true)
	private News source;
	// 下载状态
	private int status;
	// 已下载大小
	private long downSize;
	// 文件总大小
	private long downAllSize;

	/**
	 * Holds the same value as the bound News's id, so there is at most one download row per news
	 * item.
	 */
	public String getDownId() {
		return downId;
	}

	public void setDownId(String downId) {
		this.downId = downId;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public News getSource() {
		return source;
	}

	public void setSource(News source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Received and total sizes are kept as two separate columns; no ratio is stored.
	 */
	public long getDownSize() {
		return downSize;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}

	public long getDownAllSize() {
		return downAllSize;
	}

	public void setDownAllSize(long downAllSize) {
		this.downAllSize = downAllSize;
	}

}
