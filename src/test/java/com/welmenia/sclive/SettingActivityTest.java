/*
 * Covers the settings screen, push binding and notification clicks under Robolectric. setUp resets
 * the app's singletons and runs the main looper, so the app's startup binding has already set
 * BIND_INIT and BIND_FLAG when a test begins. Push state is read back through PushUtils.getBoolean
 * and through the switch image on a newly built settings screen. Notification clicks are simulated
 * by broadcasting the push receiver's action with a callback name and a JSON payload.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.welmenia.sclive.activity.AboutActivity;
import com.welmenia.sclive.activity.CacheActivity;
import com.welmenia.sclive.activity.NewsDetailsActivity;
import com.welmenia.sclive.activity.SettingActivity;
import com.welmenia.sclive.baidupush.PushUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// Runs the work that the application posted while starting. The first test depends on it,
		// since it expects both push flags set before it acts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a new SettingActivity on each call, so the resource id read back shows the push state
	 * the screen loads at start, not the state of a screen already open.
	 */
	private int switchImage() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		return shadowOf(setting.findViewById(R.id.setting_push_onoff).getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstStartBindsOnceAndTheBindSetsTheFlag() {
		assertTrue(PushUtils.getBoolean(app, PushUtils.BIND_INIT));
		assertTrue(PushUtils.getBoolean(app, PushUtils.BIND_FLAG));

		// The unbind callback with code 0 clears BIND_FLAG. initPush then leaves it false, because
		// BIND_INIT is already set and no second bind happens.
		PushUtils.onUnbindCallBack(app, 0, null);
		PushUtils.initPush(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PushUtils.getBoolean(app, PushUtils.BIND_FLAG));
	}

	@Test
	public void pushSwitchUnbindsAndBindsAndKeepsItsState() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(R.drawable.v1_setting_switch_on, switchImage());
		// The first click unbinds and turns the switch image off. The second click binds again and
		// turns it back on.
		setting.findViewById(R.id.setting_push).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PushUtils.getBoolean(app, PushUtils.BIND_FLAG));
		assertEquals(R.drawable.v1_setting_switch_off, switchImage());

		setting.findViewById(R.id.setting_push).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PushUtils.getBoolean(app, PushUtils.BIND_FLAG));
		assertEquals(R.drawable.v1_setting_switch_on, switchImage());
	}

	@Test
	public void rowsOpenCacheAndAboutAndExitAnswersOk() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_cache).performClick();
		assertEquals(CacheActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.setting_about).performClick();
		Intent about = shadowOf(setting).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// The About screen is built from the captured intent, so it receives any extras that the
		// settings screen put there.
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("http://apiscgc.welmenia.com/about/index1.html",
				shadowOf((WebView) page.findViewById(R.id.wb_txt)).getLastLoadedUrl());
		assertEquals("关于我们", ((TextView) page.findViewById(R.id.title_mid_tv)).getText().toString());

		// The exit row answers RESULT_OK. The title bar's back arrow on a second screen answers
		// RESULT_CANCELED and finishes.
		setting.findViewById(R.id.setting_exit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		SettingActivity back = Robolectric.buildActivity(SettingActivity.class).setup().get();
		back.findViewById(R.id.title_left_iv).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertTrue(back.isFinishing());
	}

	/**
	 * The broadcast goes only to this app's package. Its "method" extra names the receiver
	 * callback, and "customContentString" carries the JSON payload. Running the looper delivers it
	 * before the caller checks anything.
	 */
	private void clickNotification(String customContent) {
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
				.putExtra("method", "onNotificationClicked").putExtra("customContentString", customContent));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notificationClickOpensTheDetailOfItsUrlInPlaceOfTheShownOne() {
		Intent intent = new Intent(app, NewsDetailsActivity.class).putExtra("url", "http://localhost/news/n101.json");
		NewsDetailsActivity shown = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		clickNotification("{\"url\":\"http://localhost/news/n202.json\"}");
		// The detail screen is started through the application, so the intent is read from the
		// application's shadow rather than the activity's.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://localhost/news/n202.json", opened.getStringExtra("url"));
		// The detail screen already open for n101 finishes, and n202 opens in its place.
		assertTrue(shown.isFinishing());

		clickNotification("{\"title\":\"x\"}");
		// A payload with no url still starts an activity, but its "url" extra is null.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
	}

}
