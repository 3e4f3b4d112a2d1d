/*
 * Robolectric tests of app start: the manifest's launcher activity is Asplash, which shows an
 * error dialog containing AbtoPhone.LICENSE_FAILED when the licence check fails and stays open.
 * The login and main screens still build with their views.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.abtollc.sdk.AbtoPhone;

/** The app starts from its manifest, stops at the licence, and its screens open behind it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStopsOnTheLicenceRefusal() throws Exception {
        Phone.allowStart();
        // The launcher is looked up from the manifest's launch intent and loaded by class name, so
        // the test follows whatever the manifest declares.
        Intent launch = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Phone.idle();
        assertEquals(Asplash.class, splash.getClass());
        assertTrue(Phone.dialogText(), Phone.dialogText().contains("Error\n"));
        assertTrue(Phone.dialogText().contains(AbtoPhone.LICENSE_FAILED));
        // The refusal leaves the splash open with its dialog rather than finishing it.
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void loginAndMainOpenWithTheirViews() throws Exception {
        Phone.ready();
        Alogin login = Robolectric.buildActivity(Alogin.class).setup().get();
        assertNotNull(login.findViewById(R.id.btnLogin));
        // Amain is built after Phone.servers() with the app's number set, and 78110001 gives the
        // five-page pager.
        Phone.servers();
        Phone.app().setNumber("78110001");
        Amain main = Robolectric.buildActivity(Amain.class).setup().get();
        Phone.idle();
        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(5, pager.getAdapter().getCount());
    }
}
