/*
 * Lists the stored Collect records from the database cache and offers an edit mode for selecting
 * and deleting them. The bottom bar's visibility doubles as the edit-mode flag: onStart, onClick
 * and the adapter's getView all read it to pick the title label and to decide whether each row
 * shows its choose icon. collects holds the loaded records and chooseCollect the picked subset.
 * Each change to either list ends with notifyDataSetChanged so the rows redraw.
 */
package com.welmenia.sclive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmenia.sclive.R;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.model.Collect;
import com.welmenia.sclive.util.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView collect_list;
	private Button collect_left, collect_right;
	private View bottom;
	private MyAdapter adapter;
	

	/**
	 * Replaced in onCreate by the list the factory returns, so this empty list only stands until
	 * then.
	 */
	private List<Collect> collects = new ArrayList<Collect>();

	/**
	 * Picked records, matched with contains and remove, so matching relies on Collect's equals.
	 */
	private List<Collect> chooseCollect = new ArrayList<Collect>();
	private DataBaseCacheFactory factory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		
		collect_list = (ListView) findViewById(R.id.collect_list);
		collect_left = (Button) findViewById(R.id.collect_left);
		collect_right = (Button) findViewById(R.id.collect_right);
		
		collect_left.setOnClickListener(this);
		collect_right.setOnClickListener(this);
		
		// The parent of the left button is the bar holding both buttons; it starts GONE so the
		// screen opens outside edit mode.
		bottom = (View) collect_left.getParent();
		bottom.setVisibility(View.GONE);
		
		adapter = new MyAdapter();
		collect_list.setAdapter(adapter);
		
		factory = DataBaseCacheFactory.getInstance(this);
		// The cast through the raw List type skips the generic check, so no element is checked as
		// a Collect until it is read.
		collects = (List<Collect>) (List) factory.getDataBaseTable(Collect.class); 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Derived from the bar again so the label still matches the mode when the activity is
		// restarted; clicks on this label arrive in onClick under title_right_tv.
		setBaseRight(bottom.getVisibility() == View.GONE ? "编辑" : "取消", -1, this);
		setBaseTitle("我的收藏", -1);
		setBaseLeft(null, R.drawable.v1_title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.collect_left: //全选
				// Select-all toggles. With 3 records and 3 chosen, the selection is cleared; with
				// 2 chosen, all 3 become chosen. With no records both sizes are 0, so it just
				// clears.
				if(chooseCollect.size() == collects.size()){//全部选中
					chooseCollect.clear();
				}else{
					chooseCollect.clear();
					chooseCollect.addAll(collects);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.collect_right: //删除
				// Each record is removed from storage before it leaves the in-memory list; with
				// nothing chosen only a redraw happens.
				for(Collect collect : chooseCollect){
					factory.delete(collect);
				}
				collects.removeAll(chooseCollect);
				chooseCollect.clear();
				adapter.notifyDataSetChanged();
				break;
			case R.id.title_right_tv:
				if(bottom.getVisibility() == View.GONE){
					bottom.setVisibility(View.VISIBLE);
					right_tv.setText("取消");
					animationAllOperate(true);
				}else{
					// The bar's visibility is the edit-mode flag, so it turns GONE at once; the
					// parent still draws a GONE child while its slide-down animation runs.
					bottom.setVisibility(View.GONE);
					right_tv.setText("编辑");
					animationAllOperate(false);
				}
				// Entering or leaving edit mode drops the selection, so picks from one session
				// cannot be deleted in the next.
				chooseCollect.clear();
				adapter.notifyDataSetChanged();
				break;
			case R.id.collect_item_layout: //跳转到详情
				// getView sets this tag only for a non-null record, hence the null check.
				Collect collect = (Collect) v.getTag();
				if(collect != null){
					toNewsDetails(collect);
				}
				break;
			case R.id.collect_choose: //选中
				ImageView img = (ImageView)v;
				collect = (Collect) v.getTag();
				// Only this icon's background is swapped, with no full list redraw.
				if(chooseCollect.contains(collect)){
					chooseCollect.remove(collect);
					img.setBackgroundResource(R.drawable.v1_cache_d_normal);
				}else{
					chooseCollect.add(collect);
					img.setBackgroundResource(R.drawable.v1_cache_d_choose);
				}
				break;
				
				
		}
	}
	
	/**
	 * Looks up the channel by the collected item's channel id. It shows an error toast and stops
	 * if the item is missing, its channel is not found or its video is empty. Otherwise it passes
	 * the item and the channel as extras.
	 */
	private void toNewsDetails(Collect collect){
		Channel channel = collect.getCollectNew() == null ? null
				: (Channel) factory.getDataBaseTable(collect.getCollectNew().getChannelId(),Channel.class);
		if(collect.getCollectNew() == null || channel == null
				||	TextUtils.isEmpty(collect.getCollectNew().getVideo())){
			showToast("数据错误");
			return;
		}
		Intent intent = new Intent(this, NewsDetailsActivity.class);
		intent.putExtra("news1", collect.getCollectNew());
		intent.putExtra("channel", channel);
		startActivity(intent);
	}
	/**
	 * Slides the bar by its own height over 300 ms: up from below when entering edit mode, down
	 * when leaving.
	 */
	private void animationAllOperate(boolean isUp){
		
		View view = (View)collect_left.getParent();

		TranslateAnimation animation;
		if (!isUp) {
			animation = new TranslateAnimation(0, 0, 0, view.getHeight());
		} else {
			animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
		}
		animation.setDuration(300);
		view.startAnimation(animation);
	}
	
	/**
	 * Rows come from collects. The choose icon and the row layout get this activity as their
	 * listener only once, when a row is inflated. The holder keeps the looked-up views for reuse.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collects.size();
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
			if (convertView == null) {
				convertView = View.inflate(CollectActivity.this, R.layout.item_collect, null);
				ViewHolder holder = new ViewHolder();
				holder.collect_choose = (ImageView) convertView.findViewById(R.id.collect_choose);
				holder.collect_img = (ImageView) convertView.findViewById(R.id.collect_img);
				
				holder.collect_title = (TextView) convertView.findViewById(R.id.collect_title);
				
				
				holder.collect_size = (TextView) convertView.findViewById(R.id.collect_size);
				holder.collect_layout = convertView.findViewById(R.id.collect_item_layout);
				
				holder.collect_choose.setOnClickListener(CollectActivity.this);
				holder.collect_layout.setOnClickListener(CollectActivity.this);
				
				convertView.setTag(holder);
			}
			
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final Collect collect = collects.get(position);
			if (collect != null) {
				holder.collect_img.setVisibility(View.VISIBLE);
				holder.collect_title.setText(collect.getCollectNew().getTitle());
				holder.collect_size.setText(collect.getCollectNew().getTime());
				
				ImageCacheUtil.getInstance().getBitmapForUrl(collect.getCollectNew().getImage(), holder.collect_img, position);
				
				// The choose icon shows only while the bar is visible, that is, in edit mode.
				if(bottom.getVisibility() == View.GONE){
					holder.collect_choose.setVisibility(View.GONE);
				}else{
					holder.collect_choose.setVisibility(View.VISIBLE);
				}
				
				if(chooseCollect.contains(collect)){
					holder.collect_choose.setBackgroundResource(R.drawable.v1_cache_d_choose);
				}else{
					holder.collect_choose.setBackgroundResource(R.drawable.v1_cache_d_normal);
				}
				// The tags are set again on every bind because recycled rows move between
				// positions, and clicks resolve their record from these tags.
				holder.collect_choose.setTag(collect);
				holder.collect_layout.setTag(collect);
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView collect_choose;
			public ImageView collect_img;
			public TextView collect_title;
			public TextView collect_size;
			public View collect_layout;
		}
	}
}
