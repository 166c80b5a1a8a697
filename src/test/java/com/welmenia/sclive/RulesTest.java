/*
 * Checks three app rules against their real code: ThreadExecutorUtil calling methods by name and
 * handing each result to a callback, NetworkAPI turning failed requests into a code and message,
 * and StringUtil's width conversion. The executor and network checks finish on other threads, so
 * they gather results in concurrent maps and poll with TestSupport.waitFor until the expected
 * count arrives.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;

import backend.NewsBackend;

import com.welmenia.sclive.api.thread.ThreadExecutorUtil;
import com.welmenia.sclive.net.NetworkAPI;
import com.welmenia.sclive.net.NetworkConnectListener;
import com.welmenia.sclive.net.response.BaseResponse;
import com.welmenia.sclive.util.StringUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The rules that the screens rest on: running methods by name, the replies' error codes, full-width text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static class Base {
		/**
		 * This method is protected and declared on the superclass, and its first parameter is a
		 * primitive int. A call by name must therefore find inherited methods, match a boxed 3 to
		 * int and accept null for the Object parameter.
		 */
		protected String named(int count, Object value) {
			return "base " + count + " " + value;
		}
	}

	static class Target extends Base {
		/**
		 * Overloaded with the List version below. An ArrayList argument must pick that more
		 * specific overload, while a String fits only this one.
		 */
		String pick(Object value) {
			return "object";
		}

		String pick(List<Object> value) {
			return "list";
		}

		/**
		 * Sleeps a minute, far past the ten-second wait. Its callback therefore never adds a fifth
		 * entry, and the other four calls must finish while it still runs.
		 */
		void never() {
			ThreadExecutorUtil.sleep(60000);
		}

		String fail() {
			throw new IllegalStateException();
		}
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	@Test
	public void methodsRunByNameWithTheMostSpecificOverloadAndNullOnFailure() throws Exception {
		Map<String, Object> results = new ConcurrentHashMap<String, Object>();
		Target target = new Target();
		ThreadExecutorUtil executor = ThreadExecutorUtil.getInstance();
		executor.executorMethod((name, value) -> results.put("never", "done"), target, "never");
		executor.executorMethod((name, value) -> results.put(name, value), target, "named", 3, null);
		// Both pick calls use fixed keys. The name given to the callback would be "pick" for each,
		// so one entry would overwrite the other.
		executor.executorMethodSequence((name, value) -> results.put("list", value), target, "pick", new ArrayList<Object>());
		executor.executorMethodSequence((name, value) -> results.put("object", value), target, "pick", "x");
		// ConcurrentHashMap rejects null values, so the null passed for the failed call is stored
		// as the text "null".
		executor.executorMethod((name, value) -> results.put(name, value == null ? "null" : value), target, "fail");
		TestSupport.waitFor(() -> results.size() == 4);
		assertEquals("base 3 null", results.get("named"));
		assertEquals("list", results.get("list"));
		assertEquals("object", results.get("object"));
		assertEquals("null", results.get("fail"));
	}

	@Test
	public void repliesGiveTheServerCodeTheHttpStatusOrAParseError() throws Exception {
		NewsBackend.start(80, null);
		Map<String, String> failures = new ConcurrentHashMap<String, String>();
		NetworkConnectListener listener = new NetworkConnectListener() {
			@Override
			public void onRequestSucceed(BaseResponse response, String requestType, int requestCode) {
			}

			@Override
			public void onRequestFailure(int errorCode, String errorMessage, String requestType, int requestCode) {
				// The key is the request type, which the assertions below show is the requested
				// URL.
				failures.put(requestType, errorCode + " " + errorMessage);
			}
		};
		// Three kinds of failure: a channel the server answers with code 1001, a path with no file
		// (HTTP 404), and an image whose body cannot be parsed (code 1).
		String[] urls = { "http://localhost/channel/zz.json", "http://localhost/nothing.json", "http://localhost/image/n101.png" };
		for (int i = 0; i < urls.length; i++) {
			int done = i + 1;
			NetworkAPI.getNetworkAPI().getNewList(urls[i], 0, listener);
			// Waiting for each failure before sending the next request ties each step of the count
			// to one URL.
			TestSupport.waitFor(() -> failures.size() == done);
		}
		assertEquals("1001 频道不存在", failures.get("http://localhost/channel/zz.json"));
		assertEquals("404 服务器异常", failures.get("http://localhost/nothing.json"));
		assertEquals("1 数据解析错误", failures.get("http://localhost/image/n101.png"));
	}

	@Test
	public void fullWidthTextTurnsHalfWidth() {
		assertEquals("ABC 123!~成都", StringUtil.full2HalfChange("ＡＢＣ\u3000１２３！～成都"));
	}

}
