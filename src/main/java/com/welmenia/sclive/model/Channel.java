/*
 * Holds one news channel as read from the server and cached as a row of the Channel table, keyed
 * by the channel id, with column lengths set by the annotations.
 */
package com.welmenia.sclive.model;

import com.welmenia.sclive.api.database.DataBaseTable;
import com.welmenia.sclive.api.database.DataBaseTableColumn;

import java.io.Serializable;

/**
 * 频道: every declared field is a column of the Channel table.
 */
@DataBaseTable(ColumnPick = DataBaseTable.ColumnPick_All)
public class Channel implements Serializable {
	// 频道Id
	@DataBaseTableColumn(Length = 40, PrimaryKey = true)
	private String channelId;
	// 频道名称
	@DataBaseTableColumn(Length = 50)
	private String channelName;
	// 频道新闻列表url
	@DataBaseTableColumn(Length = 500)
	private String channelUrl;
	// 频道图标
	@DataBaseTableColumn(Length = 500)
	private String channelLogo;

	/**
	 * There are no setters, so the fields are filled by reflection, as Gson does when parsing
	 * channel JSON.
	 */
	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelUrl() {
		return channelUrl;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

}
