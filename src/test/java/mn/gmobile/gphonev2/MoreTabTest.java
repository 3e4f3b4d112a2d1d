/*
 * Drives the More tab of Amain against the carrier servers that Phone.servers() starts. Each test
 * stores a number and password as the login leaves them, taps the last tab and waits until the
 * units balance leaves its "-" placeholder. Helpers find views in showing dialogs by id, walk the
 * units purchase through its products, e-mail and payment dialogs, and pause and resume the
 * activity, which triggers the order check made on return. The tests that set CarrierServers.paid
 * or accessTokenLifetime put them back in a finally block, because later tests read the same class
 * fields.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.CarrierServers;

/** The More tab (Fmore2) in Amain's pager, against the carrier's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /** Amain for the number as the login leaves it, its last tab (More) tapped and its balance in. */
    static ActivityController<Amain> more(String number) throws Exception {
        // The push token is placed before Firebase starts, so Amain's start finds one. The servers
        // must be running before open, which only stores the login and builds the activity.
        MainNetworkTest.readyWithPushToken("fcm-" + number);
        Phone.servers();
        return open(number);
    }

    /**
     * Kept apart from more so a second number can be opened on servers that are already running,
     * as the balance test does for 88110004.
     */
    static ActivityController<Amain> open(String number) throws InterruptedException {
        Phone.prefs().edit().putString("number", number).putString("password", "1234").commit();
        Phone.app().setNumber(number);
        ActivityController<Amain> c = Robolectric.buildActivity(Amain.class).setup();
        Amain main = c.get();
        // The More tab is the tab bar's last child, so its index is childCount - 1.
        main.navigationTabBar.getChildAt(main.navigationTabBar.getChildCount() - 1).performClick();
        // Waiting until the units text is no longer "-" means the balance reply has arrived, so
        // the checks that follow read real values.
        assertTrue(Phone.waitFor(() -> !"-".equals(text(main, R.id.txtNegj))));
        return c;
    }

    static String text(Amain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The view with this id in the latest showing dialog that has one, or null. */
    static View shown(int id) {
        // Searches newest first and counts only showing dialogs, because closed dialogs stay in
        // ShadowDialog's list. Returns null when no showing dialog holds the id.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id);
            if (dialogs.get(i).isShowing() && v != null) return v;
        }
        return null;
    }

    /** Buy units: the products, the 9 500 MNT one, the e-mail; returns the payment dialog. */
    static View orderUnits(Amain main) throws InterruptedException {
        main.findViewById(R.id.btnNegj).performClick();
        assertTrue(Phone.waitFor(() -> shown(R.id.titlep) != null));
        // The product list is reached through the title's parent, so both must share a parent in
        // the products dialog. Child 1 is the second product, the 9 500 MNT one.
        RecyclerView products = ((View) shown(R.id.titlep).getParent()).findViewById(R.id.recyclerViewp);
        products.getChildAt(1).performClick();
        assertTrue(Phone.waitFor(() -> shown(R.id.txtMail) != null));
        ((EditText) shown(R.id.txtMail)).setText("user@mail.example");
        shown(R.id.btn).performClick();
        // The payment dialog counts only once its method list has rows, since that list fills
        // after a server reply. Its root view lets callers read all of its text and reach its
        // other list.
        assertTrue(Phone.waitFor(() -> shown(R.id.recyclerViewCard) != null
                && ((RecyclerView) shown(R.id.recyclerViewCard)).getChildCount() > 0));
        return shown(R.id.recyclerViewCard).getRootView();
    }

    /** The user leaves for another screen and comes back. */
    static void leaveAndReturn(ActivityController<Amain> c) {
        // Pause and stop, then restart, start and resume, run the whole lifecycle of leaving the
        // screen and coming back.
        c.pause().stop();
        c.restart().start().resume();
    }

    @Test
    public void buyUnitsThroughTheMerchantPageAndCheckOnReturn() throws Exception {
        ActivityController<Amain> c = more("78110001");
        Amain main = c.get();
        View payment = orderUnits(main);
        // The assertion message is the dialog's whole text, so a failure shows which payment
        // methods actually appeared.
        assertTrue(Phone.text(payment), Phone.text(payment).contains("Example Bank app\nSample Wallet mobile payment app\nCard payment\nOnline banking\n"));
        assertEquals("user@mail.example", Phone.prefs().getString("mailmaa", ""));

        ((RecyclerView) payment.findViewById(R.id.recyclerViewCard)).getChildAt(0).performClick();
        assertTrue(Phone.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is built from the order id that the order stored in the app, so it must
        // match orderId after the purchase.
        assertEquals("https://api.carrier.example/pay/" + Phone.app().orderId + "?merchant=M1", page.getStringExtra("url"));

        ShadowToast.reset();
        // With nothing paid on the server, the check on return reports the order as unpaid,
        // together with its amount.
        leaveAndReturn(c);
        assertTrue(Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Order " + Phone.app().orderId + " (9500 MNT) is not paid yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderFromTheBankAppShowsThePaidToast() throws Exception {
        ActivityController<Amain> c = more("93110003");
        View payment = orderUnits(c.get());
        ((RecyclerView) payment.findViewById(R.id.recyclerViewp)).getChildAt(0).performClick();
        Intent bankApp = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bankApp.getAction());
        assertEquals("examplebank", bankApp.getData().getScheme());
        // While paid is set, the server reports the order as paid. It is reset in finally so later
        // tests see unpaid orders again.
        CarrierServers.paid = true;
        try {
            ShadowToast.reset();
            leaveAndReturn(c);
            assertTrue(Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals("Таны төлбөр амжилттай төлөгдлөө", ShadowToast.getTextOfLatestToast());
        } finally {
            CarrierServers.paid = false;
        }
    }

    @Test
    public void balancesFromTheServersAndTheSmsBlockOnlyFor789893() throws Exception {
        Amain main = more("78110001").get();
        assertEquals("12500 MNT", text(main, R.id.txtNegj));
        assertEquals("Talk 15000", text(main, R.id.txtPack));
        // The regex accepts either 29 or 30 days, so the check holds whichever of the two the day
        // count comes out as.
        assertTrue(Phone.waitFor(() -> text(main, R.id.txtBagts).matches("3000 ₮ / (29|30) days")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dis).getVisibility());
        // A tap on a block says what it shows.
        main.findViewById(R.id.date).performClick();
        assertEquals("Service period", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.dis).performClick();
        assertEquals("Message package(s)", ShadowToast.getTextOfLatestToast());

        // A second number is opened on the same running servers. It has no units and its SMS block
        // is hidden, while the first number's block shows.
        Amain four = open("88110004").get();
        assertEquals("0 MNT", text(four, R.id.txtNegj));
        assertEquals(View.GONE, four.findViewById(R.id.dis).getVisibility());
    }

    @Test
    public void autologinAndLanguageToggles() throws Exception {
        Amain main = more("78110001").get();
        // Each tap flips the stored flag, so two taps bring autologin back to false. Each
        // getBoolean default is the opposite of the expected value, so a missing key fails the
        // check.
        main.findViewById(R.id.btnAuto).performClick();
        assertTrue(Phone.prefs().getBoolean("autologin", false));
        main.findViewById(R.id.btnAuto).performClick();
        assertFalse(Phone.prefs().getBoolean("autologin", true));

        // Switching the language must relabel both the tab's own texts and the pager's tab model
        // at index 4, the More tab.
        main.findViewById(R.id.btnLang).performClick();
        assertTrue(Phone.prefs().getBoolean("lang_mn", false));
        assertEquals("Монгол", text(main, R.id.txtLang));
        assertEquals("Гарах", text(main, R.id.button2));
        assertEquals("Илүү", main.models.get(4).getTitle());
        main.findViewById(R.id.btnLang).performClick();
        assertFalse(Phone.prefs().getBoolean("lang_mn", true));
        assertEquals("Exit", text(main, R.id.button2));
        assertEquals("More", main.models.get(4).getTitle());
    }

    @Test
    public void smsPackageListConfirmAndUnpaidResult() throws Exception {
        Amain main = more("78110001").get();
        main.findViewById(R.id.button1).performClick();
        // Waits for rows because the packages arrive from the server after the dialog is already
        // showing.
        assertTrue(Phone.waitFor(() -> shown(R.id.list) != null && ((ListView) shown(R.id.list)).getCount() > 0));
        ListView list = (ListView) shown(R.id.list);
        assertEquals(3, list.getCount());
        // getView with no recycled view builds the row straight from the adapter, so its text can
        // be read even if that child is not laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("SMS 100\n3000 Нэгж\n", Phone.text(first));

        list.performItemClick(first, 0, 0);
        // The confirm dialog names the package and offers Cancel and OK. After OK, the result
        // dialog starts with the app's failure line and then carries the server's reason for this
        // number.
        assertEquals("Are you sure you want to activate SMS 100?\nCancel\nOK\n", Phone.dialogText());
        shown(R.id.btnOK).performClick();
        assertTrue(Phone.waitFor(() -> Phone.dialogText().contains("Billing")));
        assertTrue(Phone.dialogText(), Phone.dialogText().startsWith("Багц худалдан авалт амжилтгүй боллоо."));
        assertTrue(Phone.dialogText().contains("Billing is not available: package SMS 100 was not added to 78110001."));
    }

    @Test
    public void badTokensAreRefreshedOrFetchedAgainAndTheRequestRepeated() throws Exception {
        // Access token expired, refresh token good: token/refresh, then product/info again.
        CarrierServers.accessTokenLifetime = Duration.ZERO;
        Amain main;
        try {
            main = more("78110001").get();
            assertTrue(Phone.waitFor(() -> Phone.app().accessToken != null));
        } finally {
            CarrierServers.accessTokenLifetime = Duration.ofMinutes(30);
        }
        String expired = Phone.app().accessToken;
        main.findViewById(R.id.btnNegj).performClick();
        assertTrue(Phone.waitFor(() -> shown(R.id.titlep) != null));
        // The products dialog shows with a different token, so the token was refreshed, the
        // request was repeated, and the new token was also stored.
        assertFalse(expired.equals(Phone.app().accessToken));
        assertEquals(Phone.app().accessToken, Phone.prefs().getString("accessToken", ""));
        closeProducts();

        // Unknown access token ("Invalid token") and unknown refresh token: a new web token instead.
        // No access token at all ("Not found token") is refreshed the same way.
        for (String access : new String[] {"unknown", ""}) {
            Phone.app().accessToken = access;
            Phone.app().refreshToken = "unknown";
            main.findViewById(R.id.btnNegj).performClick();
            assertTrue(access, Phone.waitFor(() -> shown(R.id.titlep) != null));
            assertEquals(32, Phone.app().accessToken.length());
            closeProducts();
        }
    }

    @Test
    public void withTheServersDownTheBalanceAndBuyingUnitsLeaveNoSpinner() throws Exception {
        ActivityController<Amain> c = more("78110001");
        Amain main = c.get();
        // The servers stop before the return, so the balance request fails. The mDialog spinner
        // must still close.
        CarrierServers.stop();
        leaveAndReturn(c);
        assertTrue(Phone.waitFor(() -> !main.mDialog.isShowing()));

        ShadowToast.reset();
        main.findViewById(R.id.btnNegj).performClick();
        assertTrue(Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The failure toast names the unreachable host, so the connection error reaches the user
        // instead of an endless spinner.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("api.carrier.example"));
        assertFalse(main.mDialog.isShowing());
    }

    private static void closeProducts() {
        ((View) shown(R.id.titlep).getRootView().findViewById(R.id.btnDismiss)).performClick();
        // Idling runs the dismissal, so the closed products dialog no longer shows when the next
        // tap opens a new one.
        Phone.idle();
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToAlogin() throws Exception {
        // The push token that the login gave users.example and Amain's start gave the messaging
        // server (loginMsg) is taken back, for the number that was signed in.
        Phone.ready();
        Phone.servers();
        Phone.newToken("reg-78");
        // Signing in through Alogin gives users.example the push token. Amain is then opened on
        // its own, so its start also registers the token with the messaging server.
        SignedIn.atLogin(Robolectric.buildActivity(Alogin.class).setup().get(), "78110001", "1234");
        assertTrue(Phone.waitFor(() -> "reg-78".equals(CarrierServers.userPushToken("78110001"))));
        Amain main = open("78110001").get();
        assertTrue(Phone.waitFor(() -> "reg-78".equals(CarrierServers.messagingPushKey("78110001"))));
        // nevtersen is set to true first, so the test can see logout clear it.
        Phone.prefs().edit().putBoolean("nevtersen", true).commit();

        main.findViewById(R.id.button2).performClick();
        assertEquals(Alogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(Phone.prefs().getBoolean("nevtersen", true));
        assertEquals("", Phone.prefs().getString("number", "x"));
        assertEquals("", Phone.prefs().getString("password", "x"));
        assertTrue(Phone.waitFor(() -> CarrierServers.messagingPushKey("78110001") == null));
        assertTrue(Phone.waitFor(() -> CarrierServers.userPushToken("78110001") == null));
        // Logout shows no toast, so a null latest toast means no error was reported on the way
        // out.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
