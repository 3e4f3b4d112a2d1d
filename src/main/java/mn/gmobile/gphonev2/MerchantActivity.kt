/*
 * Shows a web page inside the app, using the URL passed in the launching intent's "url" extra, and
 * closes when the exit image is tapped. onCreate first configures the one WebView with JavaScript
 * and DOM storage on, loads the URL, and then sets a client. That client routes every link the
 * page follows: http and https links are loaded again in the same WebView, and any other scheme is
 * offered to other apps. The progress bar stays up until a page reports that it has finished
 * loading, and then the WebView is shown in its place.
 */
package mn.gmobile.gphonev2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

class MerchantActivity : AppCompatActivity() {
    /**
     * Holds the start address; the client's url parameter shadows it inside the callbacks.
     */
    var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("aaa","lalar")
        setContentView(R.layout.activity_merchant)
        Log.i("aaa","lalar")
        // The string template turns a missing extra into the literal text "null", so url is never
        // null but can still be unusable.
        url = "${intent.getStringExtra("url")}"
        findViewById<WebView>(R.id.webViewMerchant).settings.javaScriptEnabled=true
        findViewById<WebView>(R.id.webViewMerchant).settings.loadWithOverviewMode=true
        findViewById<WebView>(R.id.webViewMerchant).settings.useWideViewPort=true
        // Fixing textZoom at 100 keeps page text at its designed size whatever the system font
        // scale is.
        findViewById<WebView>(R.id.webViewMerchant).settings.textZoom=100
        findViewById<WebView>(R.id.webViewMerchant).settings.domStorageEnabled=true
        findViewById<WebView>(R.id.webViewMerchant).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)

        findViewById<WebView>(R.id.webViewMerchant)?.loadUrl(url)
        findViewById<ImageView>(R.id.exit).setOnClickListener {
            finish()
        }
        findViewById<WebView>(R.id.webViewMerchant).webViewClient = object : WebViewClient() {

            // Always returns true, so the WebView never navigates by itself, and each link goes
            // through one of the two branches below.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {
                // Links without an http(s) scheme are handed to other apps
                val uri = Uri.parse(url)
                // A link with no scheme gives null here, so it also takes the other-app branch;
                // for example "tel:123" gives "tel".
                val scheme = uri.scheme?.lowercase()
                if (scheme != "http" && scheme != "https") {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing the component and selector leaves only the data URI and the
                    // BROWSABLE category to choose the receiving app.
                    intent.component = null
                    intent.selector = null
                    // With no app for the scheme, the link is left alone.
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Log.i("merchant", "no app for ${url}")
                    }
                } else {
                    Log.i("new jet shdee", url)
                    findViewById<WebView>(R.id.webViewMerchant)?.loadUrl(url)
                }
                return true
            }

            // This runs after every page load, so later navigations leave the bar hidden and the
            // WebView visible.
            override fun onPageFinished(view: WebView?, url: String?) {
                findViewById<ProgressBar>(R.id.load)?.visibility = View.GONE
                findViewById<WebView>(R.id.webViewMerchant)?.visibility = View.VISIBLE
            }
        }

    }
}
