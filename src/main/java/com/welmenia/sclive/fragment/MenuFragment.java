/*
 * Shows the sliding menu: a list of channels plus settings, collect and search links that each
 * open their own activity. setChannels swaps in the channel list, deletes each channel logo's
 * cached image file and refreshes MyAdapter. MyAdapter reads the fragment's channels field
 * directly, so rows always reflect the latest list. A tap on row 0 toggles the sliding menu
 * through the activity given to setActivity. Any other row opens the news list for that channel.
 */
package com.welmenia.sclive.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welmenia.sclive.R;
import com.welmenia.sclive.activity.CollectActivity;
import com.welmenia.sclive.activity.NewsListActivity;
import com.welmenia.sclive.activity.SearchActivity;
import com.welmenia.sclive.activity.SettingActivity;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.util.ImageCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:SlidingMenu的菜单页
 * 
 */
@SuppressLint("InflateParams")
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Set only through setActivity; while it stays null, a tap on row 0 does nothing.
	 */
	private SlidingFragmentActivity activity;
	private ListView listView;
	/**
	 * 频道菜单
	 */
	private List<Channel> channels = new ArrayList<Channel>();
	/**
	 * 自定义的适配器
	 */
	private MyAdapter adapter;
	private ImageView usericon;
	private TextView username,setting,collect,search;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, which the class-level InflateParams suppression covers;
		// initView must run here so the adapter and click listeners exist.
		View view = inflater.inflate(R.layout.fragment_menu, null);
		initView(view);
		return view;
	}

	public void setActivity(SlidingFragmentActivity activity) {
		this.activity = activity;
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.menu_list);
		usericon = (ImageView) view.findViewById(R.id.menu_usericon);
		username = (TextView) view.findViewById(R.id.menu_username);
		setting = (TextView) view.findViewById(R.id.menu_setting);
		collect = (TextView) view.findViewById(R.id.menu_collect);
		search =  (TextView) view.findViewById(R.id.menu_search);

		// The adapter holds no copy of the data, so assigning a new list in setChannels is picked
		// up on the next notifyDataSetChanged.
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		// usericon gets this listener too, but onClick has no case for its id, so its clicks end
		// in the default branch.
		usericon.setOnClickListener(this);
		setting.setOnClickListener(this);
		collect.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	/**
	 * 设置频道菜单
	 */
	public void setChannels(List<Channel> channels) {
		// A null list is ignored and the previous channels stay; a non-null list is kept by
		// reference.
		if (channels != null) {
			this.channels = channels;
			
			// Removes the cache file for every logo URL in the new list, so each logo is loaded
			// again when its row is drawn.
			for(Channel channel : channels){
				deleteCacheImage(channel.getChannelLogo());
			}
			
			// Before onCreateView the adapter is null and no refresh is needed, because the
			// adapter will read the field once it is created.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void deleteCacheImage(String url){
		File cacheFile = ImageCacheUtil.getFileForUrl(url);
		// getFileForUrl may return null, and the file may not exist yet; either case skips the
		// delete.
		if(cacheFile != null && cacheFile.exists()){
			cacheFile.delete();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_setting:
			toSetting();
			break;
			
		case R.id.menu_collect:
			toCollect();
			break;
			
		case R.id.menu_search:
			toSearch();
			break;

		default:
			break;
		}
	}
	
	private void toSearch(){
		Intent intent = new Intent(getActivity(),SearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions index channels directly, so row 3 opens channels.get(3); row 0 never opens
		// a news list.
		if (position == 0) {
			if (activity != null) {
				activity.getSlidingMenu().toggle();
			}
		} else {
			toNewsList(position);
		}
	}

	private void toNewsList(int position){
		Channel channel = channels.get(position);
		Intent intent = new Intent(getActivity(),NewsListActivity.class);
		// The Channel itself is put in the Intent as an extra under the key "channel".
		intent.putExtra("channel", channel);
		startActivity(intent);
	}
	
	private void toSetting(){
		Intent intent = new Intent(getActivity(),SettingActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void toCollect(){
		Intent intent = new Intent(getActivity(),CollectActivity.class);
		startActivity(intent);
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index as an Integer, not the Channel at that row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_menu, null);
			}
			// Row 0 is shown disabled; a recycled view is enabled again for the other rows.
			if (position == 0) {
				convertView.setEnabled(false);
				convertView.setClickable(false);
			} else {
				convertView.setEnabled(true);
			}

			Channel channel = channels.get(position);

			ImageView img = (ImageView) convertView
					.findViewById(R.id.item_menu_img);
			TextView name = (TextView) convertView
					.findViewById(R.id.item_menu_name);
			name.setText(channel.getChannelName());
			// The logo URL, the target ImageView and the row position all go to the ImageCacheUtil
			// singleton, which fills the image.
			ImageCacheUtil.getInstance().getBitmapForUrl(channel.getChannelLogo(), img, position);
			
			return convertView;
		}

	}
}
