/*
 * Shows a help page loaded from the info_url string in a WebView with JavaScript and DOM storage
 * enabled, locking orientation to landscape on tablets and portrait otherwise. Links to
 * play.google.com and twitter.com clicked in the page are handed to other apps; every other link
 * loads in the WebView.
 */
package com.evtero.fexplorer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtero.fexplorer.utiles.Constants;

public class InformationActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        if(getResources().getBoolean(R.bool.isTablet)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final WebView infoWebView = (WebView) findViewById(R.id.info_webview);
        infoWebView.getSettings().setJavaScriptEnabled(true);
        infoWebView.getSettings().setDomStorageEnabled(true);
        String infoUrl = getResources().getString(R.string.info_url);

        infoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if ("play.google.com".equals(Uri.parse(url).getHost()))
                {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri play_link = Uri.parse(url);
                        String link = url;
                        if(!url.toLowerCase().contains("dev")){
                            link = "market://details?" + play_link.getQuery();
                        }
                        if (Constants.DISTRIBUTOR.equals("Amazon")) {
                            if(!url.toLowerCase().contains("dev")) {
                                link = "amzn://apps/android?" + play_link.getQuery().replace("id=", "p=");
                            }
                        }
                        Log.v("URL", "opening " + link);
                        i.setData(Uri.parse(link));
                        ((Activity) view.getContext()).startActivity(i);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // With no app for the rewritten link, the original URL loads in the
                        // WebView instead.
                        infoWebView.loadUrl(url);
                        return true;
                    }
                }else if("twitter.com".equals(Uri.parse(url).getHost())){
                    try {
                        // Tries the Twitter app's own scheme first; any exception falls back to
                        // the web profile page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + "sampledev")));
                        return true;
                    }catch(Exception e){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + "sampledev")));
                        return true;
                    }
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        });

        infoWebView.loadUrl(infoUrl);

    }
}
