/*
 * Lists the downloads held by DownloadManager, with unfinished ones first and finished ones under
 * a second heading, and lets the user start, pause, select, delete or open them. loadData pulls
 * the current list from the manager and reorders it. A pool thread runs detection, which posts a
 * message through handler once a second, so loadData runs again on the main thread and the rows
 * track progress. The title's right button toggles a selection mode that changes what the two
 * bottom buttons do and animates them. The adapter reads the shared lists allDownload, finished
 * and chooseDown, and changes show after the next notifyDataSetChanged, which each loadData
 * issues.
 */
package com.welmenia.sclive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmenia.sclive.R;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.api.thread.ThreadExecutorMethodCallBack;
import com.welmenia.sclive.api.thread.ThreadExecutorUtil;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.model.DownLoad;
import com.welmenia.sclive.util.DownloadManager;
import com.welmenia.sclive.util.ImageCacheUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CacheActivity extends BaseActivity implements View.OnClickListener {

	private ListView cache_list;
	private Button cache_left, cache_right;
	
	private DownloadManager manager;
	/**
	 * Finished downloads, rebuilt by each loadData; the adapter compares its size with allDownload
	 * to choose its layout case.
	 */
	private List<DownLoad> finished = new ArrayList<DownLoad>();
	/**
	 * Every download, replaced by each loadData with the manager's fresh list in display order.
	 */
	private List<DownLoad> allDownload = new ArrayList<DownLoad>();
	/**
	 * Downloads ticked in selection mode; matched with List.contains, so after a reload a row
	 * counts as chosen only if its new DownLoad equals a chosen one.
	 */
	private List<DownLoad> chooseDown = new ArrayList<DownLoad>();
	
	/**
	 * True while in selection mode, switched by the title's right text.
	 */
	private boolean isChoose = false;
	/**
	 * volatile because detection reads it on a pool thread while onDestroy sets it on the main
	 * thread.
	 */
	private volatile boolean isDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache);
		cache_list = (ListView) findViewById(R.id.cache_list);
		cache_left = (Button) findViewById(R.id.cache_left);
		cache_right = (Button) findViewById(R.id.cache_right);

		cache_left.setOnClickListener(this);
		cache_right.setOnClickListener(this);
		
		// The adapter must exist before loadData, which calls notifyDataSetChanged on it.
		cache_list.setAdapter(adapter = new MyAdapter());
		
		manager = DownloadManager.getInstance(this);
		
		loadData();
		
		// Runs detection() by name on a pool thread until onDestroy; its callback is empty.
		ThreadExecutorUtil.getInstance().executorMethod(new ThreadExecutorMethodCallBack() {
			
			@Override
			public void callBack(String methodName, Object object) {
				
			}
		}, this, "detection");
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		setBaseTitle("缓存管理", -1);
		// The activity handles the right title text itself; that view's id is title_right_tv,
		// which onClick matches.
		setBaseRight("编辑", -1, this);
		setBaseLeft(null, R.drawable.v1_title_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 查询所有下载信息
	 */
	protected void loadData() {
		//查询所有下载信息
		allDownload = manager.getDownLoads();
		// Rebuilds the list so that unfinished items come first and finished ones (STATUS_SUCCESSFUL) last;
		// the adapter's section headers rely on that order.
		finished.clear();
		
		for(DownLoad downLoad : allDownload){
			if(downLoad.getStatus() == DownloadManager.STATUS_SUCCESSFUL){
				finished.add(downLoad);
			}
		}
		// removeAll then addAll moves finished items to the end while keeping each group's order;
		// e.g. [A done, B, C done] becomes [B, A, C].
		allDownload.removeAll(finished);
		allDownload.addAll(finished);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Ends detection's loop at its next check of the flag.
		isDestroyed = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.cache_left://全部开始或者全选
				if(isChoose){
					// A full selection is detected by equal sizes: with 3 downloads, 3 chosen
					// clears the selection and 2 chosen selects all three.
					if(chooseDown.size() == allDownload.size()){//全选过了
						chooseDown.clear();
					}else{//全选
						chooseDown.clear();
						chooseDown.addAll(allDownload);
					}
				}else{//全部开始
					// Outside selection mode every download in the list is passed to reDownFile by
					// its id, finished ones included.
					for(DownLoad downLoad : allDownload){
						manager.reDownFile(downLoad.getDownId());
					}
				}
		
				break;
			case R.id.cache_right://全部删除或者全部暂停
				if(isChoose){
					// Deletes only the chosen items; the list shows the change when the next
					// loadData runs.
					for(DownLoad downLoad : chooseDown){
						manager.deleteDown(downLoad.getDownId());
					}
					chooseDown.clear();
				}else{
					for(DownLoad downLoad : allDownload){
						manager.pausedDown(downLoad.getDownId());
					}
				}
				
				break;
			case R.id.cache_item_layout://打开已完成的内容
				// The content layout carries its row's DownLoad as a tag, set in getView.
				DownLoad downLoadItem = (DownLoad) v.getTag();
				if(downLoadItem != null && downLoadItem.getStatus() == DownloadManager.STATUS_SUCCESSFUL){
					toNewsDetails(downLoadItem);
				}
				break;
			case R.id.cache_choose://选择
				ImageView img = (ImageView) v;
				// The choose icon has no tag of its own, so the DownLoad is read from its parent
				// view's tag.
				downLoadItem = (DownLoad) ((View)v.getParent()).getTag();
				if(chooseDown.contains(downLoadItem)){
					chooseDown.remove(downLoadItem);
					// The icon changes at once, so the tap shows before the next reload.
					img.setBackgroundResource(R.drawable.v1_cache_d_normal);
				}else{
					chooseDown.add(downLoadItem);
					img.setBackgroundResource(R.drawable.v1_cache_d_choose);
				}
				break;
			case R.id.cache_operate://下载或暂停
				
				downLoadItem = (DownLoad) v.getTag();
				// A running download is paused by a tap; any other status restarts the
				// download.
				if(downLoadItem.getStatus() == DownloadManager.STATUS_RUNNING){
					manager.pausedDown(downLoadItem.getDownId());
				}else{
					manager.reDownFile(downLoadItem.getDownId());
				}
				
				break;
			case R.id.title_right_tv://编辑或取消
				// Entering and leaving selection mode both clear the choice, so each edit session
				// starts empty.
				if(isChoose){//选择状态
					isChoose = false;
					right_tv.setText("编辑");
					chooseDown.clear();
					animationAllOperate(false);
				}else{
					isChoose = true;
					right_tv.setText("取消");
					chooseDown.clear();
					animationAllOperate(true);
				}
				// Redraws the rows so the choose icons appear or disappear at once.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	
	private void toNewsDetails(DownLoad downLoad){	
		DataBaseCacheFactory dbFactory = DataBaseCacheFactory.getInstance(this);
		// Looks up the cached Channel by the source's channel id; the detail screen receives both
		// the source and the channel.
		Channel channel = (Channel) dbFactory.getDataBaseTable(downLoad.getSource().getChannelId(),Channel.class);
		if(downLoad.getSource() == null || channel == null || downLoad.getSource().getVideo() == null){
			showToast("数据错误");
			return ;
		}

		Intent intent = new Intent(CacheActivity.this, NewsDetailsActivity.class);
		intent.putExtra("news1", downLoad.getSource());
		intent.putExtra("channel", channel);
		startActivity(intent);
	}
	
	/**
	 * Builds rows with section headings from allDownload and finished. getCount records the layout
	 * case in flag, and getView relies on the flag from the latest getCount.
	 */
	private class MyAdapter extends BaseAdapter{
		private int flag = 0;//0 都没有，1 没有正在下载，2 没有已完成，3 都有
		
		@Override
		public int getCount() {
			// e.g. no downloads gives 2 placeholder rows; 3 unfinished and 0 finished gives 4,
			// with an extra row for the empty finished section; 0 unfinished and 2 finished gives
			// 3; 2 and 3 give 5, with the headings drawn inside data rows.
			if(allDownload.size() == 0){//都没有
				flag = 0;
				return 2;
			}else if(finished.size() == 0){
				flag = 2;
				return allDownload.size() + 1;
			}else if(finished.size() == allDownload.size()){
				flag = 1;
				return allDownload.size() + 1;
			}else{
				flag = 3;
				return allDownload.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the holder and click listeners are created once per inflated
			// view. Each branch below resets visibility because a recycled row may have been a
			// heading or a placeholder.
			if(convertView == null){
				convertView = View.inflate(CacheActivity.this, R.layout.item_cache, null);
				ViewHolder holder = new ViewHolder();
				holder.cache_head = (TextView) convertView.findViewById(R.id.cache_head);
				holder.cache_none = (TextView) convertView.findViewById(R.id.cache_none);
				
				holder.cache_img = (ImageView) convertView.findViewById(R.id.cache_img);
				holder.cache_choose = (ImageView) convertView.findViewById(R.id.cache_choose);
				holder.cache_operate = (ImageView) convertView.findViewById(R.id.cache_operate);
				
				holder.cache_title = (TextView) convertView.findViewById(R.id.cache_title);
				holder.cache_size = (TextView) convertView.findViewById(R.id.cache_size);
				holder.cache_progress = (ProgressBar) convertView.findViewById(R.id.cache_progress);
				holder.contentLayout =  convertView.findViewById(R.id.cache_item_layout);
				
				holder.cache_choose.setOnClickListener(CacheActivity.this);
				holder.cache_operate.setOnClickListener(CacheActivity.this);
				holder.contentLayout.setOnClickListener(CacheActivity.this);
				
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			DownLoad downLoad = null;
			
			// Both rows are placeholders: position 0 for the unfinished section and 1 for the
			// finished one.
			if(flag == 0){//都没有
				holder.cache_head.setVisibility(View.VISIBLE);
				holder.cache_none.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
				if(position == 0){
					holder.cache_head.setText("正在下载");
					holder.cache_none.setText("当前没有正在下载的内容");
				}else{
					holder.cache_head.setText("已完成");
					holder.cache_none.setText("当前没有已完成的内容");
				}
				return convertView;
			}else if(flag == 1){//没有正在下载,item比数据多一个
				if(position == 0){
					holder.cache_head.setVisibility(View.VISIBLE);
					holder.cache_none.setVisibility(View.VISIBLE);
					holder.contentLayout.setVisibility(View.GONE);
					holder.cache_head.setText("正在下载");
					holder.cache_none.setText("当前没有正在下载的内容");
					return convertView;
				}else{
					holder.cache_none.setVisibility(View.GONE);
					holder.contentLayout.setVisibility(View.VISIBLE);
					if(position == 1){
						holder.cache_head.setVisibility(View.VISIBLE);
						holder.cache_head.setText("已完成");
					}else{
						holder.cache_head.setVisibility(View.GONE);
					}
					downLoad = allDownload.get(position-1);
				}
			}
			// The extra placeholder row is the last one, at index allDownload.size().
			if(flag == 2){//没有已完成,item比数据多一个
				if(position == allDownload.size()){
					holder.cache_head.setVisibility(View.VISIBLE);
					holder.cache_none.setVisibility(View.VISIBLE);
					holder.contentLayout.setVisibility(View.GONE);
					holder.cache_head.setText("已完成");
					holder.cache_none.setText("当前没有已完成的内容");
					return convertView;
				}else{
					holder.cache_none.setVisibility(View.GONE);
					holder.contentLayout.setVisibility(View.VISIBLE);
					if(position == 0){
						holder.cache_head.setVisibility(View.VISIBLE);
						holder.cache_head.setText("正在下载");
					}else{
						holder.cache_head.setVisibility(View.GONE);
					}
					downLoad = allDownload.get(position);
				}
			}
			if(flag == 3){
				holder.cache_none.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				if(position == 0){
					holder.cache_head.setVisibility(View.VISIBLE);
					holder.cache_head.setText("正在下载");
				}else if(position == allDownload.size() - finished.size()){
					holder.cache_head.setVisibility(View.VISIBLE);
					holder.cache_head.setText("已完成");
				}else{
					holder.cache_head.setVisibility(View.GONE);
				}
				downLoad = allDownload.get(position);
			}
			
			if(downLoad != null){
				
				holder.contentLayout.setTag(downLoad);
				// The choose icon shows only in selection mode, with its image taken from
				// chooseDown.
				holder.cache_choose.setVisibility(isChoose ? View.VISIBLE : View.GONE);
				if(!chooseDown.contains(downLoad)){
					holder.cache_choose.setBackgroundResource(R.drawable.v1_cache_d_normal);
				}else{
					holder.cache_choose.setBackgroundResource(R.drawable.v1_cache_d_choose);
				}
				holder.cache_img.setVisibility(View.VISIBLE);
				holder.cache_title.setText(downLoad.getSource().getTitle());
				ImageCacheUtil.getInstance().getBitmapForUrl(downLoad.getSource().getImage(), holder.cache_img,position);
				
				 //完成
				if(downLoad.getStatus() == DownloadManager.STATUS_SUCCESSFUL){
					holder.cache_size.setText("大小：" + getDataSizeString(downLoad.getDownAllSize()));
					holder.cache_progress.setVisibility(View.GONE);
					holder.cache_operate.setVisibility(View.GONE);
				}else{
					if(downLoad.getStatus() == DownloadManager.STATUS_RUNNING){ //下载状态
						holder.cache_operate.setBackgroundResource(R.drawable.v1_down_loading);
					}else{//暂停状态
						holder.cache_operate.setBackgroundResource(R.drawable.v1_down_stop);
					}
					
					// onClick reads the DownLoad for pausing or restarting from this tag.
					holder.cache_operate.setTag(downLoad);
					holder.cache_size.setText(getDataSizeString(downLoad.getDownSize()) + " / " + getDataSizeString(downLoad.getDownAllSize()));
					holder.cache_progress.setVisibility(View.VISIBLE);
					holder.cache_progress.setMax(100);
					// Percentage from byte counts; e.g. 512000 of 2048000 gives 25. A total of 0
					// shows 0 and avoids dividing by zero.
					if(downLoad.getDownAllSize() > 0){//大于0
						holder.cache_progress.setProgress((int)(downLoad.getDownSize()* 100 / downLoad.getDownAllSize()));
					}else{//等于0
						holder.cache_progress.setProgress(0);
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Divides bytes by 1024 for KB, and again for M when above 1024 KB, with two decimals;
		 * e.g. 1572864 bytes is 1536 KB, shown as "1.50 M", while 512 bytes shows ".50 KB" because
		 * the pattern needs no integer digit.
		 */
		private String getDataSizeString(long size){
			String sSize;
			double dSize = size / 1024.0F;
			if(dSize > 1024){
				dSize = dSize/1024;
				sSize = new DecimalFormat("####.00").format(dSize) + " M";
			}else{
				sSize = new DecimalFormat("####.00").format(dSize) + " KB";
			}
			
			return sSize;
		}
		
		class ViewHolder {
			public ImageView cache_img,cache_choose,cache_operate;
			public TextView cache_title,cache_size;
			public ProgressBar cache_progress;
			public TextView cache_head,cache_none;
			public View contentLayout;
		}
	}

	private MyAdapter adapter;
	/**
	 * Created as a field on the main thread, so message 1 runs loadData where the views may be
	 * touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					loadData();
					break;
	
				default:
					break;
			}
		};
	};
	/**
	 * Reloads the list about once a second until the activity is destroyed.
	 */
	protected void detection() {
		// The first reload comes one second after start, and one more message can be sent after
		// onDestroy, because the flag is checked before the sleep.
		while(!isDestroyed){
			ThreadExecutorUtil.sleep(1000);
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Slides the buttons' parent view down by its own height over 300 ms, swaps the button labels
	 * when the first slide ends, then slides the view back up.
	 */
	private void animationAllOperate(final boolean isUpdate) {
		if(cache_left != null){
			final View view = (View) cache_left.getParent();
			final TranslateAnimation animationDown = new TranslateAnimation(0,0,0, view.getHeight());
			final TranslateAnimation animationUp = new TranslateAnimation(0,0,view.getHeight(), 0);

			animationDown.setDuration(300);
			animationUp.setDuration(300);
			
			animationDown.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.startAnimation(animationUp);
					if(isUpdate){
						cache_left.setText("全部选中");
						cache_right.setText("全部删除");
					}else{
						cache_left.setText("全部开始");
						cache_right.setText("全部暂停");
					}
				}
			});
			
			animationUp.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			
			view.startAnimation(animationDown);
		}
	}

}
