/*
 * Runs every request off the main thread and reports the outcome to a NetworkConnectListener. Each
 * public request method builds a request object for its URL and passes it to execute. execute
 * hands threadExecute, together with the request, response class and requestMark, to
 * ThreadExecutorUtil. The thread's result comes back through callBack, which reports success or
 * failure with the request type and the caller's requestMark.
 */
package com.welmenia.sclive.net;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welmenia.sclive.api.thread.ThreadExecutorMethodCallBack;
import com.welmenia.sclive.api.thread.ThreadExecutorUtil;
import com.welmenia.sclive.net.request.BaseRequest;
import com.welmenia.sclive.net.request.GetChannelRequest;
import com.welmenia.sclive.net.request.GetNewDetailsRequest;
import com.welmenia.sclive.net.request.GetNewListRequest;
import com.welmenia.sclive.net.request.SearchNewsRequest;
import com.welmenia.sclive.net.response.BaseResponse;
import com.welmenia.sclive.net.response.GetChannelResponse;
import com.welmenia.sclive.net.response.GetNewDetailsResponse;
import com.welmenia.sclive.net.response.GetNewListResponse;
import com.welmenia.sclive.net.response.SearchNewsResponse;

/**
 * Description: 网络请求引擎
 */
public class NetworkAPI implements HttpConstants {

    /**
     * Created lazily on the first getNetworkAPI call and then reused; the instance has no state of
     * its own.
     */
    private static NetworkAPI networkAPI;

    private NetworkAPI() {

    }

    public static NetworkAPI getNetworkAPI() {
        if (networkAPI == null) {
            networkAPI = new NetworkAPI();
        }
        return networkAPI;
    }

    /////////////////////////////////////////////////
    // 请求事件

    /**
     * 得到新闻列表
     */
    public void getNewList(String url, final int requestMark, final NetworkConnectListener listener) {
    	GetNewListRequest request = new GetNewListRequest(url);
    	execute(request, GetNewListResponse.class, requestMark, listener);
    }
    
    /**
     * 获取新闻详情页
     */
    public void getNewDetails(String url, final int requestMark, final NetworkConnectListener listener) {
    	GetNewDetailsRequest request = new GetNewDetailsRequest(url);
    	execute(request, GetNewDetailsResponse.class, requestMark, listener);
    }
    
    /**
     * 获取频道列表
     */
    public void getChannel(String url, final int requestMark, final NetworkConnectListener listener) {
    	GetChannelRequest request = new GetChannelRequest(url);
    	execute(request, GetChannelResponse.class, requestMark, listener);
    }
    
    /**
     * 查找新闻
     */
    public void searchNews(String filterUrl, final int requestMark, int page, int pageSize,String date,String key, final NetworkConnectListener listener){
    	// The date and key values are encoded as query values (UTF-8).
    	String url = filterUrl+"?page=" + page + "&pageSize=" + pageSize;
    	// Empty or null date and key are left out; for example, page 1, pageSize 20 and key "a b"
    	// give filterUrl?page=1&pageSize=20&key=a%20b.
    	if(!TextUtils.isEmpty(date)){
    		url += "&date=" + Uri.encode(date);
    	}
    	if(!TextUtils.isEmpty(key)){
    		url += "&key=" + Uri.encode(key);
    	}
    	
    	Log.e("searchNews","url:"+url);
    	
    	SearchNewsRequest request = new SearchNewsRequest(url);
    	execute(request, SearchNewsResponse.class, requestMark, listener);
    }

    /////////////////////////////////////////////////
    // 请求处理

    /**
     * 请求方法
     *
     * @param request          request对象
     * @param classR           reponse对象
     * @param listener         请求回调监听
     */
    protected void execute(final BaseRequest request, final Class<? extends BaseResponse> classR,
            final int requestMark, final NetworkConnectListener listener) {
        // 在新线程中执行该方法
        ThreadExecutorUtil.getInstance()
                .executorMethod(new ThreadExecutorMethodCallBack() {
                    // A null object means threadExecute caught an exception, so the failure is
                    // reported with code -1. Otherwise the response's own error code decides: 200
                    // means success, and any other code is passed on with the response's message.
                    @Override
                    public void callBack(String methodName, Object object) {
                        // 和主线程有交互的回调函数
                    	if(listener != null){
                    		if (object == null) {
                    			listener.onRequestFailure(ERROR_INT_REQUEST, ERROR_MES_REQUEST, request.getRequestType(), requestMark);
                    		} else {
    	                        BaseResponse response = ((BaseResponse) object);
    	                        if (response.getError() == ERROR_INT_NONE) {
    	                            listener.onRequestSucceed(response, request.getRequestType(), requestMark);
    	                        } else {
    	                            listener.onRequestFailure(response.getError(), response.getErrorMessage(), request.getRequestType(), requestMark);
    	                        }
                    		}
                    	}
                    }
                }, this, "threadExecute", request, classR, requestMark);
    }

    /**
     * Named by the string "threadExecute" in execute, so its name and three parameters are tied to
     * that call. Every exception is swallowed and turned into null, which the callback reports as
     * a request error.
     */
    protected BaseResponse threadExecute(BaseRequest request, Class<? extends BaseResponse> classR, int requestMark) {
        try {
            // 在新的线程中进行network请求
            return BaseResponse.setHttpResponse(request, classR, requestMark);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
