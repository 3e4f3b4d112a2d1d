/*
 * Builds a four-page ViewPager, each page a fresh inflation of the f_login layout, and links it to
 * a NavigationTabBar of four icon tabs so the bar and the pager move together. The pager starts on
 * index 2. Selecting a page hides that tab's badge, and shortly after setup the badge of each tab
 * is shown in a staggered sequence.
 */
package mn.gmobile.gphonev2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;

public class Atest extends AppCompatActivity {
    ViewPager vp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_test);
        initUI();
    }

    private void initUI() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view.equals(o);
            }

            // Removes the page view that instantiateItem added to the container.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LayoutInflater layoutInflater= LayoutInflater.from(getBaseContext());
                // Inflated without a parent and added to the container by hand; the same view is
                // also returned as the page key.
                View view= layoutInflater.inflate(R.layout.f_login,null,false);
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                // Matches the four tab models below, one page per tab.
                return 4;
            }
        });

        // Only indices 1, 3 and 4 are read, so the array needs at least five entries; the first
        // tab uses a fixed grey instead.
        final String[] colors = getResources().getStringArray(R.array.default_preview);

        final NavigationTabBar navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.phone),
                        Color.parseColor("#D2D7D3"))
                        .selectedIcon(getResources().getDrawable(R.drawable.phone_yellow))
                        .title("Дуудлага")
                        .build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.msg_gray),
                        Color.parseColor(colors[1]))
                        .selectedIcon(getResources().getDrawable(R.drawable.msg))
                        .title("Мсж")
                        .build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.avatar),
                        Color.parseColor(colors[3]))
                        .selectedIcon(getResources().getDrawable(R.drawable.avatar_yellow))
                        .title("Жагсаалт")
                        .build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_more),
                        Color.parseColor(colors[4]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_more_yellow))
                        .title("Илүү")
                        .build()
        );

        navigationTabBar.setModels(models);
        // Index 2 opens the pager on the third tab, Жагсаалт.
        navigationTabBar.setViewPager(viewPager, 2);
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index i is the pager position, which lines up with the model position because
                // both hold four entries in the same order.
                navigationTabBar.getModels().get(i).hideBadge();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // After 500 ms, each badge is posted with a further i*100 ms delay: tab 0 at about 500 ms,
        // tab 1 at 600 ms, and tab 3 at 800 ms.
        navigationTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < navigationTabBar.getModels().size(); i++) {
                    // Held in a final local so that each delayed runnable shows the badge of its
                    // own tab.
                    final NavigationTabBar.Model model = navigationTabBar.getModels().get(i);
                    navigationTabBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            model.showBadge();
                        }
                    }, i * 100);
                }
            }
        }, 500);
    }
}
