/*
 * Shows the detail page for one restaurant. It reads the "name" and "rid" extras from the
 * launching intent and loads the bundled asset page named after the id into a WebView. While the
 * page loads, the window's progress bar shows its progress, and the title reads "Loading..." until
 * loading completes, when it becomes the restaurant name. An analytics session is opened in
 * onStart and closed in onStop.
 */
package com.evdanor.wwrestaurant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdanor.wwrestaurant.application.AndroidApplication;
import com.flurry.android.FlurryAgent;

public class RestaurantDetailActivity extends Activity {

	@Override
	public void onStart()
	{
	   super.onStart();
	   String strKey=AndroidApplication.getInstance().flurryKey;
	   FlurryAgent.onStartSession(this, strKey);
	}
	
	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The progress feature has to be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
        setContentView(R.layout.detail_view);

        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        Bundle extras = getIntent().getExtras();

        final String strName = extras.getString("name");
        final int id = extras.getInt("rid");
        
        String strHTMLFile = String.format("file:///android_asset/%d.html", id);

        WebView wv = findViewById(R.id.webview);
        final Activity activity = this;
        wv.setWebChromeClient(new WebChromeClient() {
          public void onProgressChanged(WebView view, int progress)   
          {
            activity.setTitle("Loading...");
            // WebView reports progress from 0 to 100, but Activity.setProgress expects 0 to 10000,
            // so the value is scaled by 100; at 10000 the bar is hidden.
            activity.setProgress(progress * 100);
            // The title is reset to "Loading..." on every callback, so the name only sticks once
            // progress reaches 100.
            if(progress == 100)
            {
              activity.setTitle(strName);
            }
          }
        });

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.loadUrl(strHTMLFile);

    }
}
