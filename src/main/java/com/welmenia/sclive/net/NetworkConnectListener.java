package com.welmenia.sclive.net;

import com.welmenia.sclive.net.response.BaseResponse;

/**
 * Description: 请求结果监听器
 */
public interface NetworkConnectListener {

    /**
     * 请求成功回调
     *
     * @param response       response
     * @param requestType    请求类型
     * @param requestMark    请求码
     */
    void onRequestSucceed(BaseResponse response, String requestType, int requestMark);

    /**
     * 请求失败回调
     *
     * @param errorCode      错误码
     * @param errorMessage   错误信息
     * @param requestType    请求类型
     * @param requestMark    请求码
     */
    void onRequestFailure(final int errorCode, String errorMessage, String requestType, int requestMark);
    
}
