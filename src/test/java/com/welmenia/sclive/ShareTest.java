/*
 * Checks that each sharing icon, on a news-list row and on the detail screen, sends the item's
 * title and address to the right platform. Each test resets the app's singletons and starts the
 * local backend, which is stopped afterwards. A share counts as done when the success toast "分享成功"
 * appears. The last message logged under the "ShareSDK" tag then names the platform, the title and
 * the address.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.NewsBackend;

import com.welmenia.sclive.activity.NewsDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		NewsBackend.start(80, null);
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	/** What the sharing stand-in was last given. */
	private static String lastShare() {
		// Takes the newest entry, so it needs at least one share to have been logged under the
		// tag.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * Clearing the toasts at the end makes the next call wait for its own success toast, rather
	 * than pass on the one left by the previous share.
	 */
	private static void assertShared(String platform, String title, String url) throws Exception {
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(lastShare(), lastShare().startsWith(platform + " share"));
		assertTrue(lastShare(), lastShare().contains("title=" + title));
		assertTrue(lastShare(), lastShare().contains(url));
		ShadowToast.reset();
	}

	@Test
	public void rowSharePanelOpensAndEachIconSharesTheItem() throws Exception {
		// The row is the first item of channel c1, shown once the list's first page has loaded.
		ListView list = TestSupport.newsList("c1", "四川新闻").findViewById(R.id.view_news_list_pl);
		View row = TestSupport.row(list, 0);
		View panel = row.findViewById(R.id.share_layout);
		// The share button toggles the panel: this first click shows it, and the last click in
		// this test hides it again.
		row.findViewById(R.id.item_news_share).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		// The item's share page. All six platforms must receive this address.
		String url = "http://www.example.com/share/n101.html";
		row.findViewById(R.id.logo_wechat).performClick();
		assertShared("Wechat", "成都地铁新线路今日开通运营", url);
		row.findViewById(R.id.logo_wechatmoments).performClick();
		assertShared("WechatMoments", "成都地铁新线路今日开通运营", url);
		row.findViewById(R.id.logo_qq).performClick();
		assertShared("QQ", "成都地铁新线路今日开通运营", url);
		row.findViewById(R.id.logo_shortmessage).performClick();
		assertShared("ShortMessage", "成都地铁新线路今日开通运营", url);
		row.findViewById(R.id.logo_email).performClick();
		assertShared("Email", "成都地铁新线路今日开通运营", url);

		// Sina Weibo does not share at once. It first opens a dialog with the title and address,
		// and the share happens only after the dialog is confirmed.
		row.findViewById(R.id.logo_sinaweibo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("成都地铁新线路今日开通运营", ((TextView) dialog.findViewById(R.id.weibo_title)).getText().toString());
		assertEquals(url, ((TextView) dialog.findViewById(R.id.weibo_content)).getText().toString());
		dialog.findViewById(R.id.dialog_weibo_confirm).performClick();
		assertShared("SinaWeibo", "成都地铁新线路今日开通运营", url);

		row.findViewById(R.id.item_news_share).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void detailSharesTheVideoAddressWhenThereIsNoSharedUrl() throws Exception {
		// The n102 item has no share page, so its video address is shared instead.
		NewsDetailsActivity detail = NewsDetailsActivityTest.open(NewsDetailsActivityTest.news("n102", "四川多地迎来今冬第一场雪")).get();
		View panel = detail.findViewById(R.id.share_layout);
		assertEquals(View.GONE, panel.getVisibility());
		detail.findViewById(R.id.item_news_share).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		detail.findViewById(R.id.logo_qq).performClick();
		// The address is matched as "url=..." inside the logged message.
		assertShared("QQ", "四川多地迎来今冬第一场雪", "url=http://localhost/video/n102.mp4");
		detail.findViewById(R.id.item_news_share).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

}
