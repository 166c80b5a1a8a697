/*
 * Loads bitmaps for URLs or local paths through three layers: an in-memory LRU cache, a file cache
 * on external storage named after the last URL segment, and the network. A request is answered
 * from memory when possible. Otherwise it reports null at once and checks the disk or local file
 * on a short-lived thread. Only when that misses is the request handed to a queue drained by at
 * most four worker threads. The queue is a linked list guarded by synchronized methods, while a
 * lock-protected map of in-flight URLs keeps two workers from fetching one URL at the same time.
 */
package com.welmenia.sclive.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本地按URL下载 并且有缓存功能 每个URL有对应的文件名
 */
public class ImageCacheUtil {

	/**
	 * Message codes for the handler: a finished request, a worker that ended, a request to top up
	 * the pool, and a disk miss that must be queued for download.
	 */
	private static final int HANDLER_RETURN = 1;
	private static final int HANDLER_THREAD_END = 2; 
    private static final int HANDLER_THREAD_CHECK = 3; 
    private static final int HANDLER_THREAD_ADDURL = 4; 
    /**
     * Upper bound on concurrent DownImageThread workers; addDownImageThread never grows threads
     * past it.
     */
    private static final int THREADS = 4;
    
    /**
     * Relative to the external storage root; the constructor creates it, and every cache file sits
     * directly inside it.
     */
    public static final String IMAGECACHE_PATH = "SCTVnews/.image_cache/";
    private List<DownImageThread> threads=null;                   // 当前多线程里面的线程
    private HashMap<String, ImageCacheUtilUrl> urlMap = null;      // 记录线程中正在下载的数据
    /**
     * Counts requests queued but not yet taken by a worker, and caps how many new workers are
     * started; urlAllCount only ever grows.
     */
    private int urlWaitCount=0;            // 记录还需要下载的URL数量
    public int  urlAllCount=0;
    /**
     * Tail and head of the singly linked request queue: addUrl appends after currentAdd, getUrl
     * advances currentDown.
     */
    private ImageCacheUtilUrl currentAdd = null;         // 尾随Url
    private ImageCacheUtilUrl currentDown = null;        // 头随

    private LruCache<String, Bitmap> mMemoryCache;
    private static ImageCacheUtil imageCacheUtil=null;
    private static final String TAG = "ImageCacheUtil";
    
    
    public interface ImageCacheUtilCallBack{
    	void getBitmap(Bitmap bitmap);
    }

    /**
     * One request: the target size for down-sampling, the callback, the decoded result and the
     * queue link; isWaiting marks a request already re-queued once because its URL was in flight.
     */
    private class ImageCacheUtilUrl {
    	public String url;
    	public int bmpWidth;
    	public int bmpHeight;
    	public boolean isWaiting=false;
    	
    	public ImageCacheUtilCallBack backs;
    	public Bitmap bitmap;
    	public ImageCacheUtilUrl next;
    }
    
    private ImageCacheUtil(){
    	super();
    	threads = new ArrayList<DownImageThread>();
    	urlMap = new HashMap<String, ImageCacheUtilUrl>();
    	
    	File file = new File(Environment.getExternalStorageDirectory(), IMAGECACHE_PATH);
    	file.mkdirs();
    	
    	// The memory cache may hold up to a fifth of the heap limit, counted in bytes. With a 64
    	// MB limit that is about 12.8 MB, or roughly 335 bitmaps of 100x200 in RGB_565 at 40,000
    	// bytes each.
    	final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    	final int mCacheSize = maxMemory / 5;
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each entry by its pixel bytes, so the limit above is in bytes rather than
                // entries.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        
        Logger.d(TAG, "创建图片下载本地缓存对象");
    }
    
    /**
     * Lazily builds the single instance on the first call; that call's thread also supplies the
     * Looper the handler is bound to.
     */
    public static ImageCacheUtil getInstance(){
    	if(imageCacheUtil==null){
    		imageCacheUtil=new ImageCacheUtil();
    	}
    	return imageCacheUtil;
    } 
    
    // 使用界面需要显示缩略图，缩略图大小图转换为, 线程顺序下载界面显示图片, 有本地缓存功能
	public void getBitmapForUrl(String url, int imgWidth, int imgHeight, ImageCacheUtilCallBack callBack){
		final ImageCacheUtilUrl cacheUtilUrl = new ImageCacheUtilUrl();
		// A null or blank URL answers null at once on the caller's thread and queues nothing.
		if(url == null || url.trim().length()==0){
			if(callBack!=null) callBack.getBitmap(null);
			return;
		}
		cacheUtilUrl.url=url;
		cacheUtilUrl.bmpWidth=imgWidth;
		cacheUtilUrl.bmpHeight=imgHeight;
		cacheUtilUrl.backs=callBack;
		// Even a memory hit is delivered through the handler, so the callback never runs inside
		// this call.
		Bitmap bitmap = mMemoryCache.get(cacheUtilUrl.url);
		if(bitmap!=null&&!bitmap.isRecycled()){
			cacheUtilUrl.bitmap=bitmap;
			handler.sendMessage(handler.obtainMessage(HANDLER_RETURN,cacheUtilUrl));
		}else{
			// On a miss the callback is called twice: first with null, so a view can clear its old
			// image, and again with the bitmap if the file or download succeeds.
			cacheUtilUrl.bitmap=null;
			handler.sendMessage(handler.obtainMessage(HANDLER_RETURN,cacheUtilUrl));
			new Thread(){
				public void run() {
					Bitmap bitmap=null;
					if(cacheUtilUrl.url.indexOf("http://")==-1&&cacheUtilUrl.url.indexOf("https://")==-1){
						try {
							bitmap = getBitmapForFile(new File(cacheUtilUrl.url), cacheUtilUrl.bmpWidth, cacheUtilUrl.bmpHeight);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(bitmap!=null&&!bitmap.isRecycled()){
							cacheUtilUrl.bitmap = bitmap;
							handler.sendMessage(handler.obtainMessage(HANDLER_RETURN, cacheUtilUrl));
							mMemoryCache.put(cacheUtilUrl.url, cacheUtilUrl.bitmap);
						}
					}else{
						// For network URLs this thread only checks the file cache; a miss is
						// handed to the handler thread, which queues it for the workers.
						bitmap=getBitmapForFile(cacheUtilUrl.url, cacheUtilUrl.bmpWidth, cacheUtilUrl.bmpHeight);
						if(bitmap!=null&&!bitmap.isRecycled()){
							cacheUtilUrl.bitmap = bitmap;
							handler.sendMessage(handler.obtainMessage(HANDLER_RETURN, cacheUtilUrl));
							mMemoryCache.put(cacheUtilUrl.url, cacheUtilUrl.bitmap);
						}else{
							handler.sendMessage(handler.obtainMessage(HANDLER_THREAD_ADDURL,cacheUtilUrl));
						}
					}
				};
			}.start();
		}
		
	}

	// 多线程下载显示
	public void getBitmapForUrl(String url, final ImageView imageView){
		// Size 0 skips down-sampling, so the image is decoded at full size.
		getBitmapForUrl(url, 0, 0, new ImageCacheUtilCallBack() {
			@Override
			public void getBitmap(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		});
	}
	
	// 滚动条显示图片
	public void getBitmapForUrl(String url, final ImageView imageView,final int position){
		// The tag records which list position this view currently shows, so a result for an older
		// position is dropped. Example: a load starts for 3, the view is rebound to 7, and the
		// bitmap for 3 is ignored.
		imageView.setTag(position);
		getBitmapForUrl(url, 0, 0, new ImageCacheUtilCallBack() {
			@Override
			public void getBitmap(Bitmap bitmap) {
				Integer tagPos=(Integer) imageView.getTag();
				if(position==tagPos){
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
	
	/**
	 * Memory-only lookup: never touches disk or network, and treats a recycled bitmap as absent.
	 */
	public  Bitmap getBitmapForUrl(String url){
		Bitmap bitmap=null;
		if(url==null) return bitmap;
		bitmap = mMemoryCache.get(url);
		if(bitmap!=null&&!bitmap.isRecycled()){
			return bitmap;
		}
		return null;
	}
	
	/**
	 * True only when neither the memory cache nor the disk file holds this URL, so the next load
	 * would need the network.
	 */
	public boolean isGetImageForNet(String url){
		boolean isget=false;
		Bitmap bitmap = mMemoryCache.get(url);
		if(bitmap==null) {
			File file = new File(Environment.getExternalStorageDirectory(), IMAGECACHE_PATH + getFileNameForUrl(url));
			if(!file.exists()){
				isget = true;
			}
		}
		return isget;
	}
	
	/**
	 * Memory-only check; unlike getBitmapForUrl(String), it does not test whether the bitmap was
	 * recycled.
	 */
	public boolean isGetImageForCache(String url){
		boolean isget = false;
		if(TextUtils.isEmpty(url)) return isget;
		Bitmap bitmap = mMemoryCache.get(url);
		if(bitmap!=null){
			isget = true;
		}
		return isget;
	}
	
	private synchronized void addDownImageThread(){
        // Free slots are capped by the number of waiting requests. Example: 1 worker running and 2
        // waiting gives 3 free slots, so 2 threads are started.
        int newThread=THREADS-threads.size();
        if(newThread>0){
            if(newThread>urlWaitCount){
                newThread=urlWaitCount;
            }else if(newThread<0){
                newThread=0;
            }
            Logger.d(TAG, "多线程下载检测：当前运行下载线程：" + threads.size() + "个，添加下载线程：" + newThread);
            for(int i=0; i<newThread; i++){
                threads.add(new DownImageThread());
                threads.get(threads.size()-1).start();
            }
        }
    }
	
	/**
	 * Appends at the tail. When either end is null the queue is empty, since getUrl leaves
	 * currentAdd set after draining, so this node starts a fresh queue.
	 */
	private synchronized void addUrl(ImageCacheUtilUrl url){
		
		Logger.d(TAG, "添加URL：" + url.url);
		
		urlAllCount++;
		urlWaitCount++;
        if(currentAdd!=null&&currentDown!=null){
            currentAdd.next=url;
            currentAdd=currentAdd.next;
        }else{
            currentAdd=url;
            currentDown=url;
        }
        // Asks the handler thread to start workers rather than starting them here.
        if(threads.size()<THREADS){
            handler.sendEmptyMessage(HANDLER_THREAD_CHECK);
        }
    }
	
	/**
	 * Pops the head; null means the queue is empty, and the calling worker then leaves its loop.
	 */
	private synchronized ImageCacheUtilUrl getUrl(){
        ImageCacheUtilUrl imgUrl=null;
        if(currentDown!=null){
            urlWaitCount--;
            urlWaitCount=urlWaitCount<0?0:urlWaitCount;
            imgUrl=currentDown;
            currentDown=currentDown.next;
            Logger.d(TAG, "开始处理URL:" + imgUrl.url);
        }
        return imgUrl;
    }
	
	/**
	 * urlMap is keyed by URL string, so two requests for one URL share one entry; these three
	 * helpers hold lock for each single map access.
	 */
	private void setDowningUrl(ImageCacheUtilUrl imgUrl){
        lock.lock();
        urlMap.put(imgUrl.url, imgUrl);
        lock.unlock();
    }
    
	
    private boolean isDowningUrl(ImageCacheUtilUrl imgUrl){
        boolean b = false;
        lock.lock();
        b = urlMap.get(imgUrl.url)!=null;
        lock.unlock();
        return b;
    }
    
    
    private void removeDowningUrl(ImageCacheUtilUrl imgUrl){
        lock.lock();
        urlMap.remove(imgUrl.url);
        lock.unlock();
    }
    
    /**
     * Drains the queue until getUrl returns null, then reports its end so the pool can shrink.
     */
    private class DownImageThread extends Thread{
        ImageCacheUtilUrl url=null;
        @Override
        public void run() {
            super.run();
            while((url=getUrl())!=null){
                // A URL another worker is fetching is pushed back to the tail once, with next
                // cleared so the node does not drag its old successors along. On its second turn
                // the worker polls once a second for about five seconds.
                if(isDowningUrl(url)){
                    if(!url.isWaiting){
                        url.next=null;
                        url.isWaiting=true;
                        addUrl(url);
                        continue;
                    }else{
                        long temp =System.currentTimeMillis();
                        while(isDowningUrl(url)&&System.currentTimeMillis()-temp<=5000){
                            try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                        }
                        // After a timeout the request is answered without a bitmap and the worker
                        // goes on with the queue. Note that the loop also exits on the timeout
                        // even if the download has just finished.
                        if( System.currentTimeMillis()-temp>5000){
                            handler.sendMessage(handler.obtainMessage(HANDLER_RETURN, url));
                            continue;
                        }
                    }
                }
                setDowningUrl(url);
                // getBitmap checks memory first, so a request that waited on a duplicate usually
                // gets the bitmap the other worker just cached.
                Bitmap bitmap=getBitmap(url.url,url.bmpWidth,url.bmpHeight);
                removeDowningUrl(url);
                url.bitmap=bitmap;
                if(bitmap!=null){
                	mMemoryCache.put(url.url, url.bitmap);
                }
                // Sent even when bitmap is null, so a failed download still reaches the callback,
                // with null.
                handler.sendMessage(handler.obtainMessage(HANDLER_RETURN, url));
            }
            // Tells the handler thread to drop this worker from threads and to start workers for
            // any URL queued while this one was ending.
            handler.sendMessage(handler.obtainMessage(HANDLER_THREAD_END, this));
        }
    }
    
    // 下载用的
	private Bitmap getBitmap(String url, int bmpWidth, int bmpHeight){
    	Bitmap bitmap=null;
    	if(url==null) return bitmap;
    	// Memory first, then disk or network through getBitmapJudge.
    	bitmap = mMemoryCache.get(url);
		if(bitmap!=null&&!bitmap.isRecycled()){
			return bitmap;
		}
    	
		bitmap=getBitmapJudge(url, bmpWidth, bmpHeight);
    	return bitmap;
    }
    
	/**
	 * With storage mounted, a missing disk file is downloaded and then decoded, and a file that
	 * fails to decode is deleted so the next request downloads it again. Without storage, the
	 * image is decoded straight from the network and nothing is saved.
	 */
	private static Bitmap getBitmapJudge(String url, int bmpWidth, int bmpHeight){
    	Bitmap bitmap=null;
    	if(isCanUseSdCard()){
    		File file = new File(Environment.getExternalStorageDirectory(), IMAGECACHE_PATH + getFileNameForUrl(url));
    		if(!file.exists()){
    			getFileForNet(url);
    			if(!file.exists()){
    				return bitmap;
    			}
    		}
    		bitmap=getBitmapForFile(file, bmpWidth, bmpHeight);
    		if(bitmap==null){
    			file.delete();
    		}
    	}else{
    		bitmap=getBitmapForNet(url, bmpWidth, bmpHeight);
    	}
    	return bitmap;
    }
	
	/**
	 * Disk cache only: never downloads, and deletes a file that will not decode.
	 */
	private static Bitmap getBitmapForFile(String url, int bmpWidth, int bmpHeight){
    	Bitmap bitmap=null;
    	if(isCanUseSdCard()){
    		File file = new File(Environment.getExternalStorageDirectory(), IMAGECACHE_PATH + getFileNameForUrl(url));
    		if(file.exists()){
    			bitmap=getBitmapForFile(file, bmpWidth, bmpHeight);
    			if(bitmap==null){
        			file.delete();
        		}
    		}
    	}
    	return bitmap;
    }
	
	/**
	 * Reads only the bounds first, then samples by the larger ratio. Example: 1200x800 into
	 * 300x300 gives 4 and 2, so inSampleSize is 4 and the result is 300x200. A zero or negative
	 * target decodes at full size; RGB_565 uses 2 bytes per pixel.
	 */
	private static Bitmap getBitmapForFile(File file, int bmpWidth, int bmpHeight){
		Bitmap bitmap=null;
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inPreferredConfig=Bitmap.Config.RGB_565;

        if(bmpWidth>0&&bmpHeight>0){
            opts.inJustDecodeBounds=true;
            bitmap= BitmapFactory.decodeFile(file.getAbsolutePath(),opts);
            int w=opts.outWidth/bmpWidth;
            int h=opts.outHeight/bmpHeight;
            int inSize = w>h?w:h;
            opts.inSampleSize=inSize>0?inSize:1;
        }
        opts.inJustDecodeBounds=false;
        bitmap=BitmapFactory.decodeFile(file.getAbsolutePath(),opts);
        
        return bitmap;
	}
	
	/**
	 * Builds the cache path whether or not the file exists.
	 */
	public static String getFilePathForNet(String url) {
		String filePath = null;
		File file = new File(Environment.getExternalStorageDirectory(), IMAGECACHE_PATH + getFileNameForUrl(url));
		filePath = file.getPath();
		return filePath;
	}
	
	private static void getFileForNet(String url) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL u = new URL(url);
			URLConnection connection = u.openConnection();
			// Asks for an unencoded body, so the content length describes the same bytes the loop
			// reads; the 5-second limit applies only to connecting.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setConnectTimeout(5000);
			// An unknown length (-1) writes nothing, so the caller's exists check finds no file.
			int datalen = connection.getContentLength();
			if (datalen != -1) {
				is = connection.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory(), IMAGECACHE_PATH + getFileNameForUrl(url));
				if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
				// A copy that breaks off, with an IOException or short of the announced length,
				// leaves no partial file behind.
				fos = new FileOutputStream(file);
				byte[] buf = new byte[512];
				int len = 0;
				int total = 0;
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
					total += len;
				}
				fos.flush();
				if (total < datalen) {
					file.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			new File(Environment.getExternalStorageDirectory(), IMAGECACHE_PATH + getFileNameForUrl(url)).delete();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
    /** 
     * 根据图片的url路径获得Bitmap对象 
     */  
    private static Bitmap getBitmapForNet(String url, int bmpWidth, int bmpHeight) {  
    	Bitmap bitmap = null;
        InputStream is = null;  
        try {  
        	URL u = new URL(url);  
            URLConnection connection = u.openConnection();  
            connection.setRequestProperty("Accept-Encoding", "identity");  
            connection.setConnectTimeout(5000);  
            int datalen = connection.getContentLength(); 
            if(datalen==-1) return bitmap;
            is = connection.getInputStream();  
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
            byte[] buf = new byte[512];  
            // Reading stops at the announced length, so any extra bytes are ignored; the whole
            // image is held in memory before decoding.
            int remaining = datalen;  
            int len = 0;  
            while (remaining > 0 && (len = is.read(buf, 0, Math.min(buf.length, remaining))) > 0) {  
            	bos.write(buf, 0, len);  
                remaining -= len;  
            }  
            byte[] imgbuff = bos.toByteArray();  
            BitmapFactory.Options opts=new BitmapFactory.Options();  
            opts.inPreferredConfig=Bitmap.Config.RGB_565;
            // Same two-pass sampling as the file decoder, applied to the byte buffer.
            if(bmpWidth>0&&bmpHeight>0){
                opts.inJustDecodeBounds=true;
                bitmap= BitmapFactory.decodeByteArray(imgbuff, 0, imgbuff.length, opts);  
                int w=opts.outWidth/bmpWidth;
                int h=opts.outHeight/bmpHeight;
                int inSize = w>h?w:h;
                opts.inSampleSize=inSize>0?inSize:1;
            }
            opts.inJustDecodeBounds=false;  
            bitmap= BitmapFactory.decodeByteArray(imgbuff, 0, imgbuff.length, opts);
        } catch (IOException e) {  
            e.printStackTrace();  
        }finally{
        	if (is != null){
        		try {
        			is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	} 
        }
        return bitmap;  
    }
    
    private static String getFileNameForUrl(String url){
    	String[] us = url.split("/");
    	return us[us.length-1];
    }
    
	/**
	 * Returns the cached file only if it exists, otherwise null.
	 */
	public static File getFileForUrl(String url) {
		File file = null;
		if(url==null) return file;
		file = new File(Environment.getExternalStorageDirectory(), IMAGECACHE_PATH + getFileNameForUrl(url));
		if(!file.exists()) file = null;
		return file;
	}
	
	/**
	 * Any exception while reading the state counts as storage not available.
	 */
	public static boolean isCanUseSdCard(){ 
		boolean b = false;
		try{
			 b = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		}catch(Exception e){
			e.printStackTrace();
		}
		return b; 
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that created the singleton; all
	 * callbacks except the blank-URL one, and all changes to threads, happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_RETURN:
				if(msg.obj!=null){
					ImageCacheUtilUrl imgUrl = (ImageCacheUtilUrl) msg.obj;
					if(imgUrl.backs!=null){
						imgUrl.backs.getBitmap(imgUrl.bitmap);
					}
				}
				break;
			case HANDLER_THREAD_END:
				if(msg.obj!=null) {
	                // Removing the finished worker first frees its slot for the check that
	                // follows.
	                threads.remove(msg.obj);
	            }
				addDownImageThread();
				break;
			case HANDLER_THREAD_CHECK:
				addDownImageThread();
				break;
			case HANDLER_THREAD_ADDURL:
				addUrl((ImageCacheUtilUrl)msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Guards urlMap only; the queue and pool use the instance monitor instead.
	 */
	private final ReentrantLock lock=new ReentrantLock();
}
