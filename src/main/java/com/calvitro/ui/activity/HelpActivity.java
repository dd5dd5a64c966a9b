/*
 * Shows the bundled user help page from the app's assets in a WebView, with a default zoom picked
 * from the screen density, and goes back to the previous screen when the action bar's home item is
 * tapped.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;

public class HelpActivity extends ChatBehaviorActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);
		WebView webview = (WebView) findViewById(R.id.explain);
		WebSettings settings = webview.getSettings();
		settings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		DisplayMetrics density=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(density);
		// Only the exact densities 120, 160 and 240 dpi get a default zoom; any other value, such
		// as 320, keeps the WebView's own default.
		if (density.densityDpi == 120) {
			settings.setDefaultZoom(ZoomDensity.CLOSE);
		} else if (density.densityDpi == 160) {
			settings.setDefaultZoom(ZoomDensity.MEDIUM);
		} else if (density.densityDpi == 240) {
			settings.setDefaultZoom(ZoomDensity.FAR);
		}
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		webview.loadUrl("file:///android_asset/UserHelp.html");
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item other than home returns false, so it stays unhandled here.
		boolean handle = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handle = true;
			break;
		}
		return handle;
	}
}
