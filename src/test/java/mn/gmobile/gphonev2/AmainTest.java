/*
 * Robolectric tests of the Amain screen as a sign-in leaves it. open stores number, password,
 * tuluv 1 and entered before building the screen, and tab taps a tab bar child and returns the
 * fragment of the wanted type. Number 78110001 gets five tabs and opens on Call at index 2, while
 * the other numbers shown get four tabs. The network icon's tap depends on the stored tuluv: 1
 * unregisters, 0 and 2 register the stored account, and 3 reports a pending connection. The tests
 * also cover the edit-user dialog's input check, the header buttons, and the dialog raised by the
 * "MyData" local broadcast.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devlight.io.library.ntb.NavigationTabBar;
import mn.gmobile.gphonev2.fragment.Fcalls;
import mn.gmobile.gphonev2.fragment.Fhistory;
import mn.gmobile.gphonev2.util.IncomingCallService;

/** Amain's screen parts: tabs, the network icon, the edit-user dialog, and the header buttons. */
@RunWith(RobolectricTestRunner.class)
public class AmainTest {

    /** The main screen as a sign-in leaves it (number and password stored, tuluv 1), notifications allowed. */
    static Amain open(String number, String password, boolean entered) {
        Phone.ready();
        Phone.servers();
        Phone.prefs().edit().putString("number", number).commit();
        Phone.prefs().edit().putString("password", password).commit();
        // The network icon test starts from tuluv 1, the signed-in state.
        Phone.prefs().edit().putInt("tuluv", 1).commit();
        // entered is set per test; the edit-user test opens with true and expects the status to
        // read Connected.
        Phone.prefs().edit().putBoolean("entered", entered).commit();
        // The app's number is set as well as the stored one; opensWhenTheAppHoldsNoNumberYet
        // covers the screen without it.
        Phone.app().setNumber(number);
        Amain main = Robolectric.buildActivity(Amain.class).setup().get();
        Phone.idle();
        return main;
    }

    /** Taps the tab bar's tab at index and gives the fragment of that type it shows. */
    static <T extends Fragment> T tab(Amain main, int index, Class<T> type) {
        // index counts the tab bar's child views; idling lets the pager switch pages and attach
        // the fragment.
        main.navigationTabBar.getChildAt(index).performClick();
        Phone.idle();
        // The first fragment of that type that the manager holds is returned; if there is none,
        // the test fails with the type's name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void opensWithItsTabsAndAsksBeforeExit() {
        Amain main = open("78110001", "1234", false);
        // Runs work the screen posts up to a second ahead before the titles are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Msg", "Log", "Call", "Contacts", "More"), titles(main));
        // The pager opens on the Call tab, index 2 of five.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        assertEquals("78110001", main.txtName.getText().toString());

        // Back does not finish the screen at once: it asks first, and OK in that dialog finishes
        // it.
        main.onBackPressed();
        assertTrue(Phone.dialogText(), Phone.dialogText().startsWith("Do you want to exit?\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherNumbersHaveFourTabsTitledInTheChosenLanguage() {
        Phone.ready();
        // Set before the screen is built, so the tab titles come in Mongolian.
        Phone.prefs().edit().putBoolean("lang_mn", true).commit();
        Amain main = open("88110004", "1357", false);
        assertEquals(List.of("Түүх", "Дуудлага", "Жагсаалт", "Илүү"), titles(main));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.container)).getAdapter().getCount());

        // 98 inside a number does not make it a five-tab one: its Call tab, index 1, sets fcall.
        Amain inner = open("88981234", "1357", false);
        tab(inner, 0, Fhistory.class);
        tab(inner, 1, Fcalls.class);
        // fcall is set once this number's Fcalls tab is shown.
        assertTrue(Phone.prefs().getBoolean("fcall", false));
    }

    @Test
    public void opensWhenTheAppHoldsNoNumberYet() {
        // As after the phone restarted the app's process: the number is stored, the app has none.
        Phone.ready();
        Phone.servers();
        // Both values go in one commit, with nothing set on the app itself.
        Phone.prefs().edit().putString("number", "78110001").putString("password", "1234").commit();
        Amain main = Robolectric.buildActivity(Amain.class).setup().get();
        // The five tab models come from the stored number, since the app holds none.
        assertEquals(5, main.models.size());
    }

    @Test
    public void networkIconActsOnTuluv() {
        Amain main = open("78110001", "1234", false);
        // tuluv 1 shows the green icon.
        assertEquals(R.drawable.earthgreennew, icon(main));

        click(main, R.id.imgNetwork);   // tuluv 1: unregisters
        assertEquals(0, Phone.prefs().getInt("tuluv", -1));
        assertEquals("Connection lost", main.txtStatus.getText().toString());
        assertEquals("Network disconnected\n", Phone.dialogText());
        assertEquals(R.drawable.earthnew, icon(main));

        click(main, R.id.imgNetwork);   // tuluv 0: registers the stored account
        assertTrue(Phone.app().getAbtoPhone().isActive());
        assertEquals(1, Phone.prefs().getInt("tuluv", -1));
        assertEquals("Connected", main.txtStatus.getText().toString());
        assertEquals("Succesfully connected\n", Phone.dialogText());
        // Registering again also starts IncomingCallService.
        assertEquals(IncomingCallService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());

        // The pending state is reached by writing tuluv directly, with no registration in flight.
        Phone.prefs().edit().putInt("tuluv", 3).commit();
        click(main, R.id.imgNetwork);   // tuluv 3: a registration is pending
        assertEquals("Connecting", main.txtStatus.getText().toString());
        assertEquals("Connecting. Please wait.\n", Phone.dialogText());

        // With the stored password changed to 0000 the repeated sign-in is refused with 401, tuluv
        // drops to 0 and the icon turns red.
        Phone.prefs().edit().putString("password", "0000").putInt("tuluv", 2).commit();
        click(main, R.id.imgNetwork);   // tuluv 2: signs in again, and the registrar refuses
        assertEquals(0, Phone.prefs().getInt("tuluv", -1));
        assertEquals("401\nConnection failed.\n", Phone.dialogText());
        assertEquals(R.drawable.earthrednew, icon(main));
    }

    @Test
    public void editUserDialogChecksAndReRegistersANewNumber() {
        Amain main = open("78110001", "1234", true);
        assertEquals("Connected", main.txtStatus.getText().toString());

        // A four-digit password is refused by the dialog with a toast; the stored number stays
        // 78110001 and the dialog stays open.
        Dialog dialog = editUser(main, "93110003", "2468");
        assertEquals("Та мэдээллүүдээ үнэн зөв бөглөнө үү", ShadowToast.getTextOfLatestToast());
        assertEquals("78110001", Phone.prefs().getString("number", ""));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.txtPass)).setText("24680");
        dialog.findViewById(R.id.btnOK).performClick();
        Phone.idle();
        assertFalse(dialog.isShowing());
        assertEquals("93110003", Phone.prefs().getString("number", ""));
        assertEquals("93110003", Phone.app().getNumber());
        assertEquals("93110003", main.txtName.getText().toString());
        // The registrar knows 93110003 only with 2468, shorter than this dialog takes.
        assertEquals("401\nConnection failed.\n", Phone.dialogText());
    }

    @Test
    public void headerButtonsAndPushBroadcast() {
        Amain main = open("78110001", "1234", false);
        click(main, R.id.compose);
        assertEquals(Amsg_new.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.imgSearch);
        assertEquals(Asearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A push arrives as a local "MyData" broadcast with title and txt extras; the dialog first
        // shows only the title.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("MyData").putExtra("title", "Урамшуулал").putExtra("txt", "500MB bonus"));
        Phone.idle();
        assertEquals("Урамшуулал\n", Phone.dialogText());
        // The first tap on lin adds the text under the title, and the second closes the dialog.
        click(main.dialogPush, R.id.lin);
        assertEquals("Урамшуулал\n500MB bonus\n", Phone.dialogText());
        click(main.dialogPush, R.id.lin);
        assertFalse(main.dialogPush.isShowing());
    }

    /**
     * Opens the edit-user dialog from the header, fills in both fields, taps OK, and returns the
     * dialog so the caller can check whether it stayed open.
     */
    private static Dialog editUser(Amain main, String number, String password) {
        click(main, R.id.edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtNumber)).setText(number);
        ((EditText) dialog.findViewById(R.id.txtPass)).setText(password);
        dialog.findViewById(R.id.btnOK).performClick();
        Phone.idle();
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Phone.idle();
    }

    private static void click(Amain main, int id) {
        main.findViewById(id).performClick();
        Phone.idle();
    }

    private static int icon(Amain main) {
        // The drawable's resource id, as recorded by Robolectric's shadow, tells which network
        // icon is shown.
        return shadowOf(((ImageView) main.findViewById(R.id.imgNetwork)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> titles(Amain main) {
        // The titles come in tab bar order.
        List<String> titles = new ArrayList<>();
        for (NavigationTabBar.Model model : main.navigationTabBar.getModels()) titles.add(model.getTitle());
        return titles;
    }
}
