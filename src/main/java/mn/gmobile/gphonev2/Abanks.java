/*
 * Loads the stored bank page once, when the screen is created, in a WebView set up for mobile
 * pages: JavaScript and DOM storage on, the page scaled to the screen width, and text zoom fixed
 * at 100 so the system font size cannot reflow it. Every navigation goes through the custom
 * client, and each page that finishes loading hides the loading view and shows the WebView.
 */
package mn.gmobile.gphonev2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import mn.gmobile.gphonev2.db.SPSecure;

/**
 * Payment page of the bank chosen in Fmore, whose address Fmore stores as "bUrl" in SPSecure
 * before opening this screen. Works like MerchantActivity: http(s) links load here, links of other
 * schemes go to the apps that handle them, and the exit button closes the screen.
 */
public class Abanks extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);

        String url = new SPSecure(getApplicationContext()).getString("bUrl", "");

        webView = findViewById(R.id.webViewMerchant);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Lowercasing keeps "HTTPS" links in the view. A link with no scheme gives null
                // and goes to the external branch, like any other non-web scheme.
                String scheme = uri.getScheme() == null ? null : uri.getScheme().toLowerCase();
                if (!"http".equals(scheme) && !"https".equals(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // startActivity throws when no installed app handles the scheme, and catching
                    // that keeps the payment page open instead of crashing the screen.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning true in both branches stops the WebView's own loading, so web links
                // load only through the loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Looked up again on every finished page and null-checked, so the screen still
                // works in a layout that lacks this view.
                View load = findViewById(R.id.load);
                if (load != null) {
                    load.setVisibility(View.GONE);
                }
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
