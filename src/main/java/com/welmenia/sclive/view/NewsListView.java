/*
 * Shows a channel's news as a list with pull-to-refresh and pull-to-load, backed by a local
 * database cache and paged network requests. setChannel shows the cached News rows for the channel
 * at once and then requests page 0. onRequestSucceed replaces or appends newss and caches the new
 * rows. notifyDataSetChanged reloads the download and collect tables on a worker thread, then
 * posts message 1 to redraw. The page and pageAll values from the last response decide whether
 * load-more is enabled, and every row control goes through one onClick that opens details,
 * collects, downloads, toggles the share panel or shares.
 */
package com.welmenia.sclive.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.welmenia.sclive.R;
import com.welmenia.sclive.activity.NewsDetailsActivity;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.model.Collect;
import com.welmenia.sclive.model.DownLoad;
import com.welmenia.sclive.model.News;
import com.welmenia.sclive.net.NetworkAPI;
import com.welmenia.sclive.net.NetworkConnectListener;
import com.welmenia.sclive.net.response.BaseResponse;
import com.welmenia.sclive.net.response.GetNewListResponse;
import com.welmenia.sclive.util.Constants;
import com.welmenia.sclive.util.DialogUtil;
import com.welmenia.sclive.util.DownloadManager;
import com.welmenia.sclive.util.ImageCacheUtil;
import com.welmenia.sclive.util.ShareSDKUtil;
import com.welmenia.sclive.util.UtilDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every row control and as the network callback for list
 * requests. setChannel must run before refresh or load-more do anything. setScreenWidth must run
 * before rows are first inflated, because the image height is applied only when a row view is
 * created.
 */
public class NewsListView extends LinearLayout implements View.OnClickListener, NetworkConnectListener {

    private DataBaseCacheFactory  factory;
    private XListView             pListView;
    private MyAdapter             adapter;
    /**
     * Rows the adapter shows. setChannel replaces them from the cache, and network results clear
     * or extend them.
     */
    private List<News>            newss    = new ArrayList<News>();
    /**
     * Derived from width in setScreenWidth and applied to each row image when the row is inflated.
     */
    private int                   height;
    private int                   width;
    /**
     * Zero-based index of the last page received, and the total page count, both from the latest
     * successful response; load-more asks for page + 1 only while pageAll > page + 1.
     */
    private int                   page     = 0;
    private int                   pageAll  = 0;
    /**
     * Snapshots of the download and collect tables that set each row's icon state; after each
     * change the code reloads the whole table rather than editing the list in place.
     */
    private List<DownLoad>        loads    = new ArrayList<DownLoad>();
    private List<Collect>         collects = new ArrayList<Collect>();

    private Channel               channel;

    public NewsListView(Context context) {
        super(context);
        init();
    }

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.view_news_list, null);
        addView(view);
        factory = DataBaseCacheFactory.getInstance(getContext());
        pListView = (XListView) findViewById(R.id.view_news_list_pl);
        pListView.setAdapter(adapter = new MyAdapter());
        // Both pulls stay off until a channel is set and a response reports more pages.
        pListView.setPullLoadEnable(false);
        pListView.setPullRefreshEnable(false);
        pListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                if (channel != null) {
                    // Mark 0 identifies a refresh, so onRequestFailure stops the refresh indicator
                    // if this fails.
                    NetworkAPI.getNetworkAPI().getNewList(channel.getChannelUrl(), 0, NewsListView.this);
                    pListView.setRefreshTime(UtilDate.getDateFormatter(System.currentTimeMillis()));
                }
            }

            @Override
            public void onLoadMore() {
                if (channel != null) {
                    // With page 0 and pageAll 3, 3 > 1 holds and page 1 is requested; at page 2, 3
                    // > 3 fails and nothing is sent.
                    if (pageAll > page + 1) {
                        // The page URL is built by inserting the page number before the extension:
                        // a URL ending in list.json with page 0 becomes list_1.json. Mark 1 tags
                        // the request as load-more.
                        NetworkAPI.getNetworkAPI().getNewList(
                                channel.getChannelUrl().replace(".json", "_" + (page + 1) + ".json"), 1, NewsListView.this);
                    }
                }
            }
        });
    }

    public void notifyDataSetChanged() {
        // The table reads run off the UI thread; the adapter refresh is posted back through the
        // handler as message 1.
        new Thread() {
            @Override
            public void run() {
                loads = (List<DownLoad>) (List) factory.getDataBaseTable(DownLoad.class);
                collects = (List<Collect>) (List) factory.getDataBaseTable(Collect.class);
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    public void setScreenWidth(int width) {
        this.width = width;
        // Image height is 9/16 of the width: a width of 1080 gives 607.5, which the cast truncates
        // to 607.
        this.height = (int) (width * 0.5625f);
    }

    public void setChannel(Channel channel) {
        if (channel != null) {
            this.channel = channel;
            // Refresh becomes available only once a channel exists, which matches the null checks
            // in the listener.
            pListView.setPullRefreshEnable(true);
            // Cached rows for this channel appear at once; the page 0 request below then replaces
            // them on success.
            newss = (List<News>) (List) factory.getDataBaseTable(News.class, "channelId = ? ",
                    new String[] { channel.getChannelId() }, null, null, null);
            adapter.notifyDataSetChanged();
            NetworkAPI.getNetworkAPI().getNewList(channel.getChannelUrl(), 0, this);
        }
    }

    private Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // Code 1 redraws the list; codes 2, 3 and 4 come from the
                                    // error, complete and cancel callbacks of actionListener.
                                    switch (msg.what) {
                                    case 1:
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        break;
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
                                }
                            };

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newss.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Linear scan of loads that matches a download id against the news id; getView calls it
         * for each row, so the cost grows with both lists.
         */
        private boolean isDown(News news) {
            for (DownLoad dl : loads) {
                if (dl.getDownId().equals(news.getNewId())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same linear id match as isDown, but against the collect snapshot.
         */
        private boolean isCollect(News news) {
            for (Collect cl : collects) {
                if (cl.getCollectId().equals(news.getNewId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views, holder and click listeners are created once per inflated row; later binds
            // reuse them through the row's tag.
            if (convertView == null) {
                convertView = View.inflate(NewsListView.this.getContext(), R.layout.item_news, null);
                ViewHolder holder = new ViewHolder();
                holder.item_news_layout = convertView.findViewById(R.id.item_news_layout);
                holder.item_news_image = (ImageView) convertView.findViewById(R.id.item_news_image);
                holder.item_news_title = (TextView) convertView.findViewById(R.id.item_news_title);
                holder.item_news_date = (TextView) convertView.findViewById(R.id.item_news_date);
                holder.item_news_category = (TextView) convertView.findViewById(R.id.item_news_category);
                holder.item_news_collect = (TextView) convertView.findViewById(R.id.item_news_collect);
                holder.item_news_down = (TextView) convertView.findViewById(R.id.item_news_down);
                holder.item_news_share = (TextView) convertView.findViewById(R.id.item_news_share);
                holder.share_layout = convertView.findViewById(R.id.share_layout);
                holder.logo_wechat = (ImageView) convertView.findViewById(R.id.logo_wechat);
                holder.logo_sinaweibo = (ImageView) convertView.findViewById(R.id.logo_sinaweibo);
                holder.logo_wechatmoments = (ImageView) convertView.findViewById(R.id.logo_wechatmoments);
                holder.logo_qq = (ImageView) convertView.findViewById(R.id.logo_qq);
                holder.logo_shortmessage = (ImageView) convertView.findViewById(R.id.logo_shortmessage);
                holder.logo_email = (ImageView) convertView.findViewById(R.id.logo_email);

                // Uses the height set by setScreenWidth only at inflation time, so rows already
                // created keep their old height.
                holder.item_news_image.getLayoutParams().height = height;

                // All controls share this view's onClick, which tells them apart by view id.
                holder.item_news_layout.setOnClickListener(NewsListView.this);
                holder.item_news_collect.setOnClickListener(NewsListView.this);
                holder.item_news_down.setOnClickListener(NewsListView.this);
                holder.item_news_share.setOnClickListener(NewsListView.this);
                holder.logo_wechat.setOnClickListener(NewsListView.this);
                holder.logo_sinaweibo.setOnClickListener(NewsListView.this);
                holder.logo_wechatmoments.setOnClickListener(NewsListView.this);
                holder.logo_qq.setOnClickListener(NewsListView.this);
                holder.logo_shortmessage.setOnClickListener(NewsListView.this);
                holder.logo_email.setOnClickListener(NewsListView.this);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Needs a set channel; rows exist only after setChannel or a response for that
            // channel.
            holder.item_news_category.setText(channel.getChannelName());

            News news = newss.get(position);
            // Tags are reset on every bind, so the buttons of a recycled row act on the News now
            // shown.
            holder.item_news_layout.setTag(news);
            holder.item_news_collect.setTag(news);
            holder.item_news_down.setTag(news);
            // The share button carries its panel rather than the News, so toShare can toggle the
            // panel directly.
            holder.item_news_share.setTag(holder.share_layout);

            holder.item_news_title.setText(news.getTitle());
            holder.item_news_date.setText(news.getTime());

            ImageCacheUtil.getInstance().getBitmapForUrl(news.getImage(), holder.item_news_image, position);

            // Icon state comes from the in-memory snapshots, so it shows only changes that have
            // been reloaded into them.
            if (isCollect(news)) {
                holder.item_news_collect.setBackgroundResource(R.drawable.v1_collect_have);
            } else {
                holder.item_news_collect.setBackgroundResource(R.drawable.v1_collect_no);
            }

            if (isDown(news)) {
                holder.item_news_down.setBackgroundResource(R.drawable.v1_download_have);
            } else {
                holder.item_news_down.setBackgroundResource(R.drawable.v1_download_no);
            }

            // Each bind closes the share panel, so a panel left open does not carry over to a
            // recycled row.
            holder.share_layout.setVisibility(View.GONE);
            // Logo clicks find the News through this tag, two parents above each logo.
            holder.share_layout.setTag(news);

            return convertView;
        }

        class ViewHolder {
            public View      item_news_layout;
            public ImageView item_news_image;
            public TextView  item_news_title;
            public TextView  item_news_date;
            public TextView  item_news_category;
            public TextView  item_news_collect;
            public TextView  item_news_down;
            public TextView  item_news_share;
            public View      share_layout;

            public ImageView logo_wechat;
            public ImageView logo_sinaweibo;
            public ImageView logo_wechatmoments;
            public ImageView logo_qq;
            public ImageView logo_shortmessage;
            public ImageView logo_email;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.item_news_layout:
            News news = (News) v.getTag();
            // Details open only when there is a News, a channel and a non-empty video URL;
            // otherwise an error toast is shown.
            if (news != null && channel != null && !TextUtils.isEmpty(news.getVideo())) {
                Intent intent = new Intent(NewsListView.this.getContext(), NewsDetailsActivity.class);
                intent.putExtra("news1", news);
                intent.putExtra("channel", channel);
                getContext().startActivity(intent);
            } else {
                showToast("数据错误");
            }
            break;
        case R.id.item_news_collect:
            news = (News) v.getTag();
            toCollect(news, v);
            break;

        case R.id.item_news_down:
            news = (News) v.getTag();
            toDown(news, v);
            break;

        case R.id.item_news_share:
            // Tag set in getView: the share_layout of this row.
            View view = (View) v.getTag();
            toShare(view);
            break;

        case R.id.logo_wechat:
            // Assumes each logo sits two levels below share_layout in the item layout; a different
            // nesting depth would read another view's tag.
            news = (News) ((View) v.getParent().getParent()).getTag();
            if (news != null) {
                ShareSDKUtil.showShareToWechat(getContext(), news.getTitle(), "", news.getImage(), getShareUrl(news),
                        actionListener);
            }
            break;
        case R.id.logo_sinaweibo:
            // Final so the dialog callback can use it; sharing starts only when the Weibo dialog's
            // confirm runs.
            final News ns = (News) ((View) v.getParent().getParent()).getTag();
            if (ns != null) {
                DialogUtil.showWeiboDialog(getContext(), ns.getTitle(), getShareUrl(ns), ns.getImage(),
                        new DialogUtil.CallBackEditTextAlertDialog() {
                            @Override
                            public void cancel() {
                            }

                            @Override
                            public boolean confirm(String msg) {
                                ShareSDKUtil.showShareToSinaWeibo(getContext(), ns.getTitle(), "", ns.getImage(),
                                        getShareUrl(ns), actionListener);
                                return false;
                            }
                        });
            }
            break;
        case R.id.logo_wechatmoments:
            news = (News) ((View) v.getParent().getParent()).getTag();
            if (news != null) {
                ShareSDKUtil.showShareToWechatMoments(getContext(), news.getTitle(), "", news.getImage(),
                        getShareUrl(news), actionListener);
            }
            break;
        case R.id.logo_qq:
            news = (News) ((View) v.getParent().getParent()).getTag();
            if (news != null) {
                ShareSDKUtil.showShareToQQ(getContext(), news.getTitle(), "", news.getImage(), getShareUrl(news),
                        actionListener);
            }
            break;
        case R.id.logo_shortmessage:
            news = (News) ((View) v.getParent().getParent()).getTag();
            if (news != null) {
                ShareSDKUtil.showShareToShortMessage(getContext(), news.getTitle(), "", news.getImage(),
                        getShareUrl(news), actionListener);
            }
            break;
        case R.id.logo_email:
            news = (News) ((View) v.getParent().getParent()).getTag();
            if (news != null) {
                ShareSDKUtil.showShareToEmail(getContext(), news.getTitle(), "", news.getImage(), getShareUrl(news),
                        actionListener);
            }
            break;
        }
    }

    private String getShareUrl(News news) {
        // Falls back to the video URL when the shared URL is null or blank; for example, a value
        // of two spaces trims to length 0.
        return news.getSharedUrl() == null || news.getSharedUrl().trim().length() == 0 ? news.getVideo() : news
                .getSharedUrl();
    }

    /**
     * Each callback only posts a code to handler, which shows the matching toast on the handler's
     * thread.
     */
    private PlatformActionListener actionListener = new PlatformActionListener() {
                                                      @Override
                                                      public void onError(Platform platform, int actionType, Throwable throwable) {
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

    private void toCollect(News news, View view) {
        // Looks up an existing collect row by the news id; a hit means the item is already
        // collected, and nothing is written.
        Collect collect = (Collect) factory.getDataBaseTable(news.getNewId(), Collect.class);
        TextView t = (TextView) view;
        if (collect == null) {
            collect = new Collect();
            collect.setCollectId(news.getNewId());
            collect.setCollectNew(news);
            collect.setCollectTime(System.currentTimeMillis());

            factory.insert(collect);
            showToast("已添加收藏");
            t.setBackgroundResource(R.drawable.v1_collect_have);
            // Reloading the snapshot keeps isCollect in step, so a later rebind keeps the filled
            // icon.
            collects = (List<Collect>) (List) factory.getDataBaseTable(Collect.class);
        } else {
            showToast("请不要重复收藏");
        }
    }

    private void toDown(News news, View view) {
        // Only result 0 changes the icon; results 1 and 2 only show a message, and any other value
        // does nothing.
        int type = DownloadManager.getInstance(getContext()).downFile(Constants.DOWN_VIDEO_PATH, news.getTitle() + ".mp4", news);
        // The download table is reloaded before the result is checked, so isDown sees any new row
        // on the next bind.
        loads = (List<DownLoad>) (List) factory.getDataBaseTable(DownLoad.class);
        TextView t = (TextView) view;
        switch (type) {
        case 0:
            showToast("已加入下载列表");
            t.setBackgroundResource(R.drawable.v1_download_have);
            break;
        case 1:
            showToast("请不要重复下载");
            break;
        case 2:
            showToast("没有找到下载地址");
            break;
        }
    }

    private void toShare(View view) {
        // A visible panel is hidden; a hidden or invisible one is shown.
        animationShare(view.getVisibility() == View.VISIBLE ? false : true, view);
    }

    private Toast toast;

    protected void showToast(String msg) {
        // Cancelling the previous toast keeps messages from queuing behind each other.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }

    @Override
    public void onRequestSucceed(BaseResponse data, String requestType, int requestMark) {
        if (data != null) {
            GetNewListResponse response = (GetNewListResponse) data;
            // page is zero-based: 0 means the first page, which also triggers the cache
            // replacement below.
            this.page = response.getPageIndex();
            this.pageAll = response.getPageAll();

            // Only lists with more than one entry are used, and their last entry is dropped before
            // caching and display; a list with a single entry changes nothing.
            if (response.getNewsList() != null && response.getNewsList().size() > 1) {
                response.getNewsList().remove(response.getNewsList().size() - 1);
                if (page == 0) {
                    // A first page replaces both the memory list and this channel's cached News rows.
                    newss.clear();
                    factory.delete(News.class, "channelId = ? ", new String[] { channel.getChannelId() });
                }
                newss.addAll(response.getNewsList());
                factory.insertAsync(null, response.getNewsList());
                // Reloads the download and collect snapshots and then redraws the list, now
                // including the new rows.
                notifyDataSetChanged();
            }

            // Same test as onLoadMore: pull-to-load stays on only while another page exists.
            if (pageAll > page + 1) {
                pListView.setPullLoadEnable(true);
            } else {
                pListView.setPullLoadEnable(false);
            }
        }
        // The page from the response picks which indicator to stop; when data is null, the
        // previous page value decides.
        if (page == 0) {
            pListView.stopRefresh();
        } else {
            pListView.stopLoadMore();
        }
    }

    @Override
    public void onRequestFailure(int error, String errorMsg, String requestType, int requestMark) {
        showToast(errorMsg);
        // The request mark picks the indicator: 0 for refresh and initial loads, any other value
        // for load-more.
        if (requestMark == 0) {
            pListView.stopRefresh();
        } else {
            pListView.stopLoadMore();
        }
    }

    private void animationShare(boolean isOpen, View v) {
        if (isOpen) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }
}
