/*
 * Robolectric tests of the Alogin screen. A sign-in with the right number and password opens
 * Amain, starts IncomingCallService, stores number, password and tuluv 1, finishes the screen, and
 * leaves the device's push token with the carrier for that number. Wrong or short input, no
 * network, or a refusal from the registrar instead shows a dialog and keeps the screen open.
 * SignedIn.atLogin fills in the form and taps login. Phone.dialogText gives the shown dialog's
 * text, whose message the checks expect to be followed by a newline.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.abtollc.sdk.AbtoPhone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mn.gmobile.gphonev2.util.IncomingCallService;
import standin.CarrierServers;

/** Signing in at the registrar, its failure messages and input checks, and the toggles. */
@RunWith(RobolectricTestRunner.class)
public class AloginTest {

    /**
     * Built again before each test, so every test starts from a fresh screen.
     */
    private Alogin login;

    @Before
    public void open() {
        Phone.ready();
        login = Robolectric.buildActivity(Alogin.class).setup().get();
    }

    @Test
    public void signsInAndOpensTheMainScreen() throws Exception {
        Phone.servers();
        // The token the sign-in should hand to the carrier, read back at the end of the test.
        Phone.newToken("fcm-token-78");
        SignedIn.atLogin(login, "78110001", "1234");
        // The first activity the screen starts is Amain.
        assertEquals(Amain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Firebase also asks Google Play services for a token (com.google.android.gms, no component).
        assertTrue(shadowOf(Phone.app()).getAllStartedServices().stream()
                .anyMatch(s -> new Intent(Phone.app(), IncomingCallService.class).filterEquals(s)));
        assertTrue(login.isFinishing());
        assertTrue(Phone.app().getAbtoPhone().isActive());
        assertEquals("78110001", Phone.prefs().getString("number", ""));
        assertEquals("1234", Phone.prefs().getString("password", ""));
        assertEquals(1, Phone.prefs().getInt("tuluv", 0));
        // The token reaches the server after the sign-in returns, so the check polls for it
        // instead of asserting at once.
        assertTrue(Phone.waitFor(() -> "fcm-token-78".equals(CarrierServers.userPushToken("78110001"))));
    }

    @Test
    public void anotherNumbersSignInTakesBackTheTokenOfTheOneBefore() throws Exception {
        Phone.servers();
        Phone.newToken("fcm-token");
        SignedIn.atLogin(login, "78110001", "1234");
        assertTrue(Phone.waitFor(() -> "fcm-token".equals(CarrierServers.userPushToken("78110001"))));
        // A fresh login screen signs in a second number with the same device token; the token then
        // moves to 93110003 and is taken off 78110001.
        login = Robolectric.buildActivity(Alogin.class).setup().get();
        SignedIn.atLogin(login, "93110003", "2468");
        assertTrue(Phone.waitFor(() -> "fcm-token".equals(CarrierServers.userPushToken("93110003"))));
        assertTrue(Phone.waitFor(() -> CarrierServers.userPushToken("78110001") == null));
    }

    @Test
    public void eachRegistrationFailureHasItsMessageInTheChosenLanguage() {
        // A wrong password gets the 401 message, hides the loading view again and opens nothing.
        SignedIn.atLogin(login, "78110001", "9999");
        assertTrue(Phone.dialogText().startsWith("Please check your phone number or password.\n"));
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With the registrar address set to an unreachable host, the sign-in fails with the
        // connection message; the assertion also prints the dialog text on failure.
        Phone.app().ngnUrl = "registrar.unreachable";
        SignedIn.atLogin(login, "78110001", "1234");
        assertTrue(Phone.dialogText(), Phone.dialogText().startsWith("Couldn't connect to server. Try again later."));

        // The registrar's other answers reach the listener the sign-in left attached.
        AbtoPhone phone = Phone.app().getAbtoPhone();
        // Each row holds a status code, its English message and its Mongolian message.
        Object[][] cases = {
                {401, "Please check your phone number or password.", "Дугаар эсвэл нууц үг буруу байна. Та дугаар нууц үгээ шалгана уу."},
                {403, "Please wait until previous connection disconnected.", "Өмнөх холболт салтал түр хүлээнэ үү."},
                {408, "Couldn't connect to server. Try again later.", "Сервертэй холбогдож чадсангүй. Түр хүлээгээд дахин оролдоно уу."},
                {500, "Error on server. Please try again later.", "Серверт алдаа гарлаа. Түр хүлээгээд дахин оролдоно уу."},
                {503, "An error occured. Please try again later.", "Aлдаа гарлаа. Түр хүлээгээд дахин оролдоно уу."},
        };
        // English first, then Mongolian; the language pref is switched without reopening the
        // screen, so it is read each time a failure arrives.
        for (boolean mn : new boolean[] {false, true}) {
            Phone.prefs().edit().putBoolean("lang_mn", mn).commit();
            for (Object[] c : cases) {
                // Each status code goes to the registration listener the earlier sign-in left
                // attached, with an empty reason text.
                phone.remoteRegistrationFailed((Integer) c[0], "");
                Phone.idle();
                String expected = (String) c[mn ? 2 : 1];
                assertTrue(c[0] + ": " + Phone.dialogText(), Phone.dialogText().startsWith(expected + "\n"));
            }
        }
        // None of the failures closes the screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void shortInputOrOfflineGetTheirMessageAndNoRegistration() {
        // A seven-digit number and a three-digit password are each refused by the input check;
        // 78110001 with 1234 passes it elsewhere.
        SignedIn.atLogin(login, "7811000", "1234");
        assertTrue(Phone.dialogText().startsWith("Please fill fields correctly.\n"));
        SignedIn.atLogin(login, "78110001", "123");
        assertTrue(Phone.dialogText().startsWith("Please fill fields correctly.\n"));
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());

        // Clearing the active network makes the device look offline.
        shadowOf(Phone.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SignedIn.atLogin(login, "78110001", "1234");
        assertTrue(Phone.dialogText().startsWith("Internet connection required.\n"));
        // -1 shows that no account was added to the phone.
        assertEquals(-1, Phone.app().getAbtoPhone().getCurrentAccountId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void languageAndRememberMeToggle() {
        // The lang button flips lang_mn and relabels the views at once, and the input check's
        // message then comes in Mongolian too.
        login.findViewById(R.id.lang).performClick();
        assertTrue(Phone.prefs().getBoolean("lang_mn", false));
        assertEquals("Нэвтрэх", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("Нууц үг", ((EditText) login.findViewById(R.id.txtPass)).getHint().toString());
        SignedIn.atLogin(login, "7811000", "1234");
        assertTrue(Phone.dialogText().startsWith("Та мэдээллүүдээ гүйцэд бөглөнө үү.\n"));
        login.findViewById(R.id.lang).performClick();
        assertFalse(Phone.prefs().getBoolean("lang_mn", true));
        assertEquals("Login", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());

        // The sanah button flips the sanah pref on each tap.
        login.findViewById(R.id.sanah).performClick();
        assertTrue(Phone.prefs().getBoolean("sanah", false));
        login.findViewById(R.id.sanah).performClick();
        assertFalse(Phone.prefs().getBoolean("sanah", true));
    }
}
