/*
 * Shows a web page in a full-screen WebView. The address comes from the launching intent's "ipath"
 * extra and loads with pinch and on-screen zoom on, starting zoomed out. A ProgressBar follows
 * load progress through a WebChromeClient and hides at 100 percent. It reappears for any later
 * load below 100.
 */
package com.ralretec.kittvoice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class PostViewer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_viewer);
        String path=getIntent().getStringExtra("ipath");
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.show();
        WebView webview= findViewById(R.id.post_view);
        WebSettings webSettings = webview.getSettings();
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        final ProgressBar progressBar=findViewById(R.id.progress);
        webview.loadUrl(path);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // progress runs from 0 to 100; 40 fills the bar to 40 percent, and 100 hides it.
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        progressDialog.dismiss();
    }
}
