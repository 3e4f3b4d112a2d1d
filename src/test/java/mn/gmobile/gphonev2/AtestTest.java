/*
 * Builds the Atest activity and checks that its ViewPager and NavigationTabBar stay in step in
 * both directions. The pager opens on page 2. Clicking each tab child moves the pager to that
 * index and selects the tab. Setting the pager from the last page down to the first then selects
 * the matching tab each time.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import devlight.io.library.ntb.NavigationTabBar;

/** The test screen (Atest), a pager driven by the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class AtestTest {

    @Test
    public void everyPageCanBeReachedByTabAndBySwipe() {
        Atest screen = Robolectric.buildActivity(Atest.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.vp_horizontal_ntb);
        NavigationTabBar bar = screen.findViewById(R.id.ntb_horizontal);
        assertEquals(2, pager.getCurrentItem());
        // Tab children and pages pair by index; the second loop runs backward so that each tab is
        // reached by a page change as well as by a click.
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).performClick();
            Phone.idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(bar.getChildAt(i).isSelected());
        }
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            Phone.idle();
            assertTrue(bar.getChildAt(i).isSelected());
        }
    }
}
