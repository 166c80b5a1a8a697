/*
 * Models a news item that the database layer stores as a table row. It is also Serializable, so it
 * can be passed as a whole object. Two identifier fields, id and newId, fill each other lazily,
 * and so do url and infourl. A getter copies the other field into its own when its own is empty,
 * so whichever field was filled still comes back.
 */
package com.welmenia.sclive.model;

import android.text.TextUtils;

import com.welmenia.sclive.api.database.DataBaseTable;
import com.welmenia.sclive.api.database.DataBaseTableColumn;

import java.io.Serializable;
import java.util.List;

/**
 * Every declared field is a column, infourl and newId too; the annotations give the key and the
 * column lengths.
 */
@DataBaseTable(ColumnPick = DataBaseTable.ColumnPick_All)
public class News implements Serializable {
	/**
	 * Primary key column; getNewId fills it from newId when it is empty.
	 */
	@DataBaseTableColumn(Length = 40, PrimaryKey = true)
	private String id;
	// 新闻的标题
	@DataBaseTableColumn(Length = 50)
	private String title;
	// 新闻的图片
	@DataBaseTableColumn(Length = 500)
	private String image;
	// 新闻的更新时间(发布时间)
	@DataBaseTableColumn(Length = 10)
	private String time;
	// 频道Id
	@DataBaseTableColumn(Length = 40)
	private String channelId;
	// 语言
	@DataBaseTableColumn(Length = 15)
	private String language;
	// 新闻url
	@DataBaseTableColumn(Length = 500)
	private String url;
	// 分享url
	@DataBaseTableColumn(Length = 500)
	private String sharedUrl;
	// 相关新闻集合
	@DataBaseTableColumn(Binding = true)
	private List<News> relateNewsList;
	// 视频url
	@DataBaseTableColumn(Length = 500)
	private String video;
	
	// infoURL
	protected String infourl;
	// newId
	protected String newId;

	public News() {

	}

	/**
	 * Returns id, first copying newId into it when id is null or empty. For example, with id unset
	 * and newId "n1", it returns "n1" and id becomes "n1".
	 */
	public String getNewId() {
		if (TextUtils.isEmpty(id)) {
			id = newId;
		}
		return id;
	}

	/**
	 * Writes id, whereas setId writes newId; each getter falls back to the other field.
	 */
	public void setNewId(String newId) {
		this.id = newId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSharedUrl() {
		return sharedUrl;
	}

	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public List<News> getRelateNewsList() {
		return relateNewsList;
	}

	public void setRelateNewsList(List<News> relateNewsList) {
		this.relateNewsList = relateNewsList;
	}

	public String getUrl() {
		// If url is empty, infourl is copied in and returned, so this getter changes the object's
		// state.
		if(TextUtils.isEmpty(url)){
			url = infourl;
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Mirror of getNewId: returns newId, first copying id into it when newId is empty.
	 */
	public String getId() {
		if (TextUtils.isEmpty(newId)) {
			newId = id;
		}
		return newId;
	}

	public void setId(String id) {
		this.newId = id;
	}

	public String getInfourl() {
		// Mirror of getUrl: an empty infourl takes the value of url.
		if(TextUtils.isEmpty(infourl)){
			infourl = url;
		}
		return infourl;
	}

	public void setInfourl(String infourl) {
		this.infourl = infourl;
	}

}
