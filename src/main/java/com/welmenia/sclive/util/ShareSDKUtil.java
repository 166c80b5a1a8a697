/*
 * Static helpers that share a title, text, image and link to one platform each through ShareSDK.
 * Every method initialises the SDK, fills that platform's ShareParams, attaches the caller's
 * listener and starts the share, so the outcome arrives only through the listener. The image goes
 * in one of three ways: as the path ImageCacheUtil uses for a cached download, as a URL or a path
 * depending on isNetImage, or always as a URL.
 */
package com.welmenia.sclive.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDKUtil {

	private static boolean isDebug = true;
	
	 private static boolean isNetImage(String imagePath){
		 return imagePath!=null && imagePath.indexOf("http://")!=-1;
	 }
	 
	 /**
	  * Runs before each share, so the SDK is set up whichever method is called first.
	  */
	 private static void sharedInit(Context context){
		 ShareSDK.initSDK(context);
		 if(isDebug) ShareSDK.isDebug();
	 }
	
	public static void showShareToQQ(Context context, String title, String content, String imagePath, String url, PlatformActionListener listener) {
		sharedInit(context);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url); // 标题的超链接
		sp.setText(content + url);
		// The image is the expected cache file for imagePath, named by its last segment. The path
		// is passed whether or not that file was downloaded, and imagePath must not be null.
		sp.setImagePath(ImageCacheUtil.getFilePathForNet(imagePath));
		sp.setUrl(url);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(listener);
		qq.share(sp);
	}

	public static void showShareToWechat(Context context, String title, String content, String imagePath, String url, PlatformActionListener listener) {
		sharedInit(context);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.shareType = 4; // 网页分享
		sp.setTitle(title);
		sp.setText(content + url);

		// Web URLs are passed for the platform to fetch; anything else is used as a file path.
		if (isNetImage(imagePath)) {
			sp.setImageUrl(imagePath);
		}else{
			sp.setImagePath(imagePath);
		}

		sp.setUrl(url);

		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(listener);
		wechat.share(sp);
	}

	public static void showShareToWechatMoments(Context context, String title, String content, String imagePath, String url, PlatformActionListener listener) {
		sharedInit(context);
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.shareType = 4; // 网页分享
		sp.setTitle(title);
		sp.setText(content + url);

		if (isNetImage(imagePath)) {
			sp.setImageUrl(imagePath);
		}else{
			sp.setImagePath(imagePath);
		}

		sp.setUrl(url);

		Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
		wechatmoments.setPlatformActionListener(listener);
		wechatmoments.share(sp);
	}
	
	public static void showShareToSinaWeibo(Context context, String title, String content, String imagePath, String url, PlatformActionListener listener) {
		sharedInit(context);
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		// content is not used here: the text is the title, a space and the link.
		sp.setText(title + " " + url);
		sp.setImageUrl(imagePath);
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}

	public static void showShareToEmail(Context context, String title, String content, String imagePath, String url, PlatformActionListener listener) {
		sharedInit(context);
		Email.ShareParams sp = new Email.ShareParams();
		sp.setTitle(title);
		sp.setText(content + url);
		// As for QQ, the image is the cache path derived from imagePath.
		sp.setImagePath(ImageCacheUtil.getFilePathForNet(imagePath));
		Platform platform = ShareSDK.getPlatform(Email.NAME);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}

	public static void showShareToShortMessage(Context context, String title, String content, String imagePath, String url, PlatformActionListener listener) {
		sharedInit(context);
		ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
		sp.setTitle(title);
		sp.setText(content + url);
		sp.setImagePath(ImageCacheUtil.getFilePathForNet(imagePath));
		Platform platform = ShareSDK.getPlatform(ShortMessage.NAME);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}

	private void showShare(Context context, String title, String content, String imagePath, String url) {
		ShareSDK.initSDK(context); 
	}
}
