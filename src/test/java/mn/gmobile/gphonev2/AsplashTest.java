/*
 * Runs the Asplash activity through its startup and routing paths. The first three tests cover
 * what happens before routing: the login permission request, the exact-alarm settings prompt, and
 * that a return from the background shows no second licence dialog. The routing tests write
 * sign-in flags to SPSecure through store. routed then builds the splash and calls
 * onInitializeState with SUCCESS, as if the licence check passed. Each routing test checks the
 * activity started, whether the splash finishes, and the stored tuluv and entered values.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.OnInitializeListener.InitializeState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.util.PermissionUtils;

/** What the splash asks for before the licence check, and where it routes past it. */
@RunWith(RobolectricTestRunner.class)
public class AsplashTest {

    @Test
    public void asksTheLoginPermissionsThenChecksTheLicence() {
        Settings.Secure.putString(Phone.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0d4e6a7a13");
        // Exact-alarm access is granted so that the splash reaches the permission request instead
        // of the settings prompt tested below.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Asplash splash = Robolectric.buildActivity(Asplash.class).setup().get();
        Phone.idle();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PermissionUtils.LOGIN, asked.requestedPermissions);
        // While the permission request is pending, the dialog text is expected to be empty.
        assertEquals("", Phone.dialogText());

        // The permissions are granted both in the shadow app and in the callback's results, so the
        // splash goes on to the licence check, which here ends in a LICENSE_FAILED dialog.
        shadowOf(Phone.app()).grantPermissions(PermissionUtils.LOGIN);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Phone.idle();
        assertTrue(Phone.dialogText(), Phone.dialogText().contains(AbtoPhone.LICENSE_FAILED));
    }

    @Test
    public void aReturnFromTheBackgroundDoesNotStartTheEngineAgain() {
        Phone.allowStart();
        ActivityController<Asplash> splash = Robolectric.buildActivity(Asplash.class).setup();
        Phone.idle();
        assertTrue(Phone.dialogText(), Phone.dialogText().contains(AbtoPhone.LICENSE_FAILED));
        // The shown-dialog count is taken before a full pause-to-resume cycle; an unchanged count
        // afterwards shows that the engine was not started again, because a new start would show
        // another LICENSE_FAILED dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        splash.pause().stop().restart().start().resume();
        Phone.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutExactAlarmAccessPromptsForTheSettings() {
        Phone.ready();
        // With exact alarms refused, the splash shows the "Alert and Reminders" prompt and makes
        // no permission request.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Asplash splash = Robolectric.buildActivity(Asplash.class).setup().get();
        Phone.idle();
        assertTrue(Phone.dialogText(), Phone.dialogText().contains("Alert and Reminders"));
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // OK on the prompt opens the system exact-alarm settings screen and dismisses the dialog.
        splash.dialogMSG.findViewById(R.id.btnOK).performClick();
        Intent settings = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertFalse(splash.dialogMSG.isShowing());
    }

    /** A stored sign-in with tuluv 1 opens the main screen past the licence. */
    @Test
    public void storedSignInOpensTheMainScreen() {
        store(true, 1, true);
        Asplash splash = routed();
        assertEquals(Amain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Routing to Amain copies the stored number into the app, marks it logged in and sets
        // entered.
        assertEquals("78110001", Phone.app().getNumber());
        assertTrue(Phone.app().isLogged());
        assertTrue(Phone.prefs().getBoolean("entered", false));
    }

    @Test
    public void tuluvAndNevtersenChooseTheScreen() {
        // autologin, tuluv, nevtersen -> screen (null: the splash stays), tuluv and entered after
        Object[][] cases = {
                {false, 1, true, Alogin.class, 1, false},
                {true, 0, true, Amain.class, 0, false},
                {true, 0, false, Alogin.class, 0, false},
                {true, 1, false, Alogin.class, 1, false},
                {true, 3, true, Amain.class, 0, true},
                {true, 3, false, Alogin.class, 3, false},
                {true, 2, true, null, 2, false},
        };
        // Each row gets a fresh store and splash. For example, {true, 3, true} opens Amain, resets
        // tuluv to 0 and sets entered, while {true, 2, true} starts nothing and leaves tuluv at 2.
        for (Object[] c : cases) {
            String name = java.util.Arrays.toString(c);
            store((Boolean) c[0], (Integer) c[1], (Boolean) c[2]);
            Asplash splash = routed();
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The printed row is the assertion message, so a failure names its case.
            assertEquals(name, c[3] == null ? null : ((Class<?>) c[3]).getName(), next == null ? null : next.getComponent().getClassName());
            // A splash that starts a screen finishes, and one that starts nothing stays open.
            assertEquals(name, c[3] != null, splash.isFinishing());
            assertEquals(name, c[4], Phone.prefs().getInt("tuluv", -1));
            assertEquals(name, c[5], Phone.prefs().getBoolean("entered", false));
        }
    }

    @Test
    public void offlineToastsAndCloses() {
        store(true, 1, true);
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(ConnectivityManager.class);
        // A null active network makes the splash show the offline toast, start nothing and finish,
        // even though the stored sign-in would otherwise open Amain.
        shadowOf(cm).setActiveNetworkInfo(null);
        Asplash splash = routed();
        assertEquals("Интернет холболт шаардлагатай", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /**
     * Writes the three flags the splash routes on, clears entered so that only routing can set it,
     * and stores the number that Amain routing copies into the app; each put is committed
     * separately.
     */
    private static void store(boolean autologin, int tuluv, boolean nevtersen) {
        Phone.allowStart();
        SPSecure.Editor edit = Phone.prefs().edit();
        edit.putBoolean("autologin", autologin).commit();
        edit.putInt("tuluv", tuluv).commit();
        edit.putBoolean("nevtersen", nevtersen).commit();
        edit.putBoolean("entered", false).commit();
        edit.putString("number", "78110001").commit();
    }

    /** The splash with its licence check passed: the engine reports SUCCESS. */
    private static Asplash routed() {
        Asplash splash = Robolectric.buildActivity(Asplash.class).setup().get();
        Phone.idle();
        // Calling the callback directly with SUCCESS makes the splash take its post-licence route
        // without a real licence check.
        splash.onInitializeState(InitializeState.SUCCESS, "");
        Phone.idle();
        return splash;
    }
}
