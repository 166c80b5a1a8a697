/*
 * Drives SearchActivity under Robolectric against the local news backend. Before each test the
 * app's singletons are reset, and afterwards the backend is stopped. open() starts the backend
 * with an optional data file, builds the screen and caches its list, keyword field and date label.
 * Searches complete off the main thread, so each check polls until the list's data rows, which
 * exclude headers and footers, reach the expected count. Between them, the tests cover keyword
 * searches, a date search, paging from the footer, clearing, and opening a result.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.NewsBackend;

import com.welmenia.sclive.activity.NewsDetailsActivity;
import com.welmenia.sclive.activity.SearchActivity;
import com.welmenia.sclive.view.datepicker.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * All four fields are null until open() runs. Each test calls it first, except the one that
	 * builds a DatePickerDialog directly.
	 */
	private SearchActivity search;
	private ListView list;
	private EditText key;
	private TextView date;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	/**
	 * The backend is started before the activity is built, so requests the screen makes are
	 * answered. A null dataFile uses whatever the backend serves without a file.
	 */
	private void open(String dataFile) throws Exception {
		NewsBackend.start(80, dataFile);
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		list = search.findViewById(R.id.lv_search);
		key = search.findViewById(R.id.edt_search_key);
		date = search.findViewById(R.id.tv_search_date);
	}

	/**
	 * The last adapter position is the footer. Its first child is the view that shows the paging
	 * text and takes the click.
	 */
	private View footerText() {
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	@Test
	public void keywordSearchMarksTheKeyAndShowsTheDay() throws Exception {
		open(null);
		key.setText("成都");
		search.findViewById(R.id.iv_search).performClick();
		// Two rows are expected for this keyword in the backend's data when no file is given.
		TestSupport.waitFor(() -> TestSupport.rows(list) == 2);
		View row = TestSupport.row(list, 0);
		CharSequence title = ((TextView) row.findViewById(R.id.relate_title)).getText();
		assertEquals("成都地铁新线路今日开通运营", title.toString());
		// Exactly one colour span is expected, covering the key's two characters at the start of
		// the title. That gives start 0 and end 2, the key's length.
		ForegroundColorSpan[] red = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
		assertEquals(1, red.length);
		assertEquals(0, ((Spanned) title).getSpanStart(red[0]));
		assertEquals(2, ((Spanned) title).getSpanEnd(red[0]));
		// This field shows the item's date in yyyy/MM/dd form.
		assertEquals("2015/01/02", ((TextView) row.findViewById(R.id.relate_category)).getText().toString());

		key.setText("熊猫");
		// The keyboard's search action starts a search just as the icon does.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> TestSupport.rows(list) == 1);
	}

	@Test
	public void aKeyWithASpaceReachesTheBackendWhole() throws Exception {
		File data = File.createTempFile("news", ".txt");
		// Each line is one record of pipe-separated fields: a channel line, then a news line whose
		// last field is the title "成都 马拉松开跑".
		Files.write(data.toPath(), "channel|c1|四川新闻\nnews|c1|s1|2015/01/02 10:00|yes|-|成都 马拉松开跑\n".getBytes(StandardCharsets.UTF_8));
		open(data.getPath());
		// One matching row shows that the key, including its space, was matched as a whole.
		key.setText("成都 马拉松");
		search.findViewById(R.id.iv_search).performClick();
		TestSupport.waitFor(() -> TestSupport.rows(list) == 1);
	}

	@Test
	public void theLastPageIsOfferedAndLoadedFromTheFooter() throws Exception {
		File data = File.createTempFile("news", ".txt");
		StringBuilder text = new StringBuilder("channel|c1|四川新闻\n");
		// Twenty items that all match the key, one more page than the first one shows.
		for (int i = 0; i < 20; i++) {
			text.append("news|c1|s" + i + "|2015/01/02 10:00|yes|-|测试新闻" + i + "\n");
		}
		Files.write(data.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		open(data.getPath());
		key.setText("测试");
		search.findViewById(R.id.iv_search).performClick();
		// The first page holds 15 rows, and the footer stays visible because more rows remain.
		TestSupport.waitFor(() -> TestSupport.rows(list) == 15);
		assertEquals(View.VISIBLE, footerText().getVisibility());
		// With the backend stopped, the footer click fails. The wait below expects the footer to
		// show "查看更多" again, so it can be clicked once more.
		NewsBackend.stop();
		footerText().performClick();
		TestSupport.waitFor(() -> "查看更多".equals(((TextView) footerText()).getText().toString()));
		NewsBackend.start(80, data.getPath());
		footerText().performClick();
		// The second page adds the remaining 5 rows (15 + 5 = 20), and with nothing left the
		// footer is hidden.
		TestSupport.waitFor(() -> TestSupport.rows(list) == 20);
		assertEquals(View.GONE, footerText().getVisibility());
	}

	@Test
	public void pickedDateSearchesByItAndCancelChangesNothing() throws Exception {
		open(null);
		// Tapping the date label starts DatePickerDialog for a result under
		// SearchActivity.DATE_CODE. The two results below are fed back through that request.
		date.performClick();
		ShadowActivity.IntentForResult picker = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(DatePickerDialog.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(SearchActivity.DATE_CODE, picker.requestCode);

		// A cancelled result leaves the label at its placeholder and starts no search.
		shadowOf(search).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals("选择日期", date.getText().toString());

		// An OK result carries the date in the "date" extra. The screen shows it and searches by
		// it, which yields 3 rows for that day.
		shadowOf(search).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("date", "2015/01/01"));
		assertEquals("2015/01/01", date.getText().toString());
		TestSupport.waitFor(() -> TestSupport.rows(list) == 3);
	}

	@Test
	public void datePickerAnswersTheChosenDayOrCancel() {
		DatePickerDialog dialog = Robolectric.buildActivity(DatePickerDialog.class).setup().get();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2015, 0, 2);
		dialog.findViewById(R.id.date_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("2015/01/02", shadowOf(dialog).getResultIntent().getStringExtra("date"));

		DatePickerDialog cancelled = Robolectric.buildActivity(DatePickerDialog.class).setup().get();
		cancelled.findViewById(R.id.date_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void emptySearchAsksForInputAndNoMatchShowsTheNotice() throws Exception {
		open(null);
		// With both the key and the date empty, the screen only shows the toast below.
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入你需要搜索的关键字或时间", ShadowToast.getTextOfLatestToast());

		key.setText("没有这条新闻");
		search.findViewById(R.id.iv_search).performClick();
		// A search with no match shows the notice view and hides the list.
		TestSupport.waitFor(() -> search.findViewById(R.id.tv_notify).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void clearResetsTheFieldsAndTheListAndAResultOpensItsDetail() throws Exception {
		open(null);
		key.setText("雪");
		search.findViewById(R.id.iv_search).performClick();
		TestSupport.waitFor(() -> TestSupport.rows(list) == 2);
		// The position passed to performItemClick counts header views, so the first data row sits
		// at getHeaderViewsCount().
		list.performItemClick(TestSupport.row(list, 0), list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://localhost/news/n102.json", detail.getStringExtra("url"));

		// The title bar's right button clears the date label, the key and the list rows.
		search.findViewById(R.id.title_right_tv).performClick();
		assertEquals("选择日期", date.getText().toString());
		assertEquals("", key.getText().toString());
		assertEquals(0, TestSupport.rows(list));
		// After clearing, a click at position 0 starts no activity.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

}
