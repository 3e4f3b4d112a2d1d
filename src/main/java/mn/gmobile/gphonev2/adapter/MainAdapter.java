/*
 * Supplies the pages of a FragmentPagerAdapter and picks the tab set from the number passed in at
 * construction. When the number is null or contains any of the substrings "78", "98" or "93",
 * there are five pages with Fmsg first. Otherwise there are four pages without Fmsg. getItem and
 * getCount apply the same test, so both must change together. Each getItem call also records a
 * code in posmaa through setPosmaa, which callers read with getPosmaa.
 */
package mn.gmobile.gphonev2.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import mn.gmobile.gphonev2.fragment.Fcalls;
import mn.gmobile.gphonev2.fragment.Fcontacts;
import mn.gmobile.gphonev2.fragment.Fhistory;
import mn.gmobile.gphonev2.fragment.Fmore2;
import mn.gmobile.gphonev2.fragment.Fmsg;

public class MainAdapter extends FragmentPagerAdapter {
    /**
     * Stays -1 until getItem first runs. It then holds the code from the most recent getItem call,
     * which is not necessarily the visible page, because the pager asks for fragments only when it
     * has none stored for a position.
     */
    int posmaa = -1;
    String number;

    public MainAdapter(FragmentManager fm, String number) {
        super(fm);
        this.number=number;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("za arai2",String.valueOf(this.number));
        Log.d("ene lalartaw",String.valueOf(this.number));
        Fragment f = null;
        // contains matches anywhere in the string, so "1278" qualifies through "78". A null number
        // is checked first, so contains is never called on null.
        if(this.number==null||this.number.contains("78")||this.number.contains("98")||this.number.contains("93")) {
            // In this five-page layout, position 2 gives Fcalls with code 0, and Fcontacts gets
            // code 3.
            switch (position) {
                case 0:
                    f = new Fmsg();
                    setPosmaa(2);
                    break;
                case 1:
                    f = new Fhistory();
                    setPosmaa(1);
                    break;
                case 2:
                    f = new Fcalls();
                    setPosmaa(0);
                    break;
                case 3:
                    f = new Fcontacts();
                    setPosmaa(3);
                    break;
                case 4:
                    f = new Fmore2();
                    setPosmaa(4);
                    break;
            }
        }else{
            Log.d("ene ajillawd",this.number);
            // In the four-page layout, Fcontacts gets code 2 rather than 3, while Fmore2 keeps
            // code 4.
            switch (position) {
                case 0:
                    f = new Fhistory();
                    setPosmaa(1);
                    break;
                case 1:
                    f = new Fcalls();
                    setPosmaa(0);
                    break;
                case 2:
                    f = new Fcontacts();
                    setPosmaa(2);
                    break;
                case 3:
                    f = new Fmore2();
                    setPosmaa(4);
                    break;
            }
        }
        // Any position outside the switch leaves f null, and null is what is returned.
        return f;
    }

    @Override
    public int getCount() {
        // Starts at 4, which is also the value returned if the test inside the try throws.
        int length=4;
        try{
            if(this.number==null||this.number.contains("78")||this.number.contains("98")||this.number.contains("93")) {
                length=5;
            }else{
                length=4;
            }

        }catch (Exception ex){

        }

        return length;
    }

    public int getPosmaa() {
        return posmaa;
    }

    public void setPosmaa(int posmaa) {
        // Writes an error-level log entry on every call, including each one made from getItem.
        Log.e("za shaa2","Sda");
        this.posmaa = posmaa;
    }
}
