/*
 * Holds the shared network constants: the JSON keys of a response, error codes with their
 * messages, and the two parse modes. NetworkAPI treats ERROR_INT_NONE as success and uses
 * ERROR_INT_REQUEST when no response object comes back.
 */
package com.welmenia.sclive.net;

/**
 * 网络请求结果常量
 */
public interface HttpConstants {

    String REQUEST_BASEURL = "http://api.example//getChannel.json";

    String JSON_KEY_RESULT = "result";

    String JSON_KEY_ERRORCODE = "errorCode";
    
    String JSON_KEY_ERRORMSG = "errorMsg";

    String JSON_KEY_DATA = "data";
    
    /**
     * NetworkAPI compares a response's getError() with this value; any other code goes to
     * onRequestFailure.
     */
    int ERROR_INT_NONE = 200;
    
    /**
     * Sent with ERROR_MES_REQUEST when the background call produced no response object.
     */
    int ERROR_INT_REQUEST = -1;
    
    int ERROR_INT_DATAPARSE = 1;
    
    String ERROR_MES_REQUEST = "请求异常";
    
    String ERROR_MES_SERVICE = "服务器异常";
    
    String ERROR_MES_DATAPARSE = "数据解析错误";
    
    /**
     * BaseResponse : 拿到整个数据
     */
    int PARSE_TYPE_ALL = 1;
    
    /**
     * BaseDataResponse : 仅拿到数据部分
     */
    int PARSE_TYPE_DATA = 2;

}
