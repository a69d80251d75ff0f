/*
 * Loads the page named by the "url" extra into a WebView with JavaScript on, under a title taken
 * from the "name" extra.
 */
package net.taldano.highway;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the page of the "url" extra under a title bar that reads the "name" extra. */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        TextView title = findViewById(R.id.navigation_title);
        // With no "name" extra, getStringExtra returns null and the title shows empty.
        title.setText(getIntent().getStringExtra("name"));

        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView rather than handing them to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    public void onBackClick(View view) {
        finish();
    }
}
