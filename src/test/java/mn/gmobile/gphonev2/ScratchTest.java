package mn.gmobile.gphonev2;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import mn.gmobile.gphonev2.fragment.Fmsg;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void pull() throws Exception {
        Phone.ready();
        new mn.gmobile.gphonev2.db.DBHelper(Phone.app()).insertMsg(SignedIn.user("93110003"), 1, "old hello", "78110001", "2024-01-01 10:00:00", 1, 1);
        Amain main = SignedIn.main("93110003", "2468");
        Fmsg f = null;
        for (Fragment x : main.getSupportFragmentManager().getFragments()) if (x instanceof Fmsg) f = (Fmsg) x;
        SwipeRefreshLayout s = f.getView().findViewById(R.id.swiperefresh);
        System.out.println("COUNT " + ((android.widget.ListView) f.getView().findViewById(R.id.list)).getChildCount() + " SIZE " + s.getWidth() + "x" + s.getHeight() + " shown " + s.isShown() + " enabled " + s.isEnabled() + " refreshing " + s.isRefreshing());
        long t = android.os.SystemClock.uptimeMillis();
        java.lang.reflect.Field drag = SwipeRefreshLayout.class.getDeclaredField("mIsBeingDragged"); drag.setAccessible(true);
        java.lang.reflect.Field total = SwipeRefreshLayout.class.getDeclaredField("mTotalDragDistance"); total.setAccessible(true);
        java.lang.reflect.Field slop = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop"); slop.setAccessible(true);
        System.out.println("TOTAL " + total.get(s) + " slop " + slop.get(s));
        boolean r = s.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 50, 10, 0));
        System.out.println("DOWN " + r + " drag " + drag.get(s));
        for (int y = 40; y <= 640; y += 40) { r = s.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, 2, 50, y, 0)); System.out.println("MOVE " + y + " " + r + " drag " + drag.get(s)); }
        r = s.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, 1, 50, 640, 0));
        System.out.println("UP " + r + " refreshing " + s.isRefreshing());
        System.out.println("AFTER refreshing " + s.isRefreshing());
        Phone.waitFor(() -> false);
        System.out.println("LATER refreshing " + s.isRefreshing());
    }
}
