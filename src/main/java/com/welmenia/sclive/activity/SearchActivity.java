/*
 * Lets the user search news by keyword, date or both, and shows the results as pages in a list
 * that can load more. doSearch copies the two fields into date and key and requests page 1 with
 * mark 0. onLoadMore requests page + 1 with mark 1 using those stored values. onRequestSucceed
 * takes page and pageAll from the response, then replaces arrayList on page 1 or appends to it,
 * and turns load-more on or off. The adapter draws rows from arrayList and highlights key in each
 * title. The date comes back from a picker activity through onActivityResult.
 */
package com.welmenia.sclive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenia.sclive.R;
import com.welmenia.sclive.model.News;
import com.welmenia.sclive.net.NetworkAPI;
import com.welmenia.sclive.net.NetworkConnectListener;
import com.welmenia.sclive.net.response.BaseResponse;
import com.welmenia.sclive.net.response.SearchNewsResponse;
import com.welmenia.sclive.util.Constants;
import com.welmenia.sclive.util.StringUtil;
import com.welmenia.sclive.view.XListView;
import com.welmenia.sclive.view.datepicker.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener,NetworkConnectListener,AdapterView.OnItemClickListener {
    /**
     * Request code for the date picker; onActivityResult reacts only to this code, and only when
     * the result is RESULT_OK.
     */
    public static final int DATE_CODE = 999;

    private ImageView ivSearch;
    private TextView tvDate;
    private XListView lvSearch;
    private EditText edtKey;
    private SearchAdataper adataper;
    /**
     * The adapter reads this list. It is cleared when page 1 arrives and when the clear button is
     * pressed, and later pages are appended to it.
     */
    private ArrayList<News> arrayList = new ArrayList<News>();
    /**
     * These hold the values of the last search sent. Load-more and the adapter's highlighting use
     * them, not what the fields hold now.
     */
    private String date, key;
    /**
     * page is the last page index the server reported and pageAll is its total; the values here
     * apply only before the first response.
     */
    private int page = 1, pageAll = 15;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh-mm-ss");
    private SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list);

        ivSearch = (ImageView) findViewById(R.id.iv_search);
        tvDate = (TextView) findViewById(R.id.tv_search_date);
        lvSearch = (XListView) findViewById(R.id.lv_search);
        edtKey = (EditText) findViewById(R.id.edt_search_key);
        edtKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled: it hides the keyboard and
                // searches. Returning false for any other action leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                    }
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        ivSearch.setOnClickListener(this);
        tvDate.setOnClickListener(this);

        lvSearch.setAdapter(adataper = new SearchAdataper());
        // Load-more stays off until a response reports that further pages exist; pull-to-refresh
        // is never turned on.
        lvSearch.setPullLoadEnable(false);
        lvSearch.setPullRefreshEnable(false);
        lvSearch.setOnItemClickListener(this);
        lvSearch.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the one last reported, reusing the date and key from the
                // last doSearch, so results stay consistent with the original query even if the
                // fields were edited since. The request mark 1 tells onRequestFailure to stop the
                // footer.
                NetworkAPI.getNetworkAPI().searchNews(Constants.BASIC_URL, 1, page + 1, 15,
                        date, key, SearchActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        setBaseTitle("搜索", -1);

        setBaseRight("清空", -1, this);

        setBaseLeft(null, R.drawable.v1_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_date:
                Intent dateIntent = new Intent(this,
                        DatePickerDialog.class);
                startActivityForResult(dateIntent, DATE_CODE);
                break;

            case R.id.iv_search:
                closeKeyBroad();
                doSearch();
                break;

            // The clear button set in onStart puts the placeholder label back, which doSearch
            // reads as no date. It also empties the key and clears the shown results.
            case R.id.title_right_tv:
                tvDate.setText("选择日期");
                edtKey.setText("");
                if(arrayList!=null){
                    arrayList.clear();
                    adataper.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves both date and the label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DATE_CODE:
                    date = data.getStringExtra("date");
                    tvDate.setText(date);
                    // An empty date only updates the label. A non-empty one starts a search at
                    // once, and that search reads the label back into date.
                    if (!TextUtils.isEmpty(date)) {
                        doSearch();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Example: a response with 16 entries keeps 15 after the drop and shows them. A list of 0 or 1
     * entries hides the list and shows the notice, but leaves arrayList as it was.
     */
    @Override
    public void onRequestSucceed(BaseResponse data, String requestType, int requestMark) {
        if (data != null) {
            SearchNewsResponse response = (SearchNewsResponse) data;
            page = response.getPageIndex();
            pageAll = response.getPageAll();
            if (response.getNewsList() != null && response.getNewsList().size() > 1) {
                // the last entry of the returned list is dropped
                response.getNewsList().remove(response.getNewsList().size() - 1);
                lvSearch.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_notify).setVisibility(View.GONE);
                // Page 1 means a new search, so older results are replaced; later pages are
                // appended.
                if (page == 1) {
                    if(arrayList==null){
                        arrayList = new ArrayList<>();
                    }
                    arrayList.clear();
                }
                arrayList.addAll(response.getNewsList());
                adataper.notifyDataSetChanged();
            } else {
                lvSearch.setVisibility(View.GONE);
                findViewById(R.id.tv_notify).setVisibility(View.VISIBLE);
            }
            // Pages count from 1 here, so load-more stays enabled while a page remains after this
            // one, e.g. page 1 of pageAll 2 enables it, page 2 of 2 does not.
            if (pageAll > page) {
                lvSearch.setPullLoadEnable(true);
            } else {
                lvSearch.setPullLoadEnable(false);
            }
        }
        // Picks which indicator to stop from the page number. When data is null, page keeps its
        // previous value.
        if (page == 1) {
            lvSearch.stopRefresh();
        } else {
            lvSearch.stopLoadMore();
        }
    }

    @Override
    public void onRequestFailure(int error, String errorMsg, String requestType, int requestMark) {
        showToast(errorMsg);
        // A new search is sent with mark 0 and a load-more with mark 1.
        if (requestMark == 0) {
            lvSearch.stopRefresh();
        } else {
            lvSearch.stopLoadMore();
        }
    }

    /**
     * Draws rows from arrayList. getItemId is always 0, so clicks rely on the position through
     * getItem.
     */
    public class SearchAdataper extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a row is inflated only when none is supplied.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_relate, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.relate_title), tvDate = (TextView) convertView.findViewById(R.id.relate_category);
            News news = arrayList.get(position);
            // Every occurrence of key in the title is wrapped in a red font tag, and
            // StringUtil.full2HalfChange is applied to the result. Html.fromHtml then turns the
            // tags into styling. Example: key "雨" and title "大雨" give "大<font
            // color='red'>雨</font>".
            String temStr = StringUtil.full2HalfChange(news.getTitle().replace(key, "<font color='red'>" + key + "</font>")), tempDate = news.getTime();
            if(!TextUtils.isEmpty(tempDate)){
                // Only the text before the first space is shown, so a stamp of the form "day time"
                // shows just its day part.
                tempDate = tempDate.split(" ")[0];
                tvDate.setText(tempDate);
                tvDate.setVisibility(View.VISIBLE);
            } else {
                tvDate.setVisibility(View.GONE);
            }
            tvName.setText(Html.fromHtml(temStr));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen, passing the item's info URL under the extra "url".
        News news = (News) parent.getAdapter().getItem(position);
        if (news != null) {
            Intent intent = new Intent(this, NewsDetailsActivity.class);
            intent.putExtra("url", news.getInfourl());
            startActivity(intent);
        }
    }

    /**
     * The placeholder label counts as no date, and at least one of date or key must be non-empty.
     * Page 1 is requested with 15 items per page and mark 0.
     */
    private void doSearch() {
        date = tvDate.getText().toString();
        key = edtKey.getText().toString();
        if ("选择日期".equals(date)) {
            date = "";
        }

        if (TextUtils.isEmpty(date) && TextUtils.isEmpty(key)) {
            showToast("请输入你需要搜索的关键字或时间");
        } else {
            NetworkAPI.getNetworkAPI().searchNews(Constants.BASIC_URL, 0, 1, 15,
                    date, key, this);
        }
    }
}
