/*
 * Shows the bundled UserAgreement.html asset in a WebView, with the default zoom picked from the
 * screen density. Pressing the action bar home button goes back to the previous screen.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;

public class UserProtocolActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_protocol);

        WebView webView = (WebView) findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int dpi = dm.densityDpi;

        // 120, 160 and 240 are the low, medium and high density values of DisplayMetrics. They map
        // to the CLOSE, MEDIUM and FAR zooms, and any other density keeps the WebView's default
        // zoom.
        if(dpi==120)
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        else if(dpi==160)
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        else if(dpi==240)
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit it on first load. The zoom settings then let the user zoom in with the built-in
        // controls.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);


        webView.loadUrl("file:///android_asset/UserAgreement.html");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // Only home is handled. Every other item returns false, so it is not consumed here.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret =  true;
                break;
        }

        return ret;
    }
}
