/*
 * Opens MerchantActivity with a payment URL in its "url" extra and checks how the page handles it.
 * The page loads that URL with JavaScript on and closes on the exit button. Its WebViewClient
 * keeps http and https links, in any letter case, inside the WebView, and hands other schemes to
 * an outside app as a browsable ACTION_VIEW intent.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The merchant payment page (MerchantActivity), as the More tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest {

    private static final String PAGE = "https://api.carrier.example/pay/ORD1001?merchant=M1";

    /**
     * Each test builds its own activity through the full setup lifecycle, so no WebView state or
     * started intents carry over from another test.
     */
    private static MerchantActivity open() {
        Intent i = new Intent(Phone.app(), MerchantActivity.class).putExtra("url", PAGE);
        return Robolectric.buildActivity(MerchantActivity.class, i).setup().get();
    }

    @Test
    public void loadsTheUrlAndExitCloses() {
        MerchantActivity page = open();
        WebView web = page.findViewById(R.id.webViewMerchant);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        page.findViewById(R.id.exit).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webLinksStayInThePageOtherSchemesGoToOtherApps() {
        MerchantActivity page = open();
        WebView web = page.findViewById(R.id.webViewMerchant);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The upper-case "HTTP" link shows the scheme test ignores case. Each web link must be
        // loaded into the WebView itself and must start no activity.
        for (String link : new String[] {"https://bank.example/3ds", "HTTP://bank.example/back"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            assertEquals(link, shadowOf(web).getLastLoadedUrl());
            assertNull(shadowOf(page).getNextStartedActivity());
        }
        assertTrue(client.shouldOverrideUrlLoading(web, "examplebank://q?qPay_QRcode=STANDIN"));
        Intent app = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("examplebank://q?qPay_QRcode=STANDIN", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The app link must not touch the WebView, so the last loaded URL is still the second web
        // link.
        assertEquals("HTTP://bank.example/back", shadowOf(web).getLastLoadedUrl());

        // No app on the phone takes this scheme: the page stays as it is.
        shadowOf(Phone.app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "otherbank://q?qPay_QRcode=STANDIN"));
        assertFalse(page.isFinishing());
    }
}
