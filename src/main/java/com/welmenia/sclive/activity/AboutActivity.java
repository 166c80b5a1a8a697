/*
 * Shows a web page in a WebView with JavaScript on and UTF-8 as the default text encoding, under
 * the shared title bar that BaseActivity fills in.
 */
package com.welmenia.sclive.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welmenia.sclive.R;

public class AboutActivity extends BaseActivity {

	private WebView webView;
	private TextView tvText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_web);
		webView = (WebView) findViewById(R.id.wb_txt);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// An empty WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient() {
		});
		webView.loadUrl("http://apiscgc.welmenia.com/about/index1.html");
	}

	@Override
	protected void onStart() {
		// Title and back button are only stored here; BaseActivity.onResume, which runs after
		// onStart, applies them to the views.
		setBaseTitle("关于我们", -1);
		setBaseLeft(null, R.drawable.v1_title_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onStart();
	}
	
}
