/*
 * Shows a full-screen WebView opened at a fixed web page, keeps link navigation inside that view
 * and shows a spinner dialog while pages load. The back key finishes the app's main activity and
 * ends the process, and every key event is reported as handled.
 */
package com.jalrorel.game.artofwar2.chinaMobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.R;

public class WebActivity extends Activity{
	//进度条
	 ProgressDialog cricle = null;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int fullScrene = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(fullScrene, fullScrene);
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.webxml);
		
		 WebView web = (WebView) findViewById(R.id.web_view_id);
		// 表示启用javascript，这样page页中的js功能就可以正常使用。
		WebSettings ws = web.getSettings();
		ws.setAllowFileAccess(false);
		ws.setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
		// 使网页不调用系统浏览器，强制在本程序的WebView中显示，否则就跳转到系统浏览器显示了。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); //在当前的webView中跳转到新的url
				return true;
			}
		});
		
		web.setWebChromeClient(new WebChromeClient() {// 设置网页进度条的初始化
			@Override
			public void onProgressChanged(WebView view, int newProgress) {// 把网页的进度显示出来，百分比
				// The dialog is built lazily on the first progress callback and again after each
				// finished load, because cricle is set back to null at 100 percent.
				if (cricle == null) {
					createDialog();
				}
				
				if (!cricle.isShowing()) {
					cricle.show();
				}
				//newProgress是刷新的百分比
				if (newProgress == 100) {// 当页面加载完成后调用
					//界面消失
					cricle.dismiss();
					cricle = null;
				}
			}
		});
		web.loadUrl("http://g.10086.cn"); // 在当前的webView中跳转到cmcc的网页
	}
	 @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//结束整个程序
			((Activity) Application.app).finish();
			System.exit(0);
		}
		// Returning true for every key without calling super means no key reaches the WebView or
		// the default handling.
		return true;
	}
	private void createDialog() {
		cricle = new ProgressDialog(this);//创建进度条
		cricle.setMessage("页面加载中...");// 设置进度条显示的字体
		cricle.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		cricle.setIndeterminate(false);
		cricle.setCancelable(true);
	}
}
