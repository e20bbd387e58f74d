/*
 * Opens the address passed in the "webViewUrl" extra in an embedded WebView, with JavaScript and
 * DOM storage on and caching off. A progress bar tracks loading and hides at 100 percent. Each
 * link the page follows is loaded in the same WebView after its cache, history and form data are
 * cleared. JavaScript alerts appear as native dialogs, while confirms and prompts use the default
 * handling. The activity also creates a WeChat API handle, initializes WXPayManager and holds a
 * callback that turns a payment response into a WeChat pay request.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.wxapi.WXPayManager;
import com.zenbenex.squaredance.wxapi.WXRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.common.Callback;

public class SportExplainWebActivity extends Activity {
	private String url;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView backButton;
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sportexplain_web);
		// The address is read as a Serializable extra and cast to String.
		url = (String) getIntent().getSerializableExtra("webViewUrl");
		initWebView();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		WXPayManager.init(getApplicationContext());

		backButton = (ImageView) findViewById(R.id.sportexplain_return);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.pb_sportexplain_web);
		webView = (WebView) findViewById(R.id.sportexplain_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// The initial scale is given in percent, so pages open at 110 percent.
		webView.setInitialScale(110);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden only at full progress; shouldOverrideUrlLoading shows it again
				// for the next page.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				new AlertDialog.Builder(SportExplainWebActivity.this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
				// The alert is confirmed as soon as the dialog is shown, so the page's script
				// continues without waiting for OK; returning true suppresses the default alert.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				// Confirm dialogs are left to the default handler, which reports the user's choice.
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Prompts are left to the default handler, which returns the user's input.
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 显示progressbar
				progressBar.setVisibility(View.VISIBLE);
				// The cache, history and form data kept so far are cleared before each in-page
				// navigation.
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearFormData();
				view.loadUrl(url);
				// Returning true after loading the URL here keeps the navigation inside this
				// WebView instead of handing it to another app.
				return true;
			}
		});
		webView.loadUrl(url);
	}

	// 支付请求回调
	private Callback.CommonCallback<String> payCallback = new Callback.CommonCallback<String>() {

		@Override
		public void onSuccess(String arg0) {
			handlePayResponse(arg0);
		}

		// Parses the payment response with Gson into a WXRequest and passes its data to
		// WXPayManager.sendPayReq; errors, cancellation and completion are ignored.
		public void handlePayResponse(String arg) {
			Log.i("WXarg", arg);
			WXRequest riqu = new Gson().fromJson(arg, WXRequest.class);
			WXPayManager.sendPayReq(riqu.getData());
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {

		}

		@Override
		public void onCancelled(Callback.CancelledException arg0) {

		}

		@Override
		public void onFinished() {

		}
	};

}
