/*
 * Shows a custom dialog with a title, body text and an image fetched by URL through the shared
 * image cache, then reports the user's choice to a caller-supplied callback. The dialog closes
 * itself before either callback method runs, so the caller never has to dismiss it.
 */
package com.welmenia.sclive.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenia.sclive.R;

public class DialogUtil {

	private static boolean isCanUseSdCard() {
		boolean isCanUse = false;
		try {
			isCanUse = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCanUse;
	}
	public interface CallBackEditTextAlertDialog {
		boolean confirm(String value);
		void cancel();
	}
	/**
	 * The callback may be null. Only its confirm and cancel methods are used, and the boolean
	 * returned by confirm is ignored.
	 */
	public static void showWeiboDialog(Context context,String title,String content,String imgUrl,final CallBackEditTextAlertDialog callBack){
		final Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
		View view=LayoutInflater.from(context).inflate(R.layout.dialog_weibo_send_view, null);
		TextView titleText=(TextView) view.findViewById(R.id.weibo_title);
		TextView contentText=(TextView) view.findViewById(R.id.weibo_content);
		ImageView imageView=(ImageView) view.findViewById(R.id.weibo_image);
		titleText.setText(title);
		contentText.setText(content);
		// The image is requested from the cache while the dialog is still being built, so the
		// dialog does not wait for the bitmap.
		ImageCacheUtil.getInstance().getBitmapForUrl(imgUrl, imageView);
		view.findViewById(R.id.dialog_weibo_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(callBack!=null){
					callBack.confirm("");
				}
			}
		});
		view.findViewById(R.id.dialog_weibo_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(callBack!=null){
					callBack.cancel();
				}
			}
		});
		dialog.setContentView(view);
		// With outside touches disabled, the dialog closes only through the confirm or cancel
		// button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
}
