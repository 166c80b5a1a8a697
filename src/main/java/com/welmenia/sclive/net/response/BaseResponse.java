/*
 * Sends a request through one shared static HTTP client and turns the reply into a BaseResponse or
 * the given subclass. A 200 reply with a true result flag is decoded by Gson, either whole or from
 * its data child as the request's parse type chooses. A false flag, a parse failure or another
 * status gives an empty instance with an error code and message.
 */
package com.welmenia.sclive.net.response;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welmenia.sclive.net.HttpConstants;
import com.welmenia.sclive.net.request.BaseRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BaseResponse implements HttpConstants {

	private int requestMark; // 请求标签
	private String requestType; // 请求类型
	private int error;
	private String errorMessage;
	/**
	 * Created on the first call, then reused by every later call and every response subclass.
	 */
	private static DefaultHttpClient httpClient;

	/**
	 * 将服务器返回的数据放到对应的类型中
	 * 
	 * @param request
	 * @param cls
	 * @param requestMark
	 * @return
	 * @throws Exception
	 */
	public static BaseResponse setHttpResponse(BaseRequest request, Class<? extends BaseResponse> cls, int requestMark) throws Exception {
		BaseResponse response = null;

		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}

		// postEncode sets the URI from getRequestType just before sending; network errors from
		// execute propagate to the caller.
		HttpResponse httpResponse = httpClient.execute(request.postEncode());
		if (httpResponse == null) {
			throw new RuntimeException("HttpResponse is null !");
		}

		if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			JSONObject jsonObject = null;
			try {
				String jsonString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.d("jsonString", "response:" + jsonString);

				jsonObject = new JSONObject(jsonString);

				// A missing or non-boolean result key throws and lands in the catch below as a
				// data-parse error.
				boolean result = jsonObject.getBoolean(JSON_KEY_RESULT);
				if (result) {

					// Only PARSE_TYPE_DATA narrows the object: a reply of result true with a data
					// object decodes just that inner object; a missing data object throws into the
					// catch.
					switch (request.getParseType()) {
					case -1:
						break;
					case PARSE_TYPE_ALL:
						break;
					case PARSE_TYPE_DATA:
						jsonObject = jsonObject.getJSONObject(JSON_KEY_DATA);
						break;
					default:
						break;
					}

					if (cls != null) {
						response = decode(jsonObject.toString(), cls);
						Log.d("response", "response:" + response);
					} else {
						response = new BaseResponse();
					}
					// Success is marked by error 200 and an empty message, overwriting any error
					// value Gson may have read.
					response.error = HttpStatus.SC_OK;
					response.errorMessage = "";

				} else {
					if (cls != null) {
						// newInstance needs an accessible no-argument constructor; this instance
						// carries no payload, only the server's code and message.
						response = cls.newInstance();
					} else {
						response = new BaseResponse();
					}
					response.error = jsonObject.getInt(JSON_KEY_ERRORCODE);
					response.errorMessage = jsonObject.getString(JSON_KEY_ERRORMSG);
				}

			} catch (Exception e) {
				// Any failure while reading, parsing or decoding ends here with the data-parse
				// error pair.
				e.printStackTrace();

				if (cls != null) {
					response = cls.newInstance();
				} else {
					response = new BaseResponse();
				}
				response.error = ERROR_INT_DATAPARSE;
				response.errorMessage = ERROR_MES_DATAPARSE;
			}
		} else {
			// The unread body holds the shared client's only connection; it is released here.
			EntityUtils.consume(httpResponse.getEntity());

			if (cls != null) {
				response = cls.newInstance();
			} else {
				response = new BaseResponse();
			}
			// The HTTP status itself becomes the error code, for example 404.
			response.error = httpResponse.getStatusLine().getStatusCode();
			response.errorMessage = ERROR_MES_SERVICE;
		}

		// Set on every branch so the caller can tell which request this reply answers.
		response.requestMark = requestMark;
		response.requestType = request.getRequestType();
		return response;
	}

	/**
	 * 解析字段
	 * 
	 * @param strJson
	 * @param cls
	 * @return
	 */
	private static BaseResponse decode(String strJson, Class<? extends BaseResponse> cls) {
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		return gson.fromJson(strJson, cls);
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getRequestMark() {
		return requestMark;
	}

	public void setRequestMark(int requestMark) {
		this.requestMark = requestMark;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

}
