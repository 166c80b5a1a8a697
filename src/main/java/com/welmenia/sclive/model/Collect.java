package com.welmenia.sclive.model;

import com.welmenia.sclive.api.database.DataBaseTable;
import com.welmenia.sclive.api.database.DataBaseTableColumn;

/**
 * 收藏: keyed by the news id; the News lives in its own table (News_Collect).
 */
@DataBaseTable(ColumnPick = DataBaseTable.ColumnPick_All)
public class Collect {
	// 收藏Id, 即新闻Id
	@DataBaseTableColumn(Length = 40, PrimaryKey = true)
	private String collectId;
	// 收藏的新闻
	@DataBaseTableColumn(Binding = true)
	private News collectNew;
	// 收藏时间
	private long collectTime;

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public News getCollectNew() {
		return collectNew;
	}

	public void setCollectNew(News collectNew) {
		this.collectNew = collectNew;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

}
