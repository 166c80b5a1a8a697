/*
 * Plays one news video and shows its title, date, channel, related items and the collect, download
 * and share actions. onCreate takes the news from intent extras, from a bare url, or from saved
 * state, and asks NetworkAPI for fresh details. init then binds the views and starts playback.
 * Later, onRequestSucceed replaces the news, reopens or replays the player, rebuilds the related
 * list and caches the result. The orientation read at creation decides whether the detail panel is
 * bound or the player fills the screen, and isCanPlay, toggled by onResume and onPause, is the
 * value onSysVideoPrepared hands back to the player.
 */
package com.welmenia.sclive.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.welmenia.sclive.R;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.model.Collect;
import com.welmenia.sclive.model.DownLoad;
import com.welmenia.sclive.model.News;
import com.welmenia.sclive.net.NetworkAPI;
import com.welmenia.sclive.net.response.BaseResponse;
import com.welmenia.sclive.net.response.GetNewDetailsResponse;
import com.welmenia.sclive.player.SysVideoPlayer;
import com.welmenia.sclive.player.SysVideoPlayer.OnSysVideoPlayerEventListener;
import com.welmenia.sclive.util.Constants;
import com.welmenia.sclive.util.DialogUtil;
import com.welmenia.sclive.util.DialogUtil.CallBackEditTextAlertDialog;
import com.welmenia.sclive.util.DownloadManager;
import com.welmenia.sclive.util.ShareSDKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NewsDetailsActivity extends BaseActivity implements
		OnSysVideoPlayerEventListener, OnClickListener {
	/**
	 * Starts true so a video opened during onCreate may proceed. It is false between onPause and
	 * the next onResume.
	 */
	private boolean isCanPlay = true;
	private ImageView logo_wechat;
	private ImageView logo_sinaweibo;
	private ImageView logo_wechatmoments;
	private ImageView logo_qq;
	private ImageView logo_shortmessage;
	private ImageView logo_email;
	private Channel channel;
	private News news;
	private TextView title;
	private TextView date;
	private TextView category;
	private TextView collect;
	private TextView down;
	private TextView share;
	private ImageView ratio;
	private LinearLayout relatedLayout;
	private View related_news_layout_none;
	private View share_layout;
	private SysVideoPlayer videoPlayer;
	private DisplayMetrics dm;
	/**
	 * Read once in onCreate. Every later orientation branch uses this value, not the current
	 * configuration.
	 */
	private boolean isPortrait;
	private DataBaseCacheFactory factory;
	/**
	 * Non-null only when the screen was launched, or restored, with a bare url. Playback and
	 * detail requests then use it in place of a news object.
	 */
	private String url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
				  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	
		// The metrics must be read before init, which sizes the player from widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(
				dm = new DisplayMetrics());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
				  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	
		if(!isPortrait)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		factory = DataBaseCacheFactory.getInstance(this);
		// A fresh launch reads the intent extras. A recreated screen reads the same three keys
		// written by onSaveInstanceState.
		if (savedInstanceState == null) {
			url = getIntent().getStringExtra("url");
			if(url == null){
				channel = (Channel) getIntent().getSerializableExtra("channel");
				news = (News) getIntent().getSerializableExtra("news1");
				// The request goes out before the cached copy is looked up. Its answer arrives
				// later through onRequestSucceed.
				if (news != null && news.getUrl() != null)
					NetworkAPI.getNetworkAPI().getNewDetails(news.getUrl(), 0,
						this);
				if (news != null) {
					// A copy stored in the database under the same id replaces the passed news, so
					// related items saved by an earlier visit show at once.
					News dnew = (News) factory.getDataBaseTable(news.getNewId(),News.class);
					if(dnew != null)
						news = dnew;
					// init iterates this list, so it must not be null.
					if(news.getRelateNewsList() == null)
						news.setRelateNewsList(new ArrayList<News>());
				}
				// Only a news with a video address continues. A missing news or a missing video
				// shows an error toast and closes the screen before any layout is set.
				if (news != null && news.getVideo() != null){
				}else{
					showToast("数据错误");
					finish();
					return;
				}
			}else{
				// On the url path the shared player is released first, and news stays null until
				// the detail response arrives, so init plays the url itself.
				SysVideoPlayer.release();
				NetworkAPI.getNetworkAPI().getNewDetails(url, 0,
						this);				
			}
		} else {
			url = savedInstanceState.getString("url");
			channel = (Channel) savedInstanceState.getSerializable("channel");
			news = (News) savedInstanceState.getSerializable("news1");
			// A restored screen that never received its news asks again using the saved url.
			if (news == null && url != null)
				NetworkAPI.getNetworkAPI()
						.getNewDetails(url, 0, this);
		}
		// init looks views up in this layout, so the layout must be set first.
		setContentView(R.layout.activity_news_details);
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("news1", news);
		outState.putSerializable("channel", channel);
		outState.putString("url", url);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without a channel, for example on the url path, a fixed title string is shown instead of
		// a channel name.
		if (channel == null)
			setBaseTitle("推送详情", -1);
		else
			setBaseTitle(channel.getChannelName(), -1);
		setBaseLeft(null, R.drawable.v1_title_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared player is released before leaving so playback does not outlive the
				// screen.
				SysVideoPlayer.release();
				finish();
			}
		});
		setBaseRight(null, R.drawable.ic_search_white, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsDetailsActivity.this,
						SearchActivity.class);
				NewsDetailsActivity.this.startActivity(intent);
			}
		});
	}

	boolean isExit = false;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// In landscape, back only returns to portrait. In portrait, two presses within 2000 ms are
		// needed to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isPortrait) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			} else {
				if (!isExit) {
					isExit = true;
					showToast("再按一次退出播放");
					// The timer clears isExit after 2000 ms, so a press later than that shows the
					// toast again instead of exiting.
					final Timer tExit = new Timer();
					tExit.schedule(new TimerTask() {

						@Override
						public void run() {
							isExit = false;
							tExit.cancel();
						}
					}, 2000);
					return true;
				} else {
					SysVideoPlayer.release();
					finish();
				}
			}
		}
		// Other keys, and the confirmed second back press, go to the default handling.
		return super.onKeyUp(keyCode, event);

	}

	private void init() {
		videoPlayer = (SysVideoPlayer) this.findViewById(R.id.player);
		ratio = (ImageView) this.findViewById(R.id.player_button_ratio);
		title = (TextView) this.findViewById(R.id.item_news_title);
		date = (TextView) this.findViewById(R.id.item_news_date);
		category = (TextView) this.findViewById(R.id.item_news_category);
		collect = (TextView) this.findViewById(R.id.item_news_collect);
		down = (TextView) this.findViewById(R.id.item_news_down);
		share = (TextView) this.findViewById(R.id.item_news_share);
		relatedLayout = (LinearLayout) this
				.findViewById(R.id.related_news_layout);
		related_news_layout_none = this
				.findViewById(R.id.related_news_layout_none);
		share_layout = this.findViewById(R.id.share_layout);
		logo_wechat = (ImageView) this.findViewById(R.id.logo_wechat);
		logo_sinaweibo = (ImageView) this.findViewById(R.id.logo_sinaweibo);
		logo_wechatmoments = (ImageView) this
				.findViewById(R.id.logo_wechatmoments);
		logo_qq = (ImageView) this.findViewById(R.id.logo_qq);
		logo_shortmessage = (ImageView) this
				.findViewById(R.id.logo_shortmessage);
		logo_email = (ImageView) this.findViewById(R.id.logo_email);

		// Playback starts in both orientations, before any of the portrait-only binding below.
		playVideo(news);
		
		ratio.setOnClickListener(this);
		if (isPortrait) {
			// The row of share icons starts hidden; toShare toggles it.
			share_layout.setVisibility(View.GONE);

			logo_wechat.setOnClickListener(this);
			logo_sinaweibo.setOnClickListener(this);
			logo_wechatmoments.setOnClickListener(this);
			logo_qq.setOnClickListener(this);
			logo_shortmessage.setOnClickListener(this);
			logo_email.setOnClickListener(this);

			ratio.setBackgroundResource(R.drawable.player_media_fullscreen_stretch);

			// The player height is three quarters of the screen width, a 4:3 box; for example,
			// 1080 px wide gives 810 px.
			videoPlayer.getLayoutParams().height = (int) (dm.widthPixels * 0.75);
			if (news != null) {
				title.setText(news.getTitle());
				date.setText(news.getTime());
				if (channel != null)
					category.setText(channel.getChannelName());
				else
					category.setText("");

				collect.setOnClickListener(this);
				down.setOnClickListener(this);
				share.setOnClickListener(this);

				relatedLayout.removeAllViews();
				// The list is never null here, because onCreate creates it when missing. An empty
				// list shows the placeholder view instead of rows.
				if (news.getRelateNewsList().size() > 0)
					for (News ns : news.getRelateNewsList()) {
						View view = getRelateView(ns);
						if (view != null)
							relatedLayout.addView(view);
					}
				else
					relatedLayout.addView(related_news_layout_none);
				
				// The icons switch to their filled state when the news id already has a row in the
				// Collect or DownLoad table.
				if (factory.getDataBaseTable(news.getNewId(), Collect.class) != null){
					collect.setBackgroundResource(R.drawable.v1_collect_have);
				}
				if (factory.getDataBaseTable(news.getNewId(), DownLoad.class) != null){
					down.setBackgroundResource(R.drawable.v1_download_have);
				}
			}
		} else {
			// In landscape only the player is set up, and the ratio icon shows shrink instead of
			// stretch.
			ratio.setBackgroundResource(R.drawable.player_media_fullscreen_shrink);
		}
	}

	/**
	 * Prefers a finished local download (STATUS_SUCCESSFUL) whose file still exists on mounted external
	 * storage. Otherwise it streams the news video, or the raw url when there is no news.
	 */
	private void playVideo(News news) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) && news != null) {
			DownLoad downLoad = (DownLoad) factory.getDataBaseTable(news.getNewId(),
					DownLoad.class);
			if (downLoad != null && downLoad.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				// The path is built under the external storage root as path plus "/" plus
				// fileName.
				File file = new File(Environment.getExternalStorageDirectory(),
						downLoad.getPath() + "/" + downLoad.getFileName());
				if (file.exists()) {
					videoPlayer.open(file.getPath(), this);
					return;
				}
			}
		}
		// news is null only on the url path, so url is the address used then.
		videoPlayer.open(news == null ? url : news.getVideo(), this);
	}

	@Override
	public void onRequestSucceed(BaseResponse data, String requestType,
			int requestMark) {
		// This screen sends only detail requests, so the response is cast without checking
		// requestType.
		GetNewDetailsResponse response = (GetNewDetailsResponse) data;
		if (response != null && response.getData() != null) {
			this.news = response.getData();
			if (title != null)
				title.setText(news.getTitle());
			if (date != null)
				date.setText(news.getTime());

			// A player with no media yet is opened. One that already has media replays the new
			// address. url is the fallback when the response carries no video.
			if (videoPlayer != null && videoPlayer.isMediaPlayerNull()) {
				videoPlayer.open(news.getVideo() == null ? url : news.getVideo(),
						this);
			} else if (videoPlayer != null) {
				videoPlayer.rePlay(news.getVideo() == null ? url : news.getVideo());
			}

			// The related list is trimmed: null becomes empty, a list of one item or none becomes
			// empty, and otherwise the last item is dropped, so 4 returned items leave 3 rows.
			if(news.getRelateNewsList() == null)
				news.setRelateNewsList(new ArrayList<News>());
			else if(news.getRelateNewsList().size() <= 1)
				news.getRelateNewsList().clear();
			else
				news.getRelateNewsList().remove(news.getRelateNewsList().size() - 1);
			// The views and the player are null when onCreate closed the screen before init() ran
			// (a news without a video). The refreshed news is still written to the database cache
			// that onCreate reads.
			if (relatedLayout != null) {
				relatedLayout.removeAllViews();
				if (news.getRelateNewsList().size() > 0)
					for (News ns : news.getRelateNewsList()) {
						View view = getRelateView(ns);
						if (view != null)
							relatedLayout.addView(view);
					}
				else
					relatedLayout.addView(related_news_layout_none);
			}
			factory.insert(news);
		}
	}

	@Override
	public void onRequestFailure(int error, String errorMsg,
			String requestType, int requestMark) {
		// A failed request only shows the message; the screen keeps whatever news it already has.
		showToast(errorMsg);
	}

	/**
	 * Returns null for a null item, and callers skip that. The row's tag carries its News so
	 * onClick can open it.
	 */
	private View getRelateView(News news) {
		View view = null;
		if (news != null) {
			view = View.inflate(NewsDetailsActivity.this,
					R.layout.item_relate, null);
			View layout = view.findViewById(R.id.collect_item_layout);
			layout.setOnClickListener(this);
			layout.setTag(news);
			((TextView) view.findViewById(R.id.relate_title)).setText(news
					.getTitle());
			// Every related row shows this screen's channel name, not one taken from the item.
			String s = channel == null ? "" : channel.getChannelName();
			((TextView) view.findViewById(R.id.relate_category)).setText(s);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// This local hides the url field. The shared link is sharedUrl when it is non-blank, else
		// the video address, and it stays null without a news.
		String url = null;
		if (news != null) {
			if(news.getSharedUrl() == null || news.getSharedUrl().trim().length() == 0)
				url = news.getVideo();
			else
				url = news.getSharedUrl();
		}
		switch (v.getId()) {
		case R.id.logo_wechat:
			ShareSDKUtil.showShareToWechat(this, news.getTitle(), "", news.getImage(),
					url, actionListener);
			break;
		case R.id.logo_sinaweibo:
			// Copied into finals so the dialog callback uses the news and link as they were when
			// the icon was tapped.
			final News ns = news;
			final String furl = url;
			if(ns != null){
				DialogUtil.showWeiboDialog(this, news.getTitle(), url, news.getImage(), new CallBackEditTextAlertDialog() {
					
					@Override
					public void cancel() {
					}
					
					@Override
					public boolean confirm(String text) {
						ShareSDKUtil.showShareToSinaWeibo(NewsDetailsActivity.this, ns.getTitle(), "",
								ns.getImage(), furl, actionListener);
						return false;
					}
				});
			}
			break;
		case R.id.logo_wechatmoments:
			if(news != null)
			ShareSDKUtil.showShareToWechatMoments(this, news.getTitle(), "", news.getImage(),
					url, actionListener);
			break;
		case R.id.logo_qq:
			if(news != null)
			ShareSDKUtil.showShareToQQ(this, news.getTitle(), "", news.getImage(),
					url, actionListener);
			break;
		case R.id.logo_shortmessage:
			if(news != null)
			ShareSDKUtil.showShareToShortMessage(this, news.getTitle(), "", news.getImage(),
					url, actionListener);
			break;
		case R.id.logo_email:
			if(news != null)
			ShareSDKUtil.showShareToEmail(this, news.getTitle(), "", news.getImage(),
					url, actionListener);
			break;
		// Only the requested orientation changes here; isPortrait keeps the value read in
		// onCreate.
		case R.id.player_button_ratio:// 全屏或恢复竖屏
			if (isPortrait) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.item_news_collect:
			toCollect();
			break;
		case R.id.item_news_down:
			toDown();
			break;
		case R.id.item_news_share:
			toShare();
			break;
		case R.id.collect_item_layout:
			// The News was stored in the row's tag by getRelateView.
			News temp = (News) v.getTag();
			toMySelf(temp);
			break;
		}

	}

	/**
	 * Share results are posted to handler as 2 for error, 3 for complete and 4 for cancel. The
	 * matching toast then runs on the thread that owns the handler, not on the thread of the SDK
	 * callback.
	 */
	private PlatformActionListener actionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int actionType, Throwable throwable) {
			Log.e("onError", "onError:"+actionType+" throws:"+throwable.getMessage());
			handler.sendEmptyMessage(2);
		}
		
		@Override
		public void onComplete(Platform platform, int actionType,
				HashMap<String, Object> returnObject) {
			handler.sendEmptyMessage(3);
		}
		
		@Override
		public void onCancel(Platform platform, int actionType) {
			handler.sendEmptyMessage(4);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 2:
				showToast("分享错误");
				break;
			case 3:
				showToast("分享成功");
				break;
			case 4:
				showToast("分享取消");
				break;
			}
		};
	};

	/**
	 * A first tap stores the whole News under its id and fills the icon. A later tap finds the row
	 * and only warns.
	 */
	private void toCollect() {
		Collect ct = (Collect) factory.getDataBaseTable(news.getNewId(),
				Collect.class);
		if (ct == null) {
			ct = new Collect();
			ct.setCollectId(news.getNewId());
			ct.setCollectNew(news);
			ct.setCollectTime(System.currentTimeMillis());
			factory.insert(ct);
			showToast("已添加收藏");
			collect.setBackgroundResource(R.drawable.v1_collect_have);
		} else {
			showToast("请不要重复收藏");
		}
	}

	private void toDown() {
		// The file is named after the title plus ".mp4". Per the branches below, 0 means the item
		// was queued, 1 that it already exists, and 2 that no address was found.
		int type = DownloadManager.getInstance(this).downFile(
				Constants.DOWN_VIDEO_PATH, news.getTitle() + ".mp4", news);
		switch (type) {
		case 0:
			down.setBackgroundResource(R.drawable.v1_download_have);
			showToast("已加入下载列表");
			break;
		case 1:
			showToast("请不要重复下载");
			break;
		case 2:
			showToast("没有找到下载地址");
			break;
		}
	}

	private void toShare() {
		if (share_layout.getVisibility() == View.GONE)
			share_layout.setVisibility(View.VISIBLE);
		else
			share_layout.setVisibility(View.GONE);
	}

	/**
	 * Opens a related item as a new instance of this screen. The shared player is released first,
	 * and this screen finishes so detail screens do not pile up.
	 */
	private void toMySelf(News news) {
		// Same rule as onCreate: an item without a video is refused.
		if (news != null && news.getVideo() != null) {
			SysVideoPlayer.release();
			Intent intent = new Intent(this, NewsDetailsActivity.class);
			intent.putExtra("news1", news);
			intent.putExtra("channel", channel);
			startActivity(intent);
			finish();
		} else {
			showToast("数据错误");
		}
	}

	@Override
	public void onSysVideoOpenError() {
	}

	@Override
	public void onSysVideoPlay() {
	}

	@Override
	public void onSysVideoPause() {
	}

	@Override
	public void onSysVideoCompletion() {
	}

	@Override
	public void onSysVideoError() {
	}

	@Override
	public boolean onSysVideoPrepared() {
		// The player reads this once preparation finishes; it is false while the screen is paused.
		return isCanPlay;
	}

	@Override
	protected void onResume() {
		isCanPlay = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isCanPlay = false;
		super.onPause();
	}

}
