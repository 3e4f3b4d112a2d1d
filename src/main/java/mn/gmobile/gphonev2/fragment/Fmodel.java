/*
 * Base fragment whose `onCreate` fills shared fields for subclasses: the hosting `Amain`, the
 * `APP` application, a `DBHelper`, an `SPSecure` store with its editor, and an `Encryption`
 * helper. It also offers a connectivity check.
 */
package mn.gmobile.gphonev2.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.Amain;
import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.util.Encryption;

public class Fmodel extends Fragment {
    Amain main;
    APP app;
    DBHelper db;
    SPSecure pref;
    SPSecure.Editor edit;
    View view;
    Encryption encryption;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These casts require the host activity to be `Amain` and the application class to be
        // `APP`; otherwise a `ClassCastException` is thrown.
        app = (APP) getActivity().getApplicationContext();
        db=new DBHelper(getActivity());
        pref = new SPSecure(getActivity());
        edit=pref.edit();
        main=(Amain)getActivity();
        encryption=new Encryption();
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network. A network that is still connecting counts
        // as online.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
